/*
 * Dialog button handler for the chat screen whose click does nothing. The activity argument is not
 * kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ChatActivity;

public class ChatActivityNoopListener implements DialogInterface.OnClickListener {
    public ChatActivityNoopListener(final ChatActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int w) {}
}
