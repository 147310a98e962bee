/*
 * Leaves the cash form for the CashFormKoreaSms screen. It passes the form's cashSno along as the
 * "cash_sno" extra under request code 334.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.CashFormJumin;
import me.calrivik.chat.activity.CashFormKoreaSms;

public class CashFormJuminKoreaSmsListener implements DialogInterface.OnClickListener {
    public final CashFormJumin.CashSubmitTask holder;

    public CashFormJuminKoreaSmsListener(CashFormJumin.CashSubmitTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        Intent intent = new Intent(holder.cashForm, CashFormKoreaSms.class);
        intent.putExtra("cash_sno", holder.cashForm.cashSno);
        holder.cashForm.startActivityForResult(intent, 334);
        // The form is finished right after starting the next screen, so it is removed rather than
        // left beneath it.
        holder.cashForm.finish();
        // Called straight after finish, so the two slide animations replace the default transition
        // for this switch.
        holder.cashForm.overridePendingTransition(R.anim.slide_100to0, R.anim.slide_0to_100);
    }
}
