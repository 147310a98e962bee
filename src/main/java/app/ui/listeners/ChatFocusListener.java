/*
 * Focus handler for the chat screen. Each time its view gains focus, it schedules
 * ChatScrollToBottomRunnable on the message list to run 300 ms later; losing focus does nothing.
 */
package app.ui.listeners;

import android.view.View;

import me.calrivik.chat.activity.ChatActivity;

public class ChatFocusListener implements View.OnFocusChangeListener {
    public final ChatActivity activity;

    public ChatFocusListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.messageList.postDelayed(new ChatScrollToBottomRunnable(activity), 300);
        }
    }
}
