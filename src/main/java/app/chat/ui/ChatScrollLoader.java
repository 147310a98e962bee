/*
 * Loads the next page of the user list once the list is scrolled to its last row, starting a
 * UserListTask and setting the owner's loading flag so no second task starts until that flag is
 * set back to false.
 */
package app.chat.ui;

import android.widget.AbsListView;

/**
 * 리스트의 아래에 닿았을때 다음 데이터를 가져오는 모듈
 */

public class ChatScrollLoader implements AbsListView.OnScrollListener {
    public final UserListFragment owner;

    public ChatScrollLoader(UserListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A scrolled list is required, so a list that fits on screen (first row 0, 5 of 5 rows
        // visible) never triggers a load.
        if (firstVisibleItem > 0) {
            if (visibleItemCount + firstVisibleItem == totalItemCount) {
                if (!owner.loading) {
                    owner.loading = true;
                    owner.getActivity();
                    owner.new UserListTask(null).execute(); // 데이타 가져오는 비동기 클래스를 실행
                }
            }
        }
    }
}
