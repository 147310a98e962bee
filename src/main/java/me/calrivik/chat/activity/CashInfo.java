/*
 * Shows the user's cash balance and a paged history of cash entries loaded from the server. Each
 * onResume resets page, items and the adapter, attaches CashInfoScrollListener and starts
 * CashInfoTask. The task advances page and posts it with the user fields. On success it sets the
 * balance text, stores the balance as user_point and appends the page's rows to items, which
 * CashAdapter renders. When the server reports pageEnd 1, the scroll listener is removed.
 */
package me.calrivik.chat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.LoadingDialog;
import app.lock.LockAwareActivity;
import app.model.PointItem;
import app.ui.listeners.CashInfoFinishListener;
import app.ui.listeners.CashInfoScrollListener;

import common.text.TextUtil;
import common.util.AppUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cash-out history: the balance and a paged list of past cash-out requests from cash_list.php,
 * with a button that opens the request form CashFormJumin.
 */
public class CashInfo extends LockAwareActivity {
	/**
	 * Static and set in onCreate; CashInfoTask reads the user preferences through it on the
	 * background thread.
	 */
	public static Context context;

	public ListView listView;
	public CashAdapter adapter;
	public List<PointItem> items;
	public TextView pointText;
	public Button cashButton;
	public LoadingDialog progressDialog;

	/**
	 * page is the last page requested: 0 before the first load, and incremented by the task before
	 * posting, so the first request asks for page 1. pageEnd is the server's flag, 1 on the last
	 * page.
	 */
	public int page, pageEnd;
	/**
	 * Set true before a load starts and back to false only after a successful page has been
	 * appended.
	 */
	public boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_info);
		context = this;

		TextView title = (TextView) findViewById(R.id.txt_page_title);
		title.setText(R.string.title_cash_info);
		RelativeLayout layBack = (RelativeLayout) findViewById(R.id.lay_back);
		layBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pointText = (TextView) findViewById(R.id.txtPoint);
		listView = (ListView) findViewById(R.id.list);

		cashButton = (Button) findViewById(R.id.btnCash);
		cashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CashInfo.this, CashFormJumin.class));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.skipRefresh = true;
		// The list starts again from page 1 each time, so a request made meanwhile shows up.
		page = 0;
		items = new ArrayList<PointItem>();
		// A new adapter over the new empty list, so rows loaded before the pause are not shown
		// twice.
		adapter = new CashAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new CashInfoScrollListener(this));
		loading = true;
		new CashInfoTask().execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		MainActivity.skipRefresh = false;
	}

	public class CashInfoTask extends AsyncTask<String, Void, JSONObject> {
		public final CashInfo outer = CashInfo.this;
		public int resultCode;
		public String message;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.show(CashInfo.this, true);
		}

		@Override
		public JSONObject doInBackground(String... strings) {
			// Incremented on the background thread before the request: after two loads page is 2,
			// so the next request sends "3".
			page++;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", Integer.toString(page));
			map.put("user_sno", AppUtil.getPref(context, "user_sno"));
			TextUtil.putDevice(context, "user_uuid", map, "user_uuid", "user_device", "A");
			map.put("user_app", "HT1");

			JSONObject json = AppUtil.postJson("https://app.chat.example/chat/cash_list.php", map);
			if (json != null) {
				try {
					resultCode = json.getInt("success");
					message = json.getString("message");
					// Read last; if an earlier key is missing the exception skips it, and pageEnd
					// keeps its previous value.
					pageEnd = json.getInt("pageEnd");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return json;
		}

		@Override
		public void onPostExecute(JSONObject json) {
			if (progressDialog != null) progressDialog.dismiss();

			if (json == null) {
				AppUtil.showToast(CashInfo.this, getString(R.string.internet_nogood));
				return;
			}
			// Also covers a reply without "success", since resultCode then keeps its default 0.
			if (resultCode != 1) {
				// The screen has nothing to show without the server's answer, so it closes.
				new AlertDialog.Builder(CashInfo.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor)
						.setMessage(message).setCancelable(false)
						.setPositiveButton(R.string.confirm, new CashInfoFinishListener(this)).show();
				return;
			}
			try {
				int pointAll = json.getInt("point_all");
				// Locale.US grouping gives the same output on any device; for example 1234567
				// becomes "1,234,567".
				pointText.setText(NumberFormat.getNumberInstance(Locale.US).format(pointAll));
				AppUtil.putPrefInt(context, "user_point", pointAll);

				JSONArray rows = json.getJSONArray("data_list");
				// Rows are appended to the existing items, so pages accumulate. A row missing a
				// key throws and ends the loop, but rows added before it stay.
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					PointItem entry = new PointItem();
					entry.memo = row.getString("po_memo");
					entry.point = row.getInt("po_point");
					entry.time = row.getString("po_wdate");
					entry.text = row.getString("cash_state");
					items.add(entry);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even after a parse error, so whatever rows were added are displayed.
			adapter.notifyDataSetChanged();
			loading = false;
			if (pageEnd == 1) {
				// With no scroll listener left, scrolling cannot ask for more pages until the next
				// onResume installs one again.
				listView.setOnScrollListener(null);
			}
		}
	}

	public class CashAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they are not stable when the list is rebuilt.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; every field is set below, so no value from its
			// earlier item remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(CashInfo.this).inflate(R.layout.row_point, parent, false);
			}
			PointItem item = items.get(position);
			((TextView) convertView.findViewById(R.id.txtMemo)).setText(item.memo);
			((TextView) convertView.findViewById(R.id.txtWdate)).setText(item.time);
			((TextView) convertView.findViewById(R.id.txtName)).setText(item.text);
			((TextView) convertView.findViewById(R.id.txtPoint)).setText(NumberFormat.getNumberInstance(Locale.US).format(item.point));
			return convertView;
		}
	}
}
