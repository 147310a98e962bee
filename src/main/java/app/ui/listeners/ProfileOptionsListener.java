/*
 * Handles the profile photo option list. Choice 0 opens PhotoManager for a result with request
 * code 0x1d8 and logs an event. Choice 1 restores the default photo and marks the photo for
 * deletion. Any other index does nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import me.calrivik.chat.activity.PhotoManager;
import me.calrivik.chat.activity.ProfileActivity;

import common.util.AppUtil;

public class ProfileOptionsListener implements DialogInterface.OnClickListener
{
    public final ProfileActivity activity;

    public ProfileOptionsListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == 0) {
                Intent intent = new Intent(ProfileActivity.appContext, PhotoManager.class);
                activity.startActivityForResult(intent, 0x1d8);
                AppUtil.logEvent(ProfileActivity.appContext);
        } else if (which == 1) {
            activity.loadDefaultPhoto();
            // The flag is set to "Y", the image name is emptied and hasPhoto is cleared together,
            // so the activity sees a consistent no-photo state.
            activity.photoDeleteFlag = "Y";
            activity.photoImage = "";
            activity.hasPhoto = false;

            dialogInterface.dismiss();
        }
    }
}
