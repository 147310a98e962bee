/*
 * Runnable that moves the ChatActivity message list to its last row, first jumping there with
 * setSelection and then smoothly scrolling.
 */
package app.ui.listeners;

import me.calrivik.chat.activity.ChatActivity;

// =======================================================================
// 기능설명 : Runnable for scrolling to the last message
// =======================================================================
public class ChatScrollToBottomRunnable implements Runnable {

    public final ChatActivity owner;

    public ChatScrollToBottomRunnable(ChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // For a list of 20 rows the target index is 19; with no rows it is -1.
        owner.messageList.setSelection(owner.messageList.getCount() - 1);
        owner.messageList.smoothScrollToPosition(owner.messageList.getCount() - 1);
    }
}
