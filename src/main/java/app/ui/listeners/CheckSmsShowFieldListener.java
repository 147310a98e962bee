/*
 * Dialog button handler for the SMS check flow. It reaches the CheckSMS activity through the
 * CallTask's outer field, shows authLayout, then moves focus to authEdit for code entry.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.view.View;

import me.calrivik.chat.activity.CheckSMS;

public class CheckSmsShowFieldListener implements DialogInterface.OnClickListener {
    public final CheckSMS.CallTask owner;

    public CheckSmsShowFieldListener(CheckSMS.CallTask _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.outer.authLayout.setVisibility(View.VISIBLE);
        owner.outer.authEdit.requestFocus();
    }
}
