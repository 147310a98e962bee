/*
 * Shows the signed-in user's list of chat rooms, fetched from a server, and lets the user open one
 * in ChatActivity, delete one or all, mark all as read, or switch a friend filter. Each network
 * call is an AsyncTask inner class: it posts form fields through AppUtil.postJson in
 * doInBackground, stores the parsed reply in task or fragment fields, and updates views in
 * onPostExecute on the main thread. The tasks share the fragment's progressDialog, swipeRefresh
 * and loading flag. reloadList is the single entry point for list loads, and the delete and read
 * tasks call it after a success. A broadcast receiver, registered only between onResume and
 * onPause, also triggers a reload.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.ChatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.BorderTransformation;
import app.chat.LoadingDialog;
import app.chat.UserPointTask;
import common.util.AppUtil;
import app.model.BangItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Implements OnRefreshListener so that the swipe gesture on swipeRefresh reaches onRefresh, which
 * only calls reloadList.
 */
public class BangFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static and overwritten each time onCreateView runs. The tasks and reloadList read it, so it must be set
     * before the first reloadList call.
     */
    public static Context appContext;

    public ListView listView;
    public LinearLayout topLayout;
    public BangAdapter adapter;
    public List<BangItem> bangList;
    public SwipeRefreshLayout swipeRefresh;

    public LinearLayout loginLayout;
    public LinearLayout listLayout;
    public LinearLayout infoLayout;
    public LinearLayout noticeLayout;
    public TextView noticeText;
    public TextView friendText;

    /**
     * Reset to 0 in onCreateView and then set to 1 by every BangListTask, so each request asks the
     * server for page 1.
     */
    public int page;
    /**
     * Written by BangListTask from the reply's success field. Value 4 makes onPostExecute show the
     * exit dialog instead of rebuilding the list. Each other task keeps its own resultCode.
     */
    public int resultCode;
    /**
     * Holds the reply's pageEnd value. When it is 1, BangListTask removes the list's scroll
     * listener.
     */
    public int lastPage;
    public String listMessage;
    public String serverUrl;

    public JSONObject listResponse = null;
    public JSONObject noticeResponse = null;

    /**
     * Set to false by BangListTask after each fully parsed list.
     */
    public boolean listLoaded = false;
    /**
     * True from BangListTask.onPreExecute until its onPostExecute. reloadList starts no new list
     * task while it is true, so at most one list load runs at a time.
     */
    public Boolean loading = false;
    /**
     * Starts true and is set to false once a list reply has been handled.
     * BangListTask.onPreExecute reads it to decide whether to show the loading dialog.
     */
    public Boolean showProgress = true;

    public String openAppMode = "";
    public String storeUrl = "";
    /**
     * Either "Y" or empty. It is toggled by the friend button and sent as view_friend with every
     * list request.
     */
    public String friendFilter = "";

    /**
     * Filled from each list reply. updateMode "F" makes BangListTask show an update dialog with
     * updateMessage as its text.
     */
    public String updateMessage = "";
    public String updateMode = "";

    /**
     * Shared by every task except NoticeTask. Each onPreExecute creates it only when it is null,
     * and each onPostExecute dismisses it and sets it back to null. When tasks overlap, they share
     * one dialog, and the first task to finish closes it.
     */
    public LoadingDialog progressDialog;

    /**
     * Filled by NoticeTask. They decide whether the notice banner appears, and its colour and
     * click target.
     */
    public String noticeBackColor;
    public String noticeLinkUrl;
    public String noticeTitle;
    public Boolean noticeViewOk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_bang, container, false);
        // Set before the first reloadList call below, because reloadList and every task read the
        // static appContext.
        appContext = getActivity();

        String infoTitle = getString(R.string.menu_chat);
        // Writes to a static TextView owned by MainActivity, so the fragment must be hosted where
        // that field is already set.
        MainActivity.titleText.setText(infoTitle);

        listLayout = (LinearLayout) v.findViewById(R.id.lay_list);
        infoLayout = (LinearLayout) v.findViewById(R.id.lay_info);
        loginLayout = (LinearLayout) v.findViewById(R.id.lay_login);

        topLayout = v.findViewById(R.id.layTop);
        noticeLayout = (LinearLayout) v.findViewById(R.id.layNotice);
        noticeText = (TextView) v.findViewById(R.id.txtNotice);

        // A signed-out user sees the login layout and no top bar. reloadList also skips the
        // request for such a user, so the list stays empty.
        if (AppUtil.isLoggedIn(appContext)) {
            listLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.INVISIBLE);
        } else {
            listLayout.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
        }

        // The layDelAll button asks for confirmation and then runs DeleteAllTask. Cancel closes
        // the dialog and does nothing else.
        LinearLayout btnRead = (LinearLayout) v.findViewById(R.id.layDelAll);
        btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(R.string.confirm_del);
                builder.setMessage(R.string.str_del_all_bang);
                builder.setPositiveButton(R.string.confirm,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new DeleteAllTask().execute();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.show();
            }
        });

        // The layReadAll button asks for confirmation and then runs ReadAllTask, which reloads the
        // list on success.
        LinearLayout btnAll = (LinearLayout) v.findViewById(R.id.layReadAll);
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(R.string.confirm);
                builder.setMessage(R.string.str_read_all_bang);
                builder.setPositiveButton(R.string.confirm,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new ReadAllTask().execute();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.show();
            }
        });

        friendText = (TextView) v.findViewById(R.id.txtFriend);
        LinearLayout btnFriend = (LinearLayout) v.findViewById(R.id.layReadFriend);
        btnFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between the two filter states and sets the button label to match. For
                // example, an empty filter becomes "Y" and the label shows str_bang_all. The
                // reload is skipped while another list load is running.
                if (friendFilter.equals("Y")) {
                    friendFilter = "";
                    friendText.setText(R.string.bang_friend);
                } else {
                    friendFilter = "Y";
                    friendText.setText(R.string.str_bang_all);
                }

                reloadList();
            }
        });

        listView = (ListView) v.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                // Reads the item through the AdapterView's own adapter, so the position passed to
                // the listener indexes the same data it displays.
                BangItem selectItem = (BangItem) parent.getAdapter().getItem(pos);

                Bundle info = new Bundle();
                info.putString("gcm_fuser_sno", selectItem.userSno);
                // User names can contain HTML, which getView renders.
                // Html.fromHtml(...).toString() passes only the plain text to the chat screen.
                info.putString("gcm_fuser_name", Html.fromHtml(selectItem.userName).toString());
                info.putString("gcm_fuser_age", selectItem.age);
                info.putString("gcm_fuser_sex", selectItem.sex);
                info.putString("gcm_fuser_mind", selectItem.mind);
                info.putString("gcm_fuser_asset", selectItem.asset);
                info.putString("gcm_fuser_distance", selectItem.distance);
                info.putString("gcm_bang_sno", selectItem.bangSno);

                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("INFO", info);
                // With CLEAR_TOP, an existing ChatActivity in the task is brought forward with the
                // activities above it removed, rather than a second one being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Long press asks before deleting a single room. selectItem is final so the dialog's click
        // listener can read its bangSno later.
        listView.setOnItemLongClickListener(new  AdapterView.OnItemLongClickListener () {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                final BangItem selectItem = (BangItem) parent.getAdapter().getItem(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(R.string.confirm_del);
                builder.setMessage(R.string.str_bang_delete);
                builder.setPositiveButton(R.string.confirm,  new DialogInterface.OnClickListener() {
                                             public void onClick(DialogInterface dialog, int whichButton) {
                                                new DeleteTask().execute(selectItem.bangSno);
                                              }
                                          }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                             public void onClick(DialogInterface dialog, int whichButton) {
                                             }
                                          });
                builder.show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // open the chat.
                return true;
            }
        });

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright);

        page = 0;
        // The adapter keeps this same list object, so BangListTask refreshes the rows by clearing
        // and refilling bangList and then calling notifyDataSetChanged.
        bangList = new ArrayList<>();
        adapter = new BangAdapter(getActivity(), bangList);
        listView.setAdapter(adapter);
        // BangListTask removes this listener when the server reports pageEnd 1. Only onCreateView sets it
        // again.
        listView.setOnScrollListener(new FeedScrollListener(this));
        // AsyncTask.execute runs onPreExecute right away on this thread. This first load therefore
        // reads showProgress before the assignment below.
        reloadList();

        // Assigned after the reloadList call, so it governs the next list load that passes
        // reloadList's checks, for example when the call above was skipped.
        showProgress = true;
        // The notice is fetched once per onCreateView call. Refreshes reload only the list.
        new NoticeTask().execute();

        return v;
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume. Android throws IllegalArgumentException when a
        // receiver that is not registered is unregistered, so the two calls must stay balanced.
        getActivity().unregisterReceiver(refreshReceiver);
        // The receiver is unregistered before the superclass call, while getActivity() still
        // refers to the host.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter has both an action and a data scheme. Only broadcasts with that action and a
        // data URI using that scheme reach refreshReceiver. A broadcast with no data does not
        // match.
        IntentFilter filter = new IntentFilter();
        filter.addAction("me.calrivik.chat.view");
        filter.addDataScheme("calrivik");
        getActivity().registerReceiver(refreshReceiver, filter);
        // Reloads on every onResume call. Skipped while a load is already running.
        reloadList();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the login state here. onCreateView checks it again on its own.
        boolean userValid = AppUtil.isLoggedIn(getActivity());

        Random rand = new Random();
        // nextInt(2) returns 0 or 1, so server is 1 or 2.
        int server = rand.nextInt(2) + 1;

        // Only BangListTask builds its address from serverUrl. The other tasks post to fixed full
        // addresses.
        serverUrl = "https://app.chatservice.example";

        try {
            // Looks up this app's own package info. A NameNotFoundException is only logged.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        }  catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Goes through reloadList, so a swipe while a load is running starts nothing. The running
        // task's onPostExecute still stops the spinner.
        reloadList();
    }

    public final void reloadList() {
        // loading is a Boolean unboxed here. Every path that sets it assigns true or false, never
        // null. The login check uses the static appContext, which must already be set.
        if (!loading && AppUtil.isLoggedIn(appContext)) {
            new BangListTask().execute();
        }
    }

    /**
     * Asks the server to delete every room of the current user, then reloads the list on success.
     */
    public class DeleteAllTask extends AsyncTask<String, Integer, JSONObject> {
        public int resultCode;
        public String message;

        protected JSONObject doInBackground(String... params) {
            HashMap<String, String> hashMap = new HashMap<>();

            // The user's stored serial number and uuid identify the request. The device and app
            // fields are fixed strings.
            hashMap.put("user_sno",  AppUtil.getUserData(appContext, "user_sno"));
            hashMap.put("user_uuid",  AppUtil.getUserData(appContext, "user_uuid"));
            hashMap.put("user_device", "A");
            hashMap.put("user_app", "HT1");

            // A null reply is handled in onPostExecute as a network failure.
            JSONObject response = AppUtil.postJson("https://app.chatservice.example/chat/bang_delete_all.php", hashMap);

            if (response != null) {
                try {
                    // The fields are parsed in order and a JSONException is only logged. A reply
                    // of {"success":1} without a message keeps resultCode 1 with a null message
                    // and still takes the success path. A reply without success leaves resultCode
                    // 0.
                    resultCode = response.getInt("success");
                    message = response.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        protected void onPostExecute(JSONObject response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            // The dialog and refresh spinner are cleared before this check, so they stop even when
            // getActivity() gives null.
            if (getActivity() == null) return;

            if (response == null) {
                AppUtil.showError(getActivity(), getString(R.string.internet_nogood));

            } else {
                // Only success 1 counts as done. After it, the user's points are refreshed through
                // UserPointTask if the user is still logged in, and the list is reloaded.
                if (resultCode == 1) {
                    AppUtil.showMessage(getActivity(), getResources().getString(R.string.str_del_ok));
                    if (AppUtil.isLoggedIn(appContext))
                        new UserPointTask(appContext).execute(AppUtil.getUserData(appContext, "user_sno"));

                    reloadList();

                } else {
                    // Any other result shows the server's own message, built on the static
                    // appContext.
                    new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(message)
                            .setPositiveButton(R.string.confirm, new DeleteAllErrorListener(this))
                            .show();
                }
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses a dialog that is already showing, for example one opened by a list load that
            // has not finished.
            if (progressDialog == null)
                progressDialog = LoadingDialog.show(appContext, true);
        }
    }

    /**
     * Deletes one room, whose bang_sno is passed as the single execute argument. Result handling
     * matches DeleteAllTask except for the dialog's button listener.
     */
    public class DeleteTask extends AsyncTask<String, Integer, JSONObject> {
        public int resultCode;
        public String message;

        protected JSONObject doInBackground(String... params) {
            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("user_sno",  AppUtil.getUserData(appContext, "user_sno"));
            hashMap.put("user_uuid",  AppUtil.getUserData(appContext, "user_uuid"));
            // params[0] is read without a length check, so execute must always be given the
            // bang_sno.
            hashMap.put("bang_sno", params[0]);
            hashMap.put("user_device", "A");
            hashMap.put("user_app", "HT1");

            JSONObject response = AppUtil.postJson("https://app.chatservice.example/chat/bang_delete.php", hashMap);

            if (response != null) {
                try {
                    resultCode = response.getInt("success");
                    message = response.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        /**
         * The same order as in DeleteAllTask applies: dialog and spinner are cleared first, then
         * the detached-fragment check runs, then the result is shown.
         */
        protected void onPostExecute(JSONObject response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            if (getActivity() == null) return;

            if (response == null) {
                AppUtil.showError(getActivity(), getString(R.string.internet_nogood));

            } else {
                if (resultCode == 1) {
                    AppUtil.showMessage(getActivity(), getResources().getString(R.string.str_del_ok));
                    if (AppUtil.isLoggedIn(appContext))
                        new UserPointTask(appContext).execute(AppUtil.getUserData(appContext, "user_sno"));

                    reloadList();

                } else {
                    new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(message)
                            .setPositiveButton(R.string.confirm, new NoOpDialogListener(this))
                            .show();
                }
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null)
                progressDialog = LoadingDialog.show(appContext, true);
        }
    }

    /**
     * Loads the banner shown above the list. It has no loading dialog, and NoticeTask is not
     * started from reloadList, so refreshes do not re-fetch it.
     */
    public class NoticeTask extends AsyncTask<String, Integer, JSONObject> {
        public final BangFragment owner = BangFragment.this;
        // The notice's own result, so BangListTask's resultCode and listMessage are left alone.
        public int resultCode;
        public String listMessage;

        protected JSONObject doInBackground(String... params) {
            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("user_sno", AppUtil.getUserData(appContext, "user_sno"));
            hashMap.put("user_uuid", AppUtil.getUserData(appContext, "user_uuid"));
            hashMap.put("user_sex", AppUtil.getUserData(appContext, "user_sex"));
            hashMap.put("user_device", "A");
            hashMap.put("user_app", "HT1");

            // The reply goes into the fragment's noticeResponse field, not a local. doInBackground
            // returns null and onPostExecute reads the field.
            noticeResponse = AppUtil.postJson("https://app.chatservice.example/chat/bang_notice.php", hashMap);
            if (noticeResponse != null) {
                try {
                    // These write this task's own resultCode and listMessage. The banner text
                    // comes from listMessage.
                    resultCode = noticeResponse.getInt("success");
                    listMessage = noticeResponse.getString("message");
                    // backColor and linkUrl are read before viewOk. A viewOk of true parsed from
                    // this reply therefore means both strings also came from this reply.
                    noticeBackColor = noticeResponse.getString("backColor");
                    noticeLinkUrl = noticeResponse.getString("linkUrl");
                    noticeViewOk = noticeResponse.getBoolean("viewOk");
                    noticeTitle = noticeResponse.getString("title");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(JSONObject response) {

            // Stops the swipe spinner even though this task never starts it, because it may finish
            // after a list load.
            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            if (getActivity() == null) return;

            if (noticeResponse == null) {
                AppUtil.showError(getActivity(), getString(R.string.internet_nogood));

            } else {
                // An incomplete reply leaves noticeViewOk null, which shows no banner.
                if (Boolean.TRUE.equals(noticeViewOk)) {
                    noticeLayout.setVisibility(View.VISIBLE);
                    // backColor must be a string Color.parseColor accepts, such as "#RRGGBB".
                    // parseColor throws for other values, and nothing here catches it.
                    noticeLayout.setBackgroundColor(Color.parseColor(noticeBackColor));
                    noticeText.setText(Html.fromHtml(listMessage));

                    // The banner becomes clickable only when the reply carries a non-empty link.
                    if (!noticeLinkUrl.equals(""))
                        noticeLayout.setOnClickListener(new BangNoticeClickListener(this));
                }
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Marks all rooms as read on the server. Only the success code is parsed, so a failure shows
     * the fixed str_error text instead of a server message.
     */
    public class ReadAllTask extends AsyncTask<String, Integer, JSONObject> {
        public int resultCode;

        protected JSONObject doInBackground(String... params) {
            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("user_sno", AppUtil.getUserData(appContext, "user_sno"));
            hashMap.put("user_uuid", AppUtil.getUserData(appContext, "user_uuid"));
            hashMap.put("user_device", "A");
            hashMap.put("user_app", "HT1");

            // A null reply here, as in the other tasks, leads to the network-error message.
            JSONObject response = AppUtil.postJson("https://app.chatservice.example/chat/bang_read_all.php", hashMap);

            if (response != null) {
                try {
                    resultCode = response.getInt("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        protected void onPostExecute(JSONObject response) {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            if (getActivity() == null) return;

            if (response == null) {
                AppUtil.showError(getActivity(), getString(R.string.internet_nogood));

            } else {
                // On success 1 it shows str_real_all, refreshes the points and reloads the list,
                // so the unread badges clear.
                if (resultCode == 1) {
                    AppUtil.showMessage(getActivity(), getResources().getString(R.string.str_real_all));
                    if (AppUtil.isLoggedIn(appContext))
                        new UserPointTask(appContext).execute(AppUtil.getUserData(appContext, "user_sno"));

                    reloadList();

                } else {
                    new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(R.string.str_error)
                            .setPositiveButton(R.string.confirm, new IgnoreClickListener(this))
                            .show();
                }
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null)
                progressDialog = LoadingDialog.show(appContext, true);
        }

    }

    /**
     * Binds BangItem rows to the row_bang layout. items is the same list as the fragment's
     * bangList, so size and positions follow it directly.
     */
    public class BangAdapter extends BaseAdapter {
        public Activity activity;
        public List<BangItem> items;

        public BangAdapter(Activity activity, List<BangItem> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids are not stable across reloads.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @SuppressLint({"SimpleDateFormat", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent means the row root's layout_ attributes get no
                // parent to apply to.
                convertView = inflater.inflate(R.layout.row_bang, null);

                holder = new ViewHolder();
                holder.memoText = (TextView) convertView.findViewById(R.id.txtMemo);
                holder.dateText = (TextView) convertView.findViewById(R.id.txtWdate);
                holder.ageText = (TextView) convertView.findViewById(R.id.txtAge);
                holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
                holder.unreadText = (TextView) convertView.findViewById(R.id.txtNoread);
                holder.friendText = (TextView) convertView.findViewById(R.id.txtFriend);
                holder.profileImage = (ImageView) convertView.findViewById(R.id.imgProfile);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Any exception while binding a row, such as a null field on the item, is only logged.
            // The row is returned bound as far as the exception allowed.
            try {
                BangItem item = items.get(position);

                // A memo containing ".jpg" is shown as the str_photo placeholder. Otherwise the
                // memo is rendered as HTML only when it contains a font tag.
                if (item.memo.contains(".jpg")) {
                    holder.memoText.setText(R.string.str_photo);
                } else {
                    if (item.memo.contains("<font"))
                        holder.memoText.setText(Html.fromHtml(item.memo));
                    else
                        holder.memoText.setText(item.memo);
                }
                holder.dateText.setText(item.udate);
                // For example, sex "F", age "25" and distance "3" give str_woman + "25" + str_se +
                // " 3Km". An empty age clears the text, so a recycled row shows no old value.
                if (!item.age.equals("")) {
                    if (item.sex.equals("F"))
                        holder.ageText.setText(getString(R.string.str_woman) + item.age + getString(R.string.str_se) + " " + item.distance + "Km");
                    else
                        holder.ageText.setText(getString(R.string.str_man) + item.age + getString(R.string.str_se) + " " + item.distance + "Km");
                } else {
                    holder.ageText.setText("");
                }

                holder.friendText.setText(Html.fromHtml(item.friend));

                int unreadCount = item.noread;

                // noread 3 shows "3". A count of 0 or less hides the badge, so recycled rows never
                // keep a stale count.
                if (unreadCount > 0) {
                    holder.unreadText.setText(Integer.toString(unreadCount));
                    holder.unreadText.setVisibility(View.VISIBLE);

                } else {
                    holder.unreadText.setVisibility(View.GONE);
                }

                holder.unreadText.setTag(item);

                // The colour resource's int value is written as a decimal number into the font
                // tag's color attribute. Sex "F" selects color_woman and every other value selects
                // color_man.
                if (item.sex.equals("F"))
                    holder.nameText.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.color_woman) + "'><b>" + item.userName + "</b></font>"));
                else
                    holder.nameText.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.color_man) + "'><b>" + item.userName + "</b></font>"));

                // A non-empty thumb is loaded at 200×200, center-cropped and bordered. Without
                // one, a stock image is chosen for "F", for "M", or for any other sex value.
                if (!item.thumb.equals("")) {
                    RequestCreator req = (Picasso.with(getActivity()).load(item.thumb));
                    req.resize(200, 200);
                    req.centerCrop();
                    req.transform(new BorderTransformation(1, 14, Color.parseColor("#999999")));
                    // The call passes a null callback, so load success or failure is not reported
                    // back to this adapter.
                    req.into(holder.profileImage, null);
                    holder.profileImage.setVisibility(View.VISIBLE);

                } else {
                    RequestCreator req;

                    if (item.sex.equals("F")) {
                        req = (Picasso.with(getActivity()).load("http://img.chatservice.example/files/woman4.png"));
                        req.resize(200, 200);
                        req.centerCrop();
                        req.transform(new BorderTransformation(1, 14, Color.parseColor("#999999")));

                    } else if (item.sex.equals("M")) {
                        req = (Picasso.with(getActivity()).load("http://img.chatservice.example/files/man4.png"));
                        req.resize(200, 200);
                        req.centerCrop();
                        req.transform(new BorderTransformation(1, 14, Color.parseColor("#999999")));

                    } else {
                        req = (Picasso.with(getActivity()).load("http://img.chatservice.example/files/who.png"));
                        req.resize(200, 200);
                        req.centerCrop();
                        req.transform(new BorderTransformation(1, 14, Color.parseColor("#999999")));
                    }

                    req.into(holder.profileImage, null);
                }

                holder.profileImage.setTag(item);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Cached child views of one row, stored through setTag so each findViewById lookup runs
         * only once per inflated row.
         */
        public class ViewHolder {
            public ImageView profileImage;
            public TextView memoText;
            public TextView dateText;
            public TextView nameText;
            public TextView unreadText;
            public TextView friendText;
            public TextView ageText;
        }
    }

    /**
     * Fetches page 1 of the room list with the current friend filter. It fills bangList, the
     * app-update fields and the badge count, and it owns the loading flag.
     */
    public class BangListTask extends AsyncTask<String, Integer, JSONObject> {
        public final BangFragment owner = BangFragment.this;
        String bcount;

        protected JSONObject doInBackground(String... params) {

            // Forced to 1 on the worker thread before it is sent, so the earlier value of page
            // never reaches the server.
            page = 1;

            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("page", Integer.toString(page));
            hashMap.put("user_sno", AppUtil.getUserData(appContext, "user_sno"));
            hashMap.put("user_uuid", AppUtil.getUserData(appContext, "user_uuid"));
            hashMap.put("view_friend", friendFilter);
            hashMap.put("user_device", "A");
            hashMap.put("user_app", "HT1");

            // The reply goes into the fragment's listResponse field, and doInBackground returns
            // null. onPostExecute judges success by that field.
            listResponse = AppUtil.postJson(serverUrl + "/chat/bang_list.php", hashMap);
            if (listResponse != null) {
                try {
                    resultCode = listResponse.getInt("success");
                    listMessage = listResponse.getString("message");
                    // The fields are read in order, and a JSONException stops the remaining reads.
                    // For example, a missing bcount leaves bcount null and the update fields
                    // unchanged from the previous load.
                    lastPage = listResponse.getInt("pageEnd");

                    bcount = listResponse.getString("bcount");
                    int recentVersionCode = listResponse.getInt("recent_version_code");

                    openAppMode = listResponse.getString("openApp");
                    storeUrl = listResponse.getString("storeUrl");
                    updateMessage = listResponse.getString("updateMess");
                    updateMode = listResponse.getString("updateMode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(JSONObject response) {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            // Reset before the getActivity() check so a later reloadList can still start even if this result
            // is dropped.
            loading = false;
            if (getActivity() == null) return;

            if (listResponse == null) {
                AppUtil.showError(getActivity(), getString(R.string.internet_nogood));

            } else {
                // The home badge is refreshed from every non-null reply, whatever its result code.
                if (MainActivity.badge != null) MainActivity.badge.setCount(bcount);
                Boolean updateOk = false;

                // Only updateMode "F" triggers the update dialog. It is shown on top of the normal
                // result handling rather than instead of it.
                if (updateMode.equals("F"))
                    updateOk = true;

                if (updateOk) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle(R.string.info_update_title);
                    builder.setMessage(Html.fromHtml(updateMessage));
                    builder.setPositiveButton(R.string.confirm, new OpenStoreClickListener(this))
                            .setNegativeButton(R.string.cancel, new ExitConfirmListener(this));
                    builder.show();
                }

                // Result 4 shows the server message in a dialog that cannot be cancelled, and
                // bangList is left unchanged. Every other code, 1 or not, rebuilds the list from
                // data_list.
                if (resultCode == 4) {
                    new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(listMessage)
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm, new ExitAppClickListener(this))
                            .show();
                } else {
                    try {
                        // The list is cleared before parsing. If one entry lacks a key, the
                        // entries parsed before it stay in bangList, and the info layout replaces
                        // the list.
                        bangList.clear();
                        JSONArray result = listResponse.getJSONArray("data_list");

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject json = (JSONObject) result.get(i);

                            BangItem toAdd = new BangItem();

                            toAdd.bangSno = json.getString("bang_sno");
                            toAdd.noread = json.getInt("noread");
                            toAdd.udate = json.getString("bang_udate");

                            toAdd.userSno = json.getString("user_sno");
                            toAdd.userName = json.getString("user_name");
                            toAdd.sex = json.getString("user_sex");
                            toAdd.distance = json.getString("user_distance");
                            toAdd.age = json.getString("user_age");
                            toAdd.thumb = json.getString("user_thum");

                            toAdd.memo = json.getString("bang_memo");
                            toAdd.friend = json.getString("is_friend");
                            String user_auth = json.getString("user_auth");
                            toAdd.mind = json.getString("user_mind");
                            toAdd.asset = json.getString("user_asset");

                            bangList.add(toAdd);
                        }

                        listLayout.setVisibility(View.VISIBLE);
                        infoLayout.setVisibility(View.GONE);

                        // Only reached after every entry parsed. The adapter then redraws from the
                        // refilled bangList.
                        adapter.notifyDataSetChanged();
                        listLoaded = false;

                        // On the last page the scroll listener is removed. Only onCreateView sets
                        // it again.
                        if (lastPage == 1) listView.setOnScrollListener(null);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listLayout.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Reached only for a non-null reply, so after a network failure the next load
                // still shows the dialog.
                showProgress = false;
                loading = false;
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the calling thread during execute, before doInBackground starts. A reloadList
            // call made right after is therefore already blocked.
            loading = true;
            // The loading dialog appears only on the first load after onCreateView, when showProgress is
            // still true.
            if (progressDialog == null && showProgress == true)
                progressDialog = LoadingDialog.show(getActivity(), true);
        }
    }


    /**
     * Reloads the list whenever a matching broadcast arrives while registered, that is, between onResume
     * and onPause.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The registration's filter only passes this action, so every broadcast that reaches
            // the receiver passes this check and reloads the list.
            if (action.equals("me.calrivik.chat.view"))
                reloadList();
        }
    };

}
