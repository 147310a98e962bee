/*
 * Dialog button handler for the submit task whose click does nothing. The constructor keeps no
 * reference to its argument.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.CashFormJumin;

public class CashFormJuminSubmitNoopListener implements DialogInterface.OnClickListener {
    public CashFormJuminSubmitNoopListener(CashFormJumin.CashSubmitTask holder) {}

    @Override
    public void onClick(DialogInterface dialog, int w) {}
}
