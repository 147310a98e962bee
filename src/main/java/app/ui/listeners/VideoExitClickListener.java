/*
 * Dialog button handler reached through VideoActivity's JoinRoomTask that finishes the video
 * screen on any button.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.VideoActivity;

public class VideoExitClickListener implements DialogInterface.OnClickListener{

    public final VideoActivity.JoinRoomTask owner;

    public VideoExitClickListener(VideoActivity.JoinRoomTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        owner.activity.finish();
    }
}
