/*
 * Dialog button handler that moves input focus to the profile activity's chkTerms view when
 * pressed.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ProfileActivity;

public class ProfileTermsFocusListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;

    public ProfileTermsFocusListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        activity.chkTerms.requestFocus();
    }
}
