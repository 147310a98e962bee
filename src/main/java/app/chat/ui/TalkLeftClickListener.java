/*
 * Dismisses the user grid fragment's talkDialog when the view is clicked, and skips the call while
 * that field is null.
 */
package app.chat.ui;

import android.view.View;

/**
 * Closes the user grid's talk dialog.
 */
public class TalkLeftClickListener implements View.OnClickListener {
    public final UserGridFragment owner;

    public TalkLeftClickListener(UserGridFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.talkDialog != null) owner.talkDialog.dismiss();
    }
}
