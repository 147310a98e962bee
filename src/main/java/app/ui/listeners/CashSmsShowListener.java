package app.ui.listeners;

import android.content.DialogInterface;
import android.view.View;

import me.calrivik.chat.activity.CashFormKoreaSms;

public class CashSmsShowListener implements DialogInterface.OnClickListener {
    public final CashFormKoreaSms.SmsCallTask owner;

    public CashSmsShowListener(CashFormKoreaSms.SmsCallTask _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shows the code entry area and its label, then moves focus to inputEdit for entry.
        owner.outer.authLayout.setVisibility(View.VISIBLE);
        owner.outer.authLabel.setVisibility(View.VISIBLE);
        owner.outer.inputEdit.requestFocus();
    }
}
