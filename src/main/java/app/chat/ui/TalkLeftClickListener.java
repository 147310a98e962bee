package app.chat.ui;

import android.view.View;

/**
 * Closes the user grid's talk dialog.
 */
public class TalkLeftClickListener implements View.OnClickListener {
    public final UserListFragment2 owner;

    public TalkLeftClickListener(UserListFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.talkDialog != null) owner.talkDialog.dismiss();
    }
}
