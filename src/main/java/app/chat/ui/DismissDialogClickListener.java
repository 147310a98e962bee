/*
 * Closes the owner's talkDialog when a view is clicked, reading the field at click time so it acts
 * on whichever dialog is current.
 */
package app.chat.ui;

import android.app.Dialog;
import android.view.View;

/**
 * talkDialog 를 닫는 클릭 리스너이다.
 */

public class DismissDialogClickListener implements View.OnClickListener {

    public final UserListFragment owner;

    public DismissDialogClickListener(UserListFragment owner) {
        this.owner = owner;

    }

    @Override
    public void onClick(View v) {
        Dialog talkDialog = owner.talkDialog;
        // The null check turns a click before any dialog exists into a no-op.
        if(talkDialog != null) talkDialog.dismiss();
    }

}
