/*
 * Handles a dialog button shown during a chat message send. If the store check passes, it opens
 * PointBuy3 from the send task's activity. Otherwise it shows an info dialog whose confirm button
 * has an empty handler.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.ChatActivity;
import me.calrivik.chat.activity.PointBuy3;

import common.util.AppUtil;

public class ChatPointBuyDialogListener implements DialogInterface.OnClickListener
{
    public final ChatActivity.SendMessageTask out_class;

    public ChatPointBuyDialogListener(ChatActivity.SendMessageTask sendMessageTask) {
        this.out_class = sendMessageTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The check uses the static ChatActivity.appContext, while the screen is started from the
        // task's own activity.
        if (AppUtil.isStoreAvailable(ChatActivity.appContext))
        {
            Intent i = new Intent(out_class.activity, PointBuy3.class);
            out_class.activity.startActivity(i);
        }
        else
        {
            new AlertDialog.Builder(out_class.activity, 3)
                    .setTitle(R.string.infor)
                    .setMessage(R.string.info_google)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int i) {
                        }
                    })
                    .show();
        }
    }
}
