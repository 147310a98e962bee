package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ProfileActivity;

public class ProfileMaleFocusListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;

    public ProfileMaleFocusListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        // Moves focus to the male radio button when the dialog button is pressed.
        activity.maleRadio.requestFocus();
    }
}
