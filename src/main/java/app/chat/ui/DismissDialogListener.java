/*
 * Closes the owning TalkThumbFragment's messageDialog on click. When that dialog is null, the tap
 * does nothing.
 */
package app.chat.ui;

import android.view.View;

public class DismissDialogListener implements View.OnClickListener {
    public final TalkThumbFragment owner;

    public DismissDialogListener(TalkThumbFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.messageDialog != null)
            owner.messageDialog.dismiss();
    }
}
