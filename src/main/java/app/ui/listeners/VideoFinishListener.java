/*
 * Finishes the VideoActivity reached through the given MakeRoomTask's activity field when any
 * button of its dialog is pressed.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.VideoActivity;

public class VideoFinishListener implements DialogInterface.OnClickListener {
    public final VideoActivity.MakeRoomTask target;

    public VideoFinishListener(VideoActivity.MakeRoomTask target) {
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        target.activity.finish();
    }
}
