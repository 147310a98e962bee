/*
 * Handles a tap on ChatActivity's chat icon, reading the activity's isBlocked and isFriend flags
 * at tap time to choose an action.
 */
package app.ui.listeners;

import android.view.View;

import me.calrivik.chat.activity.ChatActivity;

public class ChatIconClickListener implements View.OnClickListener {
    public final ChatActivity activity;

    public ChatIconClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Blocked is checked first, so a blocked friend never starts FriendToggleTask; with
        // neither flag set the tap does nothing.
        if (activity.isBlocked) {
            activity.confirmBlock();
        } else if (activity.isFriend) {
            // For a friend, starts FriendToggleTask and closes any open setup dialog.
            activity.new FriendToggleTask().execute();
            if (activity.alertDialog != null) {
                activity.alertDialog.dismiss();
            }
        }
    }
}
