/*
 * Dialog button handler whose click does nothing; the ChatActivity passed in is ignored and not
 * stored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ChatActivity;

public class ChatDialogNoOpListener implements DialogInterface.OnClickListener {
    public ChatDialogNoOpListener(ChatActivity chatActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
