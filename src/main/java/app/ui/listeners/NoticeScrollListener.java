/*
 * Pages in more notices when the list reaches its bottom, by starting a NoticeListTask on
 * NoticeActivity, guarded by its isLoading flag.
 */
package app.ui.listeners;

import android.widget.AbsListView;

import me.calrivik.chat.activity.NoticeActivity;

// =======================================================================
// 클래스명 : NoticeScrollListener
// 기능설명 : when scrolling
// =======================================================================
public class NoticeScrollListener implements AbsListView.OnScrollListener {

    public final NoticeActivity activity;

    public NoticeScrollListener(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Fires when the last row is visible but the first row is not; e.g. rows 5 to 9 visible
        // out of 10 gives 5 + 5 == 10.
        if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {

            if (activity.isLoading) {
                return;
            }

            // Set before the task starts, so further scroll events return early while the task
            // runs.
            activity.isLoading = true;

            activity.new NoticeListTask().execute();
        }
    }
}
