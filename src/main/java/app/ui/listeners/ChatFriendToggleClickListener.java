/*
 * Starts a new FriendToggleTask on the owning ChatActivity when its view is tapped, then closes
 * the activity's alertDialog if one is set.
 */
package app.ui.listeners;

import android.view.View;

import me.calrivik.chat.activity.ChatActivity;

// =======================================================================
// 기능설명 : runs the friend toggle task and closes the dialog
// =======================================================================
public class ChatFriendToggleClickListener implements View.OnClickListener {

    public final ChatActivity owner;

    public ChatFriendToggleClickListener(ChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.new FriendToggleTask().execute();
        // alertDialog can be null when no dialog is open, so it is checked before dismissing.
        if (owner.alertDialog != null) {
            owner.alertDialog.dismiss();
        }
    }
}
