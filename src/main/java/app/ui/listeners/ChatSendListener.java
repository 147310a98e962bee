/*
 * Click handler for the chat send button that passes its activity to the static
 * ChatActivity.sendMessage, which does the sending.
 */
package app.ui.listeners;

import android.view.View;

import me.calrivik.chat.activity.ChatActivity;

public class ChatSendListener implements View.OnClickListener {
    public final ChatActivity activity;

    public ChatSendListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ChatActivity.sendMessage(activity);
    }
}
