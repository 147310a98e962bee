/*
 * Click handler for a back button in the chat screen that routes the tap through the activity's
 * onBackPressed.
 */
package app.ui.listeners;

import android.view.View;

import me.calrivik.chat.activity.ChatActivity;

public class ChatBackListener implements View.OnClickListener {
    public final ChatActivity activity;

    public ChatBackListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
