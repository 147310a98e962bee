package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.VideoActivity;

// =======================================================================
// 기능설명 : closes the video screen when clicked
// =======================================================================
public class VideoPurchaseCancelListener implements DialogInterface.OnClickListener {

    /**
     * Task whose activity this listener closes when the dialog button is clicked.
     */
    public final VideoActivity.PointCheckTask owner;

    public VideoPurchaseCancelListener(VideoActivity.PointCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Closes the video screen the task belongs to. The room was already left, so onDestroy
        // does not report the exit again.
        owner.activity.callStopped = true;
        owner.activity.finish();
    }
}
