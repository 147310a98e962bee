/*
 * Dialog button handler that moves input focus to the profile activity's spn_age view when
 * pressed.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ProfileActivity;

public class ProfileAgeFocusListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;

    public ProfileAgeFocusListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        activity.spn_age.requestFocus();
    }
}
