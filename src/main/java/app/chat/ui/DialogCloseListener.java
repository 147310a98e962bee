/*
 * Holds the owning fragment so the click can reach its inputDialog field; a click before that
 * dialog exists does nothing.
 */
package app.chat.ui;

import android.view.View;

/**
 * Closes the talk list's message dialog.
 */
public class DialogCloseListener implements View.OnClickListener {
    public final TalkListFragment owner;

    public DialogCloseListener(TalkListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.inputDialog != null) owner.inputDialog.dismiss();
    }
}
