/*
 * Provides a dialog click handler whose body is empty, so a click runs no code of its own.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PhoneNumber;

public class PhoneNumberDialogListener implements DialogInterface.OnClickListener
{
    public PhoneNumberDialogListener(PhoneNumber.SendCallTask sendCallTask) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
