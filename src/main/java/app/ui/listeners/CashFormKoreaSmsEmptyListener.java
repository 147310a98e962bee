/*
 * Dialog button handler for the SMS auth task whose click does nothing. The constructor keeps no
 * reference to its argument.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.CashFormKoreaSms;

public class CashFormKoreaSmsEmptyListener implements DialogInterface.OnClickListener {
    public CashFormKoreaSmsEmptyListener(CashFormKoreaSms.SmsAuthTask holder) {}

    @Override
    public void onClick(DialogInterface dialog, int w) {}
}
