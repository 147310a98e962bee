/*
 * Dialog button handler for a ProfileCheckTask. It finishes the profile activity through the
 * task's outer field, then finishes the main activity only while MainActivity.active is true.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.activity.ProfileActivity;

public class ProfileFinishListener implements DialogInterface.OnClickListener {
    public final ProfileActivity.ProfileCheckTask owner;

    public ProfileFinishListener(ProfileActivity.ProfileCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.outer.finish();
        if (MainActivity.active)
            MainActivity.mainActivity.finish();
    }
}
