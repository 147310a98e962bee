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
        // Shows the result area and its label, then moves focus to inputEdit for entry.
        owner.outer.resultLayout.setVisibility(View.VISIBLE);
        owner.outer.resultLabel.setVisibility(View.VISIBLE);
        owner.outer.inputEdit.requestFocus();
    }
}
