/*
 * Dialog button handler for a ProfileSaveTask that moves focus back to the name field edtName on
 * the profile activity, so the user can correct it.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ProfileActivity;

public class ProfileFocusSecondListener implements DialogInterface.OnClickListener {
    public final ProfileActivity.ProfileSaveTask owner;

    public ProfileFocusSecondListener(ProfileActivity.ProfileSaveTask profileSaveTask) {
        owner = profileSaveTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.outer.edtName.requestFocus();
    }
}
