/*
 * Click handler that closes the chat popup stored in activity.alertDialog, such as the one
 * ChatSetupDialogListener builds. The null check covers taps made before any popup exists.
 */
package app.ui.listeners;

import android.view.View;

import me.calrivik.chat.activity.ChatActivity;

public class DismissChatDialogListener implements View.OnClickListener {
    public final ChatActivity activity;

    public DismissChatDialogListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.alertDialog != null) {
            activity.alertDialog.dismiss();
        }
    }
}
