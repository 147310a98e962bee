package app.ui.listeners;

import android.os.Handler;

import me.calrivik.chat.activity.ChatActivity;

/**
 * Slides the hidden panel open when it is not already shown, then posts the hiding runnable.
 */
public class ChatSlideShowRunnable implements Runnable {
    public final ChatActivity activity;

    public ChatSlideShowRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.hiddenPanelShown) {
            activity.slideUpDown(activity.hiddenPanel);
        }

        // Repeat again
        activity.mainHandler = new Handler();
        // Posts activity.mainRunnable, not this instance, after 6000 ms on a new handler, so
        // stopping the cycle has to go through the latest mainHandler.
        activity.mainHandler.postDelayed(activity.mainRunnable, 6000);
    }
}
