/*
 * Starts the owning fragment's LoadTalksTask when scrolling brings the list's last item into view,
 * guarded by the fragment's shared loading flag.
 */
package app.chat.ui;

import android.widget.AbsListView;

public class TalkScrollListener implements AbsListView.OnScrollListener {


    public final TalkThumbFragment owner;

    public TalkScrollListener(TalkThumbFragment owner) {

        this.owner = owner;

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Load the next page once the last item is on screen
        if (firstVisibleItem > 0) {
            // With first visible item 10 and 5 items visible out of 15, this gives 15, matching
            // the total.
            int lastInScreen = firstVisibleItem + visibleItemCount;
            if (lastInScreen == totalItemCount) {

                if (!owner.loading) {
                    // Set before executing, so later scroll callbacks skip starting a second load.
                    owner.loading = true;

                    owner.getActivity();
                    owner.new LoadTalksTask().execute();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {

    }

}
