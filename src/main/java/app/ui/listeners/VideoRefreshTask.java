package app.ui.listeners;

import java.util.TimerTask;

import me.calrivik.chat.activity.VideoActivity;

// runs the point check while no request is in progress
public class VideoRefreshTask extends TimerTask {

    public final VideoActivity.JoinRoomTask owner;

    public VideoRefreshTask(VideoActivity.JoinRoomTask owner) {
        this.owner = owner;
    }

    /**
     * Skips this tick while a request is in progress, so point checks do not overlap.
     */
    @Override
    public void run() {
        if (!owner.activity.requesting) {
            owner.activity.new PointCheckTask().execute();
        }
    }
}
