/*
 * Shows the logged-in user's point total and a paged history of point entries in a pull-to-refresh
 * list, with buttons that lead to buying or using points. onCreate copies the login state into the
 * static isLoggedIn, and onCreateView uses it to choose between the list panel and the login
 * panel. Every onResume and every swipe calls refreshPoints, which resets paging, installs a fresh
 * list and adapter, and starts PointListTask. The task fetches one page in the background into
 * pointData and pageEnd, then on the UI thread appends its rows to items, shows the total and
 * stores it in the "user_point" preference.
 */
package app.chat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.LoadingDialog;
import app.model.PointItem;

import androidx.fragment.app.Fragment;

import common.text.TextUtil;
import common.util.AppUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.CashInfo;
import me.calrivik.chat.activity.PhoneNumberPre;
import me.calrivik.chat.activity.PointBuy3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public ListView listView;
    public PointAdapter adapter;
    public List<PointItem> items;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * page is the last page number requested. refreshPoints sets it to 0 and doInBackground
     * increments it before sending, so the first request asks for page 1. pageEnd holds the
     * response's "pageEnd" value.
     */
    public int page, pageEnd;
    /**
     * Cleared after every page is appended in onPostExecute; this class never sets it to true.
     */
    public boolean loading = false;

    public LoadingDialog progressDialog;
    /**
     * Static, assigned the host activity in onCreateView; the click handlers and the background
     * task use it for dialogs and preferences.
     */
    public static Context appContext;

    /**
     * Written by doInBackground and read by onPostExecute, which treats null as a failed request.
     */
    public JSONObject pointData = null;

    public TextView pointText;
    public LinearLayout listLayout, infoLayout, loginLayout;
    public Button cashButton, useButton, billButton;

    /**
     * Static, set in onCreate. When false, refreshPoints does nothing and the bill button shows a
     * join prompt instead of opening the purchase screen.
     */
    public static Boolean isLoggedIn = false;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPoints();
    }

    /**
     * Starts over from page 1 rather than loading the next page: a new list and adapter replace
     * the old ones, so rows from earlier loads disappear.
     */
    public final void refreshPoints() {
        if (isLoggedIn) {
            page = 0;
            items = new ArrayList<PointItem>();
            adapter = new PointAdapter(getActivity(), items);
            listView.setAdapter(adapter);

            // Installed again on every refresh because onPostExecute removes it once the last page
            // is reached.
            listView.setOnScrollListener(new PointScrollListener(this));
            getActivity();
            new PointListTask().execute(new String[0]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so the panel choice there sees this value; onResume
        // does not re-read it.
        isLoggedIn = AppUtil.isLoggedIn(getActivity()) ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_point, container, false);
        // Set before any handler below can run, since they build dialogs and read preferences
        // through it.
        appContext = getActivity();

        listLayout = (LinearLayout)rootView.findViewById(R.id.lay_list);
        infoLayout = (LinearLayout)rootView.findViewById(R.id.lay_info);
        loginLayout = (LinearLayout)rootView.findViewById(R.id.lay_login);

        // INVISIBLE keeps the hidden panel's space in the layout, unlike GONE.
        if (isLoggedIn) {
            listLayout.setVisibility(LinearLayout.VISIBLE);
            loginLayout.setVisibility(LinearLayout.INVISIBLE);
        } else {
            listLayout.setVisibility(LinearLayout.INVISIBLE);
            loginLayout.setVisibility(LinearLayout.VISIBLE);
        }

        pointText = (TextView)rootView.findViewById(R.id.txtPoint);

        billButton = (Button)rootView.findViewById(R.id.btnBill);
        // When logged in and the store check passes, this opens PointBuy3. When logged in and the
        // check fails, it shows an info dialog. When logged out, it shows the join prompt.
        billButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    if (AppUtil.isStoreAvailable(appContext)) {
                        Intent intent = new Intent(getActivity(), PointBuy3.class);
                        startActivity(intent);
                    } else {
                        new AlertDialog.Builder(getActivity(), 3)
                                .setTitle(R.string.infor)
                                .setMessage(R.string.info_google)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                } else {
                    new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(R.string.info_join)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            }
        });

        cashButton = (Button)rootView.findViewById(R.id.btnCash);
        // Same store check and target screen as the bill button, but without the login check.
        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isStoreAvailable(appContext)) {
                    Intent intent = new Intent(getActivity(), PointBuy3.class);
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(getActivity(), 3)
                            .setTitle(R.string.infor)
                            .setMessage(R.string.info_google)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            }
        });

        useButton = (Button)rootView.findViewById(R.id.btnUse);
        // Offers two choices in a list dialog: index 0 opens CashInfo and index 1 opens
        // PhoneNumberPre.
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] actions = new String[2];
                actions[0] = getString(R.string.free_point3);
                actions[1] = getString(R.string.free_point4);

                new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setItems(actions, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    startActivity(new Intent(getActivity(), CashInfo.class));
                                } else if (which == 1) {
                                    startActivity(new Intent(getActivity(), PhoneNumberPre.class));
                                }
                            }
                        }).show();
            }
        });

        // female users get the use button, everyone else the buy button
        Button useButtonFemale = AppUtil.getPref(appContext, "user_sex").equals("F") ? useButton : billButton;
        // Only the chosen button is made visible here; the other keeps the visibility given in the
        // layout.
        useButtonFemale.setVisibility(View.VISIBLE);

        listView = (ListView)rootView.findViewById(R.id.list);
        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
        // The fragment itself receives the swipe through onRefresh.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright);
        swipeRefresh.post(new Runnable() {
            @Override
            public void run()
            {
            }
        });

        return rootView;
    }

    @Override
    public void onRefresh() {
        refreshPoints();
    }

    /**
     * Runs one page request. onPreExecute shows the loading dialog on the UI thread,
     * doInBackground makes the network call, and onPostExecute turns the stored response into list
     * rows.
     */
    public class PointListTask extends AsyncTask<String, Object, String>
    {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog = LoadingDialog.create(getActivity(), true);
        }

        @Override
        public String doInBackground(String... strings)
        {
            // Incremented before the request. After refreshPoints sets it to 0, this run sends
            // "1", and a following run without a refresh sends "2".
            page++;

            HashMap<String, String> map = new HashMap<String, String>();

            map.put("page", Integer.toString(page));
            map.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            TextUtil.addUserParams(appContext, "user_uuid", map, "user_uuid", "user_device", "A");
            map.put("user_app", "HT1");

            String url="https://app.chatapp.example/chat/point_list.php";

            // Kept in the field rather than returned, so onPostExecute reads the response from
            // there.
            pointData = AppUtil.requestJson(url, map);
			
			if(pointData != null) {
				try {
                    // Both reads sit in one try, so if "success" is missing or not a number,
                    // pageEnd keeps its previous value.
                    pointData.getInt("success");

					pageEnd = pointData.getInt("pageEnd");
				} catch(JSONException e) {
                    e.printStackTrace();
                }
			}
            // The result string is not used; onPostExecute works from pointData.
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            // Dismissing the dialog and stopping the refresh spinner come before the null check,
            // so both happen on success and on failure.
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            swipeRefresh.setRefreshing(false);

            // A failed request leaves items and the adapter unchanged and only shows a toast.
            if (pointData == null) {
                AppUtil.showToast(getActivity(), getString(R.string.internet_nogood));
            } else {
                try {
                    // Rows are appended to the current items list, so each page adds to the ones
                    // loaded since the last refresh.
                    JSONArray postList = pointData.getJSONArray("data_list");
                    PointItem entry;

                    for (int i = 0; i < postList.length(); i++) {
                        JSONObject post = (JSONObject) postList.get(i);
                        entry = new PointItem();
                        entry.memo = post.getString("po_memo");
                        // po_point must be a JSON integer that fits in an int. A quoted or
                        // fractional value makes this cast throw ClassCastException, which is not
                        // a JSONException.
                        entry.point = (Integer)post.get("po_point");
                        entry.time = post.getString("po_wdate");

                        post.getString("user_sno");
                        // A literal "null" name is shown blank by the adapter.
                        entry.text = post.getString("user_name");

                        post.getString("user_sex");
                        post.getString("user_age");
                        post.getString("user_thum");

                        items.add(entry);
                    }

                    // The info panel is hidden once the rows parse, and the catch below shows it
                    // again when they do not.
                    infoLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    loading = false;

                    // A pageEnd of 1 marks the last page. Removing the scroll listener leaves the
                    // list without one until the next refresh installs a new one.
                    if (pageEnd == 1) {
                        listView.setOnScrollListener(null);
                    }

                    int userPoint = pointData.getInt("point_all");

                    // Uses US grouping, so a total of 12345 shows as "12,345"; the same number is
                    // saved to the "user_point" preference.
                    pointText.setText(NumberFormat.getNumberInstance(Locale.US).format(userPoint));
                    AppUtil.setPref(appContext, "user_point", userPoint);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any missing or mistyped key lands here, including "point_all" after the rows
                    // were already added, and the info panel is shown.
                    infoLayout.setVisibility(View.VISIBLE);
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Feeds the point rows to the ListView and reuses recycled row views through a holder stored
     * in each row's tag.
     */
    public class PointAdapter extends BaseAdapter {
        public Activity activity;
        public List<PointItem> items;

        public PointAdapter(Activity activity, List<PointItem> items) {
            this.activity = activity;
            this.items = items;
        }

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
            // The position doubles as the id, so ids follow list order and change when a refresh
            // rebuilds the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PointViewHolder holder;

            // A row is inflated only when no recycled view is offered; its four TextViews are
            // looked up once and cached in the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_point, null);

                holder = new PointViewHolder();
                holder.memo = (TextView) convertView.findViewById(R.id.txtMemo);
                holder.date = (TextView) convertView.findViewById(R.id.txtWdate);
                holder.name = (TextView) convertView.findViewById(R.id.txtName);
                holder.point = (TextView) convertView.findViewById(R.id.txtPoint);

                convertView.setTag(holder);
            } else {
                holder = (PointViewHolder) convertView.getTag();
            }

            // getCount reads the adapter's own list while this reads the fragment's items field.
            // Both are the same list because refreshPoints passes the list it has just assigned.
            PointItem item = PointFragment.this.items.get(position);

            holder.memo.setText(item.memo);
            holder.date.setText(item.time);

            // Same US grouping as the total, so -1500 shows as "-1,500".
            holder.point.setText(NumberFormat.getNumberInstance(Locale.US).format(item.point));

            holder.name.setText(item.text.equals("null") ? "" : item.text);

            // Positive amounts get color_man; zero and negative amounts get color_woman. So 100
            // and -100 differ, and 0 matches -100.
            if (item.point > 0) {
                holder.point.setTextColor(getResources().getColor(R.color.color_man));
            } else {
                holder.point.setTextColor(getResources().getColor(R.color.color_woman));
            }

            return convertView;
        }

        public class PointViewHolder {
            public TextView memo, date, name, point;
        }
    }
}
