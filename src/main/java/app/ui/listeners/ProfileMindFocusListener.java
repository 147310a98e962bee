/*
 * Dialog button handler that moves input focus to the profile activity's spn_mind view when
 * pressed.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ProfileActivity;

public class ProfileMindFocusListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;

    public ProfileMindFocusListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        activity.spn_mind.requestFocus();
    }
}
