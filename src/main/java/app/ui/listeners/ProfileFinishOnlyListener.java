/*
 * Dialog button handler for a ProfileCheckTask. It finishes the profile activity reached via
 * outer, and also the main activity when MainActivity.active says it is running.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.activity.ProfileActivity;

public class ProfileFinishOnlyListener implements DialogInterface.OnClickListener {
    public final ProfileActivity.ProfileCheckTask owner;

    public ProfileFinishOnlyListener(ProfileActivity.ProfileCheckTask _owner) {
        this.owner = _owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.outer.finish();
        if (MainActivity.active)
            MainActivity.mainActivity.finish();
    }
}
