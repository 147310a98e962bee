/*
 * Dialog button handler that moves focus to the profile activity's chkGps view on click; it
 * changes no other state.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ProfileActivity;

public class ProfileGpsFocusListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;

    public ProfileGpsFocusListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.chkGps.requestFocus();
    }
}
