/*
 * Dialog button handler that moves focus to the profile activity's chkPrivacy view on click,
 * leaving everything else unchanged.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ProfileActivity;

public class ProfilePrivacyFocusListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;

    public ProfilePrivacyFocusListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.chkPrivacy.requestFocus();
    }
}
