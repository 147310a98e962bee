/*
 * Dialog button handler for a profile save. It restarts the app with AppUtil.restartApp using the
 * static ProfileActivity.appContext, then finishes the main activity only while
 * MainActivity.active is true.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import common.util.AppUtil;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.activity.ProfileActivity;

public class ProfileExitListener implements DialogInterface.OnClickListener {
    public ProfileExitListener(ProfileActivity.ProfileSaveTask profileSaveTask) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtil.restartApp(ProfileActivity.appContext);
        if (MainActivity.active)
            MainActivity.mainActivity.finish();
    }
}
