/*
 * Provides a dialog click handler whose body is empty, so a click runs no code of its own.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PhoneNumberPre;

public class PhoneNumberPreDialogListener  implements DialogInterface.OnClickListener
{
    public PhoneNumberPreDialogListener(PhoneNumberPre.SmsCancelTask smsCancelTask)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
