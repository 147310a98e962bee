/*
 * Dialog button handler that also focuses edtName, the same view targeted by
 * ProfileNameFocusListener.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ProfileActivity;

public class ProfileTextFocusListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;

    public ProfileTextFocusListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        activity.edtName.requestFocus();
    }
}
