/*
 * Dialog button handler for a CashInfoTask that closes the CashInfo screen on click by finishing
 * the activity reached through the task's outer field.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.CashInfo;

public class CashInfoFinishListener implements DialogInterface.OnClickListener {
    public final CashInfo.CashInfoTask owner;

    public CashInfoFinishListener(CashInfo.CashInfoTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.outer.finish();
    }
}
