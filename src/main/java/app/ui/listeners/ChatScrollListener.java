/*
 * Loads older messages when the chat list is scrolled to its top, by starting an OlderMessagesTask
 * on ChatActivity.
 */
package app.ui.listeners;

import android.widget.AbsListView;

import me.calrivik.chat.activity.ChatActivity;

// =======================================================================
// 클래스명 : ChatScrollListener
// 기능설명 : when scrolling
// =======================================================================
public class ChatScrollListener implements AbsListView.OnScrollListener {

    public final ChatActivity activity;

    public ChatScrollListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (firstVisibleItem == 0) {

            // firstLoad is the guard: once it is set, further scroll events at the top start no
            // more tasks until ChatActivity clears it.
            if (activity.firstLoad) return;
            activity.firstLoad = true;
            // Records how many rows the list held before the older messages are added, for
            // ChatActivity to use.
            activity.newMessageCount = totalItemCount;
            activity.new OlderMessagesTask().execute();
        }
    }
}
