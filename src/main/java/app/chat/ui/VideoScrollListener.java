/*
 * Starts ChatFragment's LoadVideosTask when the last row comes into view. The fragment's loading
 * flag stops a second load from starting while one is running.
 */
package app.chat.ui;

import android.widget.AbsListView;

/** Loads more items when the list is scrolled to its end. */
public class VideoScrollListener implements AbsListView.OnScrollListener {

    /** ChatFragment */
    public final ChatFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment chatFrag
     */
    public VideoScrollListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
        // Nothing loads while the first row is visible, e.g. five rows all on screen give 0 + 5 ==
        // 5 but no load.
        if (firstVisibleItem > 0) {
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (fragment.loading) {
                    return;
                }
                fragment.loading = true;
                fragment.getActivity();
                fragment.new LoadVideosTask().execute();
            }
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {}

}
