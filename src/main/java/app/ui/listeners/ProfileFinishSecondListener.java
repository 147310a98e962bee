/*
 * Dialog button handler for a ProfileSaveTask that only finishes the profile activity reached
 * through the task's outer field, leaving the main activity open.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ProfileActivity;

public class ProfileFinishSecondListener implements DialogInterface.OnClickListener {
    public final ProfileActivity.ProfileSaveTask owner;

    public ProfileFinishSecondListener(ProfileActivity.ProfileSaveTask _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.outer.finish();
    }
}
