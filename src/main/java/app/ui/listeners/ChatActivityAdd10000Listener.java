/*
 * Button handler that adds 10000 to the whole number in the amount field and writes the sum back
 * as text.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;

import common.text.TextUtil;
import me.calrivik.chat.activity.ChatActivity;

public class ChatActivityAdd10000Listener implements View.OnClickListener {
    public final EditText amountField;

    public ChatActivityAdd10000Listener(ChatActivity activity, EditText amountField) {
        this.amountField = amountField;
    }

    @Override
    public void onClick(View view) {
        String amountText = TextUtil.textOf(amountField);
        // An empty field counts as zero, so a first press shows 10000; for example, "2500" becomes
        // 12500.
        if (amountText.equals("")) amountText = "0";
        int chargePoint = Integer.valueOf(amountText);
        chargePoint += 10000;
        amountField.setText(String.valueOf(chargePoint));

    }
}
