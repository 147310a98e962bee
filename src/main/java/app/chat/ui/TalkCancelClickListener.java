/*
 * Dismisses the friend list fragment's talkDialog when the view is clicked, and does nothing while
 * that field is still null.
 */
package app.chat.ui;

import android.view.View;

/**
 * Closes the friend list's talk dialog.
 */
public class TalkCancelClickListener implements View.OnClickListener {
    public final FriendListFragment owner;

    public TalkCancelClickListener(FriendListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.talkDialog != null) owner.talkDialog.dismiss();
    }
}
