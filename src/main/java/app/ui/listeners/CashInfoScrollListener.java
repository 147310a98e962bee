/*
 * Scroll handler for the list in CashInfo that starts a new CashInfoTask once the user has
 * scrolled to the last row, using the activity's shared loading flag to avoid overlapping loads.
 */
package app.ui.listeners;

import android.widget.AbsListView;

import me.calrivik.chat.activity.CashInfo;

public class CashInfoScrollListener implements AbsListView.OnScrollListener {
    public final CashInfo info;

    public CashInfoScrollListener(CashInfo info) {
        this.info = info;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Needs the first row to be scrolled off screen, so a list that fits entirely (first
        // visible index 0) never triggers a load.
        if (firstVisibleItem > 0) {
            // The end is reached when first plus visible equals total; for example, rows 15 to 19
            // of 20 give 15 + 5 = 20.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!info.loading) {
                    // The flag is set before execute so further scroll callbacks don't start a
                    // second task; this listener never clears it, so the next load waits until it
                    // is reset to false.
                    info.loading = true;
                    info.new CashInfoTask().execute();
                }
            }
        }
    }
}
