package app.chat.ui;

import android.widget.AbsListView;

/**
 * Loads the friend list again once it is scrolled to its last row (FriendListTask clears
 * isLoading when it is done).
 */
public class FriendScrollListener implements AbsListView.OnScrollListener {
	public final FriendListFragment owner;

	public FriendScrollListener(FriendListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
			if (!owner.isLoading) {
				owner.isLoading = true;
				owner.new FriendListTask().execute();
			}
		}
	}
}
