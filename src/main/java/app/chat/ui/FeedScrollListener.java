package app.chat.ui;

import android.widget.AbsListView;

/**
 * Asks the owner for more feed rows once the list is scrolled to its last row.
 */
public class FeedScrollListener implements AbsListView.OnScrollListener {

	public final BangFragment owner;

	public FeedScrollListener(BangFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		//스크롤때문에 listLoaded 가 수시로 플래그값으 true 로 변경되는것을 방지하기 위해,
		//리스트 스크롤중 첫 row 가 안보이고 마지막 row 가 보일때만 플래그값으 true 로 변경후.. 추가 로딩
		//만일 첫 row 가 보이는 상태라면 아래 IF 를 안타고 그냥 넘어가게 됨.
		if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount
				== totalItemCount) {
			// listLoaded is set before the task starts, so repeated onScroll calls at the bottom
			// cannot start a second load.
			if (!owner.listLoaded) {//리스트 로딩상태중이 아닐때만
				owner.listLoaded = true;//일단 리스트로딩상태를 true 로 변경
				owner.getActivity();
				owner.new BangListTask().execute();
			}
		}
	}
}
