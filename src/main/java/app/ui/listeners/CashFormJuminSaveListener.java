package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.CashFormJumin;

public class CashFormJuminSaveListener implements DialogInterface.OnClickListener {
    public final CashFormJumin.CashDeleteTask holder;

    public CashFormJuminSaveListener(CashFormJumin.CashDeleteTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        // Each click creates and starts a new CashInfoTask on the owning form, with no
        // parameters.
        holder.cashForm.new CashInfoTask().execute(new String[0]);
    }
}
