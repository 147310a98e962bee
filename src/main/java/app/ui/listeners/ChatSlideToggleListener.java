/*
 * Click handler that calls the activity's slideUpDown with its hiddenPanel view on every tap; the
 * listener itself keeps no state.
 */
package app.ui.listeners;

import android.view.View;

import me.calrivik.chat.activity.ChatActivity;

public class ChatSlideToggleListener implements View.OnClickListener {
    public final ChatActivity activity;

    public ChatSlideToggleListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.slideUpDown(activity.hiddenPanel);
    }
}
