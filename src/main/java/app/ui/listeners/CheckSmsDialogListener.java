/*
 * Dialog button handler for a CheckSMS AuthTask whose click does nothing; the task argument is
 * ignored and not stored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.CheckSMS;

public class CheckSmsDialogListener implements DialogInterface.OnClickListener {
    public CheckSmsDialogListener(CheckSMS.AuthTask authTask) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
