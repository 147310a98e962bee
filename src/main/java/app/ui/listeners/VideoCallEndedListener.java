/*
 * Dialog button handler reached through VideoActivity's PointCheckTask that finishes the video
 * screen on any button.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.VideoActivity;

public class VideoCallEndedListener implements DialogInterface.OnClickListener {

    public final VideoActivity.PointCheckTask owner;

    public VideoCallEndedListener(VideoActivity.PointCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        owner.activity.finish();
    }
}
