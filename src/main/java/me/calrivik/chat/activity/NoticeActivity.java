/*
 * Shows a paged list of board posts read from a JSON service. onCreate takes the board id from the
 * intent, binds a ListView to an adapter backed by noticeList, attaches item-click and scroll
 * listeners that receive this activity, and starts the first NoticeListTask. Each task requests
 * the next page in the background and keeps the reply in the shared response field and the page
 * count in totalPages. Its onPostExecute, on the UI thread, appends the parsed rows to noticeList,
 * refreshes the adapter and clears isLoading. The fields are public, so the listeners can read and
 * change the paging state.
 */
package me.calrivik.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.LoadingDialog;
import app.lock.LockAwareActivity;
import app.model.ChatUserInfo;
import app.ui.listeners.NoticeItemClickListener;
import app.ui.listeners.NoticeScrollListener;

import common.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends LockAwareActivity {
	public LoadingDialog loadingDialog;
	public ListView listView;
	public String boTable;
	public List<ChatUserInfo> noticeList;
	public NoticeAdapter adapter;
	public LinearLayout infoLayout;
	/**
	 * currentPage counts the pages already requested, not the pages shown; totalPages holds the
	 * last pageEnd the server returned.
	 */
	public int currentPage, totalPages;
	public boolean isLoading = false;
	/**
	 * The background task writes the reply here and onPostExecute reads it, so a reply travels
	 * through this field rather than as the task result.
	 */
	public JSONObject response = null;

	public class NoticeAdapter extends BaseAdapter {
		// BaseAdapter 는 추상 클래스 입니다. abstract class
		public Activity activity;
		/**
		 * items is the same list object as noticeList, so rows the task appends show up once
		 * notifyDataSetChanged is called.
		 */
		public List<ChatUserInfo> items;

		public NoticeAdapter(Activity act, List<ChatUserInfo> items) {
			activity = act;
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public TextView titleView;
			public TextView dateView;
		}

		@SuppressLint({ "SimpleDateFormat", "InflateParams" })
		public View getView(int position, View view, ViewGroup parent) {

			ViewHolder holder = null;

			// A recycled row reuses the ViewHolder kept in its tag, which skips the findViewById
			// lookups.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.g5_row_title, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) view.findViewById(R.id.txt_title);
				holder.dateView = (TextView) view.findViewById(R.id.txt_wdate);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			ChatUserInfo userInfo = items.get(position);
			holder.titleView.setText(userInfo.name);
			// thumb carries the post's wr_datetime string, set in onPostExecute.
			holder.dateView.setText(userInfo.thumb);
			return view;
		}
	}

	public class NoticeListTask extends AsyncTask<String, Integer, String> {
		@Override
		public String doInBackground(String... params) {
			// Incremented before the request, so the first task after onCreate sends page 1, and
			// the count advances even when the request fails.
			currentPage++;
			HashMap<String, String> map = new HashMap<>();
			map.put("page", Integer.toString(currentPage));
			map.put("bo_table", boTable);
			map.put("user_device", "A");
			map.put("user_app", "HT1");

			response = AppUtil.postJson("https://app.service.example/chat/g5_list.php", map);
			if (response != null) {
				try {
					response.getInt("success");
					// If success is missing, the exception skips this line as well and totalPages
					// keeps its previous value.
					totalPages = response.getInt("pageEnd");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		public void onPostExecute(String result) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			// On a network failure only a toast is shown; the list, isLoading and the already
			// advanced currentPage stay as they are.
			if (response == null) {
				AppUtil.showToast(NoticeActivity.this, getString(R.string.internet_nogood));
			} else {
				try {
					// A JSONException here, including a missing key in any entry, stops the page
					// part way. Rows already added stay in noticeList and are shown, and so is the
					// info layout.
					JSONArray mArray = response.getJSONArray("data_list");
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject info = (JSONObject) mArray.get(i);
						ChatUserInfo m = new ChatUserInfo();
						m.sno = info.getString("wr_id");
						info.getString("image");
						m.name = info.getString("wr_subject");
						String dateTime = info.getString("wr_datetime");
						m.thumb = dateTime;
						info.getString("wr_name");
						info.getString("wr_content");
						noticeList.add(m);
					}

					infoLayout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					// Cleared only after a page has been fully parsed.
					isLoading = false;
					// With a single page, the scroll listener is removed so scrolling cannot start
					// another request; with more pages it stays attached.
					if (totalPages == 1) {
						listView.setOnScrollListener(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					infoLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog = LoadingDialog.show(NoticeActivity.this, true);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g5_list);

		TextView txtPageTitle = (TextView) findViewById(R.id.txt_page_title);
		txtPageTitle.setText(R.string.title_notice);

		RelativeLayout layBack = (RelativeLayout) findViewById(R.id.lay_back);
		layBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		boTable = intent.getStringExtra("bo_table");
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.lay_list);
		infoLayout = (LinearLayout) findViewById(R.id.lay_info);
		LinearLayout layLogin = (LinearLayout) findViewById(R.id.lay_login);

		listView = (ListView) findViewById(R.id.list);
		currentPage = 0;
		noticeList = new ArrayList<ChatUserInfo>();
		adapter = new NoticeAdapter(this, noticeList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new NoticeItemClickListener(this));
		listView.setOnScrollListener(new NoticeScrollListener(this));

		// The first page loads as soon as the screen is built.
		new NoticeListTask().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MainActivity.skipRefresh = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// skipRefresh is a static flag on MainActivity; it is true while this screen is in the
		// foreground and is cleared again in onPause.
		MainActivity.skipRefresh = true;
	}
}
