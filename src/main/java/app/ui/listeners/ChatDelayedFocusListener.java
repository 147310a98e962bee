/*
 * Click handler that schedules ChatScrollToBottomRunnable on the message list to run 300 ms after
 * each tap.
 */
package app.ui.listeners;

import android.view.View;

import me.calrivik.chat.activity.ChatActivity;

public class ChatDelayedFocusListener implements View.OnClickListener {
    public final ChatActivity activity;

    public ChatDelayedFocusListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Posting through messageList runs the scroll later on the UI thread instead of inside the
        // click callback.
        activity.messageList.postDelayed(new ChatScrollToBottomRunnable(activity), 300);
    }
}
