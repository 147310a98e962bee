package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.CashFormJumin;

/**
 * Dialog button handler that closes the cash form activity reached through the given info task,
 * whatever button was pressed.
 */
public class CashFormJuminFinishListener implements DialogInterface.OnClickListener {
    public final CashFormJumin.CashInfoTask holder;

    public CashFormJuminFinishListener(CashFormJumin.CashInfoTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        holder.cashForm.finish();
    }
}
