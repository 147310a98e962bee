/*
 * Runnable that shows the stored message as a long toast using the video activity's application
 * context. As a Runnable, it can be posted for later execution.
 */
package app.ui.listeners;

import android.widget.Toast;

import me.calrivik.chat.activity.VideoActivity;

public class VideoToastRunnable implements Runnable {
    public final VideoActivity activity;
    public final String message;

    public VideoToastRunnable(VideoActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG)
                .show();
    }
}
