/*
 * Button handler that sets the amount field to "0", the same value the add buttons use for an
 * empty field.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;

import me.calrivik.chat.activity.ChatActivity;

public class ChatActivityResetAmountListener implements View.OnClickListener {
    public final EditText amountField;

    public ChatActivityResetAmountListener(ChatActivity activity, EditText amountField) {
        this.amountField = amountField;
    }

    @Override
    public void onClick(View view) {
        amountField.setText("0");
    }
}
