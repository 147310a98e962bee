/*
 * Runnable that calls ChatActivity.slideUpDown on the hidden panel only while hiddenPanelShown is
 * true, so running it when the panel is already hidden does nothing.
 */
package app.ui.listeners;

import me.calrivik.chat.activity.ChatActivity;

// =======================================================================
// 기능설명 : slides the hidden panel when it is shown
// =======================================================================
public class ChatSlideHideRunnable implements Runnable {

    public final ChatActivity activity;

    public ChatSlideHideRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.hiddenPanelShown) {
            activity.slideUpDown(activity.hiddenPanel);
        }
    }
}
