/*
 * Dialog button handler whose click does nothing; the constructor accepts an SmsCallTask but keeps
 * no reference to it.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.CashFormKoreaSms;

public class CashFormSmsNoOpListener implements DialogInterface.OnClickListener {
    public CashFormSmsNoOpListener(CashFormKoreaSms.SmsCallTask _owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
