/*
 * Timer job that, on each run, starts a PointCheckTask on the video activity unless callStopped is
 * set. TimerTask.run executes on the Timer's own thread, not the UI thread.
 */
package app.ui.listeners;

import java.util.TimerTask;

import me.calrivik.chat.activity.VideoActivity;

public class VideoTimerTask extends TimerTask {
    public final VideoActivity.MakeRoomTask owner;

    public VideoTimerTask(VideoActivity.MakeRoomTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.activity.callStopped) {
            owner.activity.new PointCheckTask().execute();
        }
    }
}
