/*
 * Shows a paged grid of user profiles fetched from a server and lets the signed-in user open a
 * compose dialog to message any listed person. reloadList resets the page counter, list and
 * adapter, attaches an EndlessScrollListener, and starts LoadUsersTask. That task increments page,
 * posts the query, and appends the parsed TalkItem rows in onPostExecute. It detaches the scroll
 * listener once the server reports the last page. SendMessageTask posts a message and branches on
 * the returned success code to show a point prompt, save and confirm the send, or show an error.
 * Both tasks share progressDialog and the static appContext.
 */
package app.chat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.TalkItem;
import app.chat.LoadingDialog;
import app.chat.ProfileImageTransform;

import com.squareup.picasso.Picasso;

import common.util.AppUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.PhotoViewAc;
import me.calrivik.chat.activity.ProfileActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that the swipe gesture runs the same reloadList path as the
 * first load.
 */
public class UserGridFragment extends androidx.fragment.app.Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static and reassigned each time a view is built in onCreateView, so the last instance built wins.
     * Tasks, dialogs and row clicks all use it, so it must be set before reloadList runs.
     */
    public static Context appContext = null;

    /**
     * Set back to false only after a page has been parsed and appended to items.
     */
    public boolean isLoading = false;
    public SwipeRefreshLayout swipeRefresh;
    public GridView gridView;
    public UserAdapter adapter;
    /**
     * Replaced by a new list on every reload. The adapter holds this same reference, so rows
     * appended by LoadUsersTask appear after notifyDataSetChanged.
     */
    public List<TalkItem> items;
    /**
     * Shared by both tasks: each onPreExecute overwrites it, and each onPostExecute dismisses
     * whatever it currently holds.
     */
    public LoadingDialog progressDialog;

    /**
     * page is the last page requested. It is 0 after a reload and is incremented before each
     * request, so the first request asks for page 1. pageEnd comes from the reply, and 1 means no
     * further pages.
     */
    public int page, pageEnd;
    /**
     * Captured once per reload, so later pages keep the keyword typed before the reload even if
     * the search box changes.
     */
    public String keyword;
    /**
     * message, success and userPoint are written by SendMessageTask in the background and read in
     * its onPostExecute.
     */
    public String message = "";
    public int success, userPoint = 0;
    /**
     * Written by LoadUsersTask in the background and read in its onPostExecute. SendMessageTask
     * keeps its reply in a field of its own.
     */
    public JSONObject response = null;
    /**
     * Holds the most recent compose dialog. It is reassigned each time one opens and dismissed
     * when a send returns success 1.
     */
    public Dialog talkDialog;
    public LinearLayout emptyLayout;
    /**
     * Read from the fragment arguments in onCreate and sent unchanged with every list request.
     */
    public String viewMode="", viewOrder="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments Bundle, or the next line throws
        // NullPointerException. A missing key yields null, which is then sent as the value.
        Bundle b = getArguments();
        viewMode = b.getString("view_mode");
        viewOrder = b.getString("view_order");

        AppUtil.isLoggedIn(getActivity()).booleanValue();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts over from page 0 with a new list and adapter. UserTabsFragment.searchEdit must
     * already exist, or reading the keyword fails.
     */
    public final void reloadList() {
        // Reset to 0 so that the increment in doInBackground requests page 1.
        page = 0;
        keyword = UserTabsFragment.searchEdit.getText().toString();
        // A fresh list and adapter clear the old rows from the grid at once, before the first page
        // arrives.
        items = new ArrayList<>();
        adapter = new UserAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
        // Re-attached on every reload because LoadUsersTask sets the scroll listener to null after
        // the last page.
        gridView.setOnScrollListener(new EndlessScrollListener(this));
        getActivity();
        LoadUsersTask task = new LoadUsersTask();
        task.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_userthum, container, false);
        // Must be assigned before reloadList below, because LoadUsersTask reads it in onPreExecute
        // and doInBackground.
        appContext = getActivity();

        LinearLayout rlLayout = (LinearLayout)rootView.findViewById(R.id.lay_list);
        emptyLayout = (LinearLayout)rootView.findViewById(R.id.lay_info);
        gridView = (GridView) rootView.findViewById(R.id.list);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright
        );
        reloadList();
        return rootView;
    }



    @Override
    public void onRefresh() {
        reloadList();
    }



    /**
     * Each execution fetches one page. The result travels through the fragment's response field,
     * and the String return value is always null.
     */
    public class LoadUsersTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = LoadingDialog.show(appContext,true);
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs on the background thread, so page advances even if the request then fails. The
            // next load asks for the following page.
            page++; // page number

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("page", Integer.toString(page));
            map.put("user_sno", AppUtil.getPref(appContext,"user_sno"));
            map.put("user_uuid", AppUtil.getPref(appContext,"user_uuid"));
            map.put("view_mode", viewMode);
            map.put("view_order", viewOrder);
            map.put("keyword", keyword);
            map.put("user_device", "A");
            map.put("user_app", "HT1");
            map.put("photo_only", "Y");

            // A null reply is treated as a network failure in onPostExecute.
            response = AppUtil.postJson("https://app.service.example/chat/user_list.php", map);
            if (response != null) {
                try {
                    int success = response.getInt("success");
                    // Read here so onPostExecute can detach the scroll listener. If parsing
                    // throws, pageEnd keeps its previous value.
                    pageEnd = response.getInt("pageEnd");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String file) {

            // Stops the dialog and the refresh spinner before the detach check, so neither lingers
            // when the fragment has left its activity.
            if (progressDialog!=null) progressDialog.dismiss();
            if (swipeRefresh!=null) swipeRefresh.setRefreshing(false);
            // A null activity means the fragment is detached, and getString and the views below
            // could not be used.
            if (getActivity() == null)  return;
            if (response == null) {
                AppUtil.showToast(getActivity(),getString(R.string.internet_nogood));
                return;
            }
            // Parsing Result
            try {
                // A missing user_list key, or any missing key in a row, throws JSONException and
                // jumps to the catch. Rows added before the failure stay in items.
                JSONArray temp = response.getJSONArray("user_list");

                for(int i = 0; i < temp.length(); i++) {
                    JSONObject jo = (JSONObject) temp.get(i);
                    TalkItem item = new TalkItem();
                    item.distance = jo.getString("user_distance");
                    item.sno = jo.getString("user_sno");
                    item.name = jo.getString("user_name");
                    item.sex = jo.getString("user_sex");
                    item.age = jo.getString("user_age");
                    item.thumb = jo.getString("user_thum");
                    item.image = jo.getString("user_image");
                    jo.getString("user_udate");
                    item.subject = jo.getString("user_subject");
                    item.mind = jo.getString("user_mind");
                    item.asset = jo.getString("user_asset");
                    items.add(item);
                }

                // Reached whenever the array parsed, including a zero-length array.
                emptyLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // A failed request or a parse error returns before this point and leaves isLoading
                // unchanged.
                isLoading = false;

                // 마지막 페이지면 EndlessScrollListener 제거
                if (pageEnd == 1) gridView.setOnScrollListener(null);

            } catch (JSONException e) {
                e.printStackTrace();
                // Shows the empty-state layout after a parse failure.
                emptyLayout.setVisibility(View.VISIBLE);
            }

        }
    }



    /**
     * Positions index straight into the shared items list, and the item id is just the position.
     */
    public class UserAdapter extends BaseAdapter {
        public Activity activity;
        public List<TalkItem> items;

        public UserAdapter(Activity activity, List<TalkItem> items) {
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
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates and caches the child views only for a new row. Recycled rows reuse the
            // holder from the tag, so every view state, including click listeners, must be set
            // again on each call.
            if (convertView == null) {

                // uses row_talk_thum.xml
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_talk_thum, null);
                holder = new ViewHolder();
                holder.dateText = (TextView) convertView.findViewById(R.id.txtWdate);
                holder.ageText = (TextView) convertView.findViewById(R.id.txtAge);
                holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
                holder.fileImage = (ImageView) convertView.findViewById(R.id.imgFile);
                holder.profileImage = (ImageView) convertView.findViewById(R.id.imgProfile);
                holder.chatButton = (ImageView) convertView.findViewById(R.id.btnChat);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.btnDel);
                holder.mindText = (TextView) convertView.findViewById(R.id.txtMind);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // ListView에 들어갈 데이터 추출
            final TalkItem item = items.get(position);


            // 데이터 세팅
            if (item.sex.equals("F")) {
                // A sex of exactly "F" selects the woman colour and label. Any other value,
                // including an empty string, takes the man branch. The colour is appended as the
                // decimal int that getColor returns.
                holder.nameText.setText(Html.fromHtml(new StringBuilder("<font color='")
                        .append(getResources().getColor(R.color.color_woman))
                        .append("'>").append(item.name).append("</font>").toString()));
                holder.ageText.setText(Html.fromHtml(new StringBuilder("<font color='")
                        .append(getResources().getColor(R.color.color_woman))
                        .append("'>").append(getResources().getString(R.string.str_woman))
                        .append(" ").append(item.age).append(getResources().getString(R.string.str_se))
                        .append("</font>").toString()));
                // The woman branch passes item.mind to setMindText, while the man branch passes
                // item.asset.
                AppUtil.setMindText("F", item.mind, holder.mindText, "#FF7D7D");
            } else {
                holder.nameText.setText(Html.fromHtml(new StringBuilder("<font color='")
                        .append(getResources().getColor(R.color.color_man_text))
                        .append("'>").append(item.name).append("</font>").toString()));
                holder.ageText.setText(Html.fromHtml(new StringBuilder("<font color='")
                        .append(getResources().getColor(R.color.color_man_text))
                        .append("'>").append(getResources().getString(R.string.str_man))
                        .append(" ").append(item.age).append(getResources().getString(R.string.str_se))
                        .append("</font>").toString()));
                AppUtil.setMindText("M", item.asset, holder.mindText, "#00A2E8");
            }
            // Shows the distance string with a suffix, for example "3.2" becomes "3.2Km".
            holder.dateText.setText(item.distance + "Km");

            Picasso loader = Picasso.with(getActivity());
            // Picasso loads the thumbnail asynchronously into the possibly recycled ImageView.
            loader.load(item.thumb).into(holder.fileImage);

            // 이미지 클릭 이벤트
            if (!item.image.equals("")) {
                // Tapping the thumbnail opens PhotoViewAc with the full-size image URL.
                holder.fileImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent it = new Intent(appContext, PhotoViewAc.class);
                        it.putExtra("image_url", item.image);
                        appContext.startActivity(it);
                    }
                });
            } else {
                // The empty listener replaces any listener left on a recycled view by a row that
                // had an image.
                holder.fileImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });
            }
            // 채팅 버튼
            holder.chatButton.setVisibility(View.VISIBLE);
            if (item.sex.equals("F"))
                holder.chatButton.setBackgroundResource(R.drawable.bg_talk_f);
            else
                holder.chatButton.setBackgroundResource(R.drawable.bg_talk_m);

            // Login is checked when the button is tapped, not when the row is built.
            holder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (AppUtil.isLoggedIn(appContext)) {
                        String ns;
                        if (item.sex.equals("F")) {
                            ns = new StringBuilder("<font color='")
                                    .append(getResources().getColor(R.color.color_woman)).append("'>")
                                    .append(item.name).append(" (")
                                    .append(getResources().getString(R.string.str_woman)).append(" ")
                                    .append(item.age).append(getResources().getString(R.string.str_se))
                                    .append(")</font> ").toString();
                        } else {
                            ns = new StringBuilder("<font color='")
                                    .append(getResources().getColor(R.color.color_man_text)).append("'>")
                                    .append(item.name).append(" (")
                                    .append(getResources().getString(R.string.str_man)).append(" ")
                                    .append(item.age).append(getResources().getString(R.string.str_se))
                                    .append(")</font> ").toString();
                        }

                        // Appends the plain distance after the closing font tag, for example "…
                        // )</font> 12Km" for a distance of "12".
                        ns = ns + item.distance + "Km";
                        alertDialogBuilder(item.sno, item.name, ns);
                    } else {
                        // A user who is not logged in is offered ProfileActivity instead of the
                        // compose dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage(R.string.info_join_go);
                        builder.setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent it = new Intent(getActivity(), ProfileActivity.class);
                                        startActivity(it);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        builder.show();
                    }
                }
            });

            // The tags carry this row's TalkItem, replacing whatever a recycled view held before.
            holder.chatButton.setTag(item);
            holder.deleteButton.setTag(item);

            // Loads a blank placeholder through the profile transform and then hides the view, so
            // no profile image shows in this grid.
            Picasso.with(getActivity()).load(R.drawable.blank_dot).transform(new ProfileImageTransform()).into(holder.profileImage);
            holder.profileImage.setVisibility(View.GONE);

            return convertView;
        }


        /**
         * Builds and shows the compose dialog for one recipient. user_info is HTML and is rendered
         * into the header.
         */
        protected void alertDialogBuilder(final String user_sno, final String user_name, String user_info) {

            //부모 View 객체로 사용될 Layout (LinearLayout)
            LinearLayout layout = (LinearLayout) LinearLayout.inflate(appContext, R.layout.custom_dialog_talk, null);

            final EditText message = (EditText) layout.findViewById(R.id.edtMessage);
            TextView content = (TextView) layout.findViewById(R.id.tv_content);
            TextView txtPoint = (TextView) layout.findViewById(R.id.txtPoint);

            final Button bt_left = (Button) layout.findViewById(R.id.bt_left);  //참조 id로 사용해야됨 layout 객체 사용
            final Button bt_right = (Button) layout.findViewById(R.id.bt_right);

            ImageView imgPoli = (ImageView) layout.findViewById(R.id.imgPoli);
            // The report icon's listener receives the recipient's number and name.
            imgPoli.setOnClickListener(new PoliClickListener(UserGridFragment.this, user_sno, user_name));

            bt_left.setOnClickListener(new TalkLeftClickListener(UserGridFragment.this));
            // The send listener gets the EditText itself, so the text is read when the button is
            // tapped rather than now.
            bt_right.setOnClickListener(new TalkSendClickListener(UserGridFragment.this, message, user_sno));

            content.setText(Html.fromHtml(user_info));
            // Groups digits in threes with the locale separator, for example 1234567 becomes
            // "1,234,567" and 0 becomes "0".
            DecimalFormat myFormatter = new DecimalFormat("#,###,###");
            // The stored balance is the one SendMessageTask saves after each send that returns
            // success 1.
            String ns = myFormatter.format(AppUtil.getInt(appContext,"user_point"));
            StringBuilder ls= new StringBuilder("* ").append(getResources().getString(R.string.info_25)).append("<br>")
                    .append("* ").append(getResources().getString(R.string.info_26)).append(" ")
                    .append("<font color='#12988D'><b>").append(ns).append("</b></font> ");
            ls.append(getResources().getString(R.string.info_27));
            txtPoint.setText(Html.fromHtml(ls.toString()));

            // Prefills the box with the last message that returned success 1, or with "" if none
            // has been saved.
            SharedPreferences mPrefs = appContext.getSharedPreferences("chat_talk",0);
            String mTalk = mPrefs.getString("last_talk", "");
            message.setText(mTalk);

            // Kept in a field so that a successful send can close it.
            talkDialog = new Dialog(appContext);
            talkDialog.setCancelable(true);
            talkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //상단 타이틀 bar 제거
            Window window = talkDialog.getWindow();
            // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own
            // background shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
            talkDialog.setContentView(layout);
            talkDialog.show();
        }


        public class ViewHolder {
            public TextView dateText, ageText, nameText, mindText;
            public ImageView fileImage, profileImage, chatButton, deleteButton;
        }
    }


    /**
     * execute must receive the recipient's user number as params[0] and the message text as
     * params[1]. Fewer arguments throw ArrayIndexOutOfBoundsException in doInBackground.
     */
    public class SendMessageTask extends AsyncTask<String, Void, String> {
        /**
         * Gives the dialog listeners that receive this task a handle to the fragment.
         */
        public final UserGridFragment fragment = UserGridFragment.this;
        // The text the user wrote, kept as the next prefill once the send succeeds.
        public String sentText;
        // This task's own reply, so a list load running at the same time keeps its own.
        public JSONObject response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Overwrites the shared progressDialog. A list load started meanwhile replaces it
            // again.
            progressDialog = LoadingDialog.show(appContext,true);
        }

        @Override
        protected String doInBackground(String... params) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("from_user_sno", AppUtil.getPref(appContext,"user_sno"));
            map.put("user_uuid", AppUtil.getPref(appContext,"user_uuid"));
            map.put("to_user_sno", params[0]);
            sentText = params[1];
            map.put("to_message", sentText);
            map.put("user_device", "A");
            map.put("user_app", "HT1");

            // A null reply is reported as a network failure in onPostExecute.
            response = AppUtil.postJson("https://app.service.example/chat/talk_2send.php", map);
            if (response != null) {
                try {
                    // Each value is stored only if every earlier read succeeded. If parsing stops
                    // partway, the later fields keep their previous values.
                    success = response.getInt("success");
                    message = response.getString("message");
                    userPoint = response.getInt("user_point");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String file) {

            if (progressDialog!=null) progressDialog.dismiss();
            if (swipeRefresh!=null) swipeRefresh.setRefreshing(false);
            if (getActivity() == null)  return;

            if (response == null) {
                AppUtil.showToast(getActivity(),getString(R.string.internet_nogood));
                return;
            }

            // success code
            if (success == 2) {
                // Code 2 shows the server's HTML message and leaves the compose dialog open.
                // Confirm is handled by PointBuyDialogListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(R.string.infor);
                builder.setMessage(Html.fromHtml(message));
                builder.setPositiveButton(R.string.confirm, new PointBuyDialogListener(this))
                        .setNegativeButton(R.string.cancel, new EmptyClickListener(this));
                builder.show();
            } else if (success == 1) {
                // Code 1 saves the sent text as the next prefill and stores the returned point
                // balance. It then closes the compose dialog and confirms the send.
                SharedPreferences mPrefs = getActivity().getSharedPreferences("chat_talk",0);
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("last_talk", sentText);
                editor.commit();

                AppUtil.putInt(appContext,"user_point", userPoint);
                if (talkDialog!=null) talkDialog.dismiss();
                AppUtil.showAlert(getActivity(),getResources().getString(R.string.info_mess_ok));
            } else {
                // Any other code shows the server message as plain text. This alert is built on
                // appContext, not on getActivity.
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(R.string.infor)
                        .setMessage(message)
                        .setPositiveButton(R.string.confirm, new EmptyDialogListener(this)).show();
            }
        }
    }

}
