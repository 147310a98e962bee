package app.chat.ui;

import android.widget.AbsListView;

/**
 * Loads the user grid's next page once its last cell is on screen and no load is running.
 * UserGridFragment removes it after the last page.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {
    public final UserGridFragment owner;

    public EndlessScrollListener(UserGridFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem > 0) {
            if (visibleItemCount + firstVisibleItem == totalItemCount) {
                if (!owner.isLoading) {
                    owner.isLoading = true;
                    owner.new LoadUsersTask().execute();
                }
            }
        }
    }
}
