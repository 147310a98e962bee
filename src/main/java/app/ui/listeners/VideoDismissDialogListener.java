/*
 * Click handler that closes the gift dialog stored in activity.giftDialog; the null check covers
 * taps made before any dialog exists.
 */
package app.ui.listeners;

import android.view.View;

import me.calrivik.chat.activity.VideoActivity;

public class VideoDismissDialogListener implements View.OnClickListener {
    public final VideoActivity activity;

    public VideoDismissDialogListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.giftDialog != null) {
            activity.giftDialog.dismiss();
        }
    }
}
