/*
 * Dialog click handler that moves input focus to ProfileActivity's radioSexM button.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ProfileActivity;

public class ProfileSexFocusListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;

    public ProfileSexFocusListener(ProfileActivity activity) {
        this.activity = activity;
    }

    /**
     * The button index w is never read, so every button this listener is attached to acts the
     * same.
     */
    @Override
    public void onClick(DialogInterface dialog, int w) {
        activity.radioSexM.requestFocus();
    }
}
