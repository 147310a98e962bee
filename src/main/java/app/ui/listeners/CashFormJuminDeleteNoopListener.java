/*
 * Dialog button handler for the delete task whose click does nothing. The constructor keeps no
 * reference to its argument.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.CashFormJumin;

public class CashFormJuminDeleteNoopListener implements DialogInterface.OnClickListener {
    public CashFormJuminDeleteNoopListener(CashFormJumin.CashDeleteTask holder) {}

    @Override
    public void onClick(DialogInterface dialog, int w) {}
}
