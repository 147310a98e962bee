package app.chat.ui;

import android.widget.AbsListView;

/**
 * Asks the owner for the next page once the list is scrolled to its last row.
 */
public class PointScrollListener implements AbsListView.OnScrollListener {

	public final PointFragment owner;

	public PointScrollListener(PointFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

		//스크롤때문에 loading 이 수시로 플래그값으 true 로 변경되는것을 방지하기 위해,
		//리스트 스크롤중 첫 row 가 안보이고 마지막 row 가 보일때만 플래그값으 true 로 변경후.. 추가 로딩
		//만일 첫 row 가 보이는 상태라면 아래 IF 를 안타고 그냥 넘어가게 됨.
		if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount
				== totalItemCount) {
			// The flag is set before the task starts, so the repeated onScroll calls at the list
			// end cannot start a second load.
			if(!owner.loading){//리스트 로딩중이 아닐때만
				owner.loading = true;//일단 리스트 로딩상태를 true 로 변경
				owner.getActivity();

				owner.new PointListTask().execute();
			}
		}
	}
}
