/*
 * Dialog button handler that starts MainActivity from the SMS check screen and then finishes that
 * screen, so it is removed from the back stack.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.activity.CheckSMS;

public class CheckSMSFinishListener implements DialogInterface.OnClickListener {
    public final CheckSMS.AuthTask holder;

    public CheckSMSFinishListener(CheckSMS.AuthTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        Intent intent = new Intent(holder.checkSms, MainActivity.class);
        holder.checkSms.startActivity(intent);
        holder.checkSms.finish();
    }
}
