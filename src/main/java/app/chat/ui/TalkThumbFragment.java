/*
 * Shows a paged grid of photo talks and lets the member message a talk's author or delete their
 * own talks. reloadTalks resets the page counter and the list, binds a fresh TalkAdapter and
 * starts LoadTalksTask, which appends one page of rows per run; view creation and swipe-to-refresh
 * both go through reloadTalks. The three tasks share the fragment's progressDialog and swipeLayout
 * fields: each onPreExecute creates the loading dialog, and each onPostExecute dismisses it and
 * stops the refresh spinner before it checks that the fragment is still attached. The chat button
 * opens write_dialog, and a note sent from that dialog is posted through SendTalkTask.
 */
package app.chat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import app.chat.LoadingDialog;
import app.model.TalkItem;
import com.squareup.picasso.Picasso;
import common.text.TextUtil;
import common.util.AppUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.activity.PhotoViewAc;
import me.calrivik.chat.activity.ProfileActivity;
import me.calrivik.chat.activity.TalkWriteNew;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkThumbFragment extends androidx.fragment.app.Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Replaced by each reloadTalks around the new talkList, so rows appended by LoadTalksTask
     * appear after its notifyDataSetChanged.
     */
    public TalkAdapter adapter;
    public List<TalkItem> talkList;
    /**
     * Set back to false once LoadTalksTask has added a page's rows to talkList.
     */
    public boolean loading = false;
    /**
     * Written in the tasks' doInBackground and read in onPostExecute. sendResult takes the send
     * reply's success, pageIndex is the page last requested (1 for the first request after
     * reloadTalks), and lastPage takes pageEnd.
     */
    public int sendResult, pageIndex, lastPage;
    /**
     * resultMessage holds the send reply's message. keyword is read from TalkFragment.searchInput
     * at each reload and posted with every page request.
     */
    public String resultMessage = "", keyword;
    /**
     * Point balance from the last send reply; it is written to the user_point preference only when
     * the send succeeds.
     */
    public int userPoint = 0;
    /**
     * SendTalkTask and LoadTalksTask both use this field, each writing it in doInBackground and
     * reading it back in onPostExecute; a null value leads to the connection error message.
     */
    public JSONObject response = null;
    /**
     * Taken from the distance argument and posted as view_mode with every page request.
     */
    public String viewMode = "";
    public GridView gridView;
    public LinearLayout infoLayout;
    public SwipeRefreshLayout swipeLayout;
    /**
     * The note dialog built by write_dialog; a successful send dismisses it.
     */
    public Dialog messageDialog;
    /**
     * Created in each task's onPreExecute, replacing any earlier dialog, and dismissed in that
     * task's onPostExecute.
     */
    public LoadingDialog progressDialog;
    /**
     * Static, so one value is shared by every instance. loggedIn comes from AppUtil.isJoined at
     * view creation and decides what the write button does.
     */
    public static Boolean bannerShown, loggedIn = false;
    public static ViewGroup bannerContainer;
    /**
     * Set to the activity at each view creation. The tasks, dialogs and intents use it, so they
     * act on the activity of the most recently created view.
     */
    public static Context appContext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() must return a bundle here, or this line throws. The distance string it
        // carries becomes viewMode.
        viewMode = bundle.getString("distance");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void reloadTalks() {
        // Reset to 0 because LoadTalksTask increments before posting, so the first request asks
        // for page 1.
        pageIndex = 0;
        keyword = TextUtil.getText(TalkFragment.searchInput);
        // A new list and adapter drop every row shown before. The scroll listener is attached
        // again because LoadTalksTask removes it after the last page.
        talkList = new ArrayList< TalkItem >();
        adapter = new TalkAdapter(getActivity(), talkList);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new TalkScrollListener(TalkThumbFragment.this));
        gridView.setOnTouchListener(new SlideTouchListener(TalkThumbFragment.this));
        getActivity();
        new LoadTalksTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = ( ViewGroup ) inflater.inflate(me.calrivik.chat.R.layout.fragment_talkthum, container, false);


        // Stored before anything else so that the click handlers and tasks can reach the activity.
        appContext = getActivity();


        // Read once per view creation; the write button keeps this value until the view is created
        // again.
        loggedIn = AppUtil.isJoined(getActivity());




        bannerContainer = ( ViewGroup ) rootView.findViewById(me.calrivik.chat.R.id.layBan);

        bannerShown = true;


        LinearLayout layList = (LinearLayout)rootView.findViewById(me.calrivik.chat.R.id.lay_list);

        infoLayout = (LinearLayout)rootView.findViewById(me.calrivik.chat.R.id.lay_info);
        gridView = (GridView)rootView.findViewById(me.calrivik.chat.R.id.list);


        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(me.calrivik.chat.R.id.swipe_container);
        // Pulling down calls onRefresh, which reloads from page 1.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright);

        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        ImageView btnWrite = (ImageView)rootView.findViewById(me.calrivik.chat.R.id.btnWrite);
        btnWrite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Joined members open TalkWriteNew with an empty bbs extra. Others see a notice
                // whose confirm button only closes it.
                if(loggedIn){
                    Intent writeIntent = new Intent(appContext, TalkWriteNew.class);
                    writeIntent.putExtra("bbs", "");
                    appContext.startActivity(writeIntent);
                }
                else {
                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT);
                    alertDlg.setTitle(me.calrivik.chat.R.string.infor);
                    alertDlg.setMessage(me.calrivik.chat.R.string.info_join);
                    alertDlg.setPositiveButton(me.calrivik.chat.R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {

                        }
                    }).show();
                }

            }
        });


        // The first page is requested during view creation, so gridView, infoLayout and
        // swipeLayout must already be found above.
        reloadTalks();


        return rootView;
    }

    @Override
    public void onRefresh() {
        reloadTalks();
    }

    /**
     * Posts one note to talk_2send.php. execute must receive the recipient's user number and then
     * the text, in that order.
     */
    public class SendTalkTask extends AsyncTask {
        public final TalkThumbFragment fragment = TalkThumbFragment.this;
        // The text the user wrote, kept as the next prefill once the send succeeds.
        public String toMessage;


        @Override
        public Object doInBackground(Object[] params) {
            String toUserSno = (String) params[0];
            toMessage = (String) params[1];
            HashMap<String, String> postUrl = new HashMap<String, String>();
            // The sender is identified by the stored user_sno and user_uuid preferences.
            postUrl.put("from_user_sno", AppUtil.getPrefString( appContext, "user_sno"));
            postUrl.put("user_uuid", AppUtil.getPrefString( appContext, "user_uuid"));

            postUrl.put("to_user_sno", toUserSno);
            postUrl.put("to_message", toMessage);
            postUrl.put("user_device", "A");
            postUrl.put("user_app", "HT1");

            response = AppUtil.postJson("https://service.example/chat/talk_2send.php", postUrl);
            if (response != null) {
                try {
                    // Each getInt or getString throws if its key is missing, and the fields read
                    // after it keep their earlier values. For example, when user_point is absent,
                    // sendResult and resultMessage are updated but userPoint is not.
                    sendResult = response.getInt("success");
                    resultMessage = response.getString("message");
                    userPoint = response.getInt("user_point");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {


            // The dialog and the refresh spinner are cleared before the getActivity() check, so they are
            // also cleared when the method returns early.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
            if (getActivity() == null) {
                return;
            }
            if (response == null) {
                AppUtil.showError(getActivity(),
                        getString(
                                me.calrivik.chat.R.string.internet_nogood));
            } else {
                // On success the text the user wrote is saved as last_talk, and write_dialog
                // prefills the next note with it. The returned point balance replaces the stored
                // one that the dialog displays.
                if (sendResult == 1) {
                    SharedPreferences pref = getActivity().getSharedPreferences(
                            "chat_talk", 0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("last_talk", toMessage);
                    editor.commit();
                    AppUtil.putPrefInt( appContext, "user_point", userPoint);
                    if (messageDialog != null)
                        messageDialog.dismiss();
                    AppUtil.showMessage(getActivity(), getResources().getString(
                            me.calrivik.chat.R.string.info_mess_ok));

                } else if (sendResult == 2) {
                    // Result 2 shows the server's message as HTML. The confirm button goes to
                    // PurchaseClickListener and the cancel button to NotePointCancelListener, and
                    // both receive this task.
                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(
                            getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    alertDlg.setTitle(me.calrivik.chat.R.string.infor);
                    alertDlg.setMessage(Html.fromHtml(resultMessage));
                    alertDlg.setPositiveButton(
                            me.calrivik.chat.R.string.confirm,
                            new PurchaseClickListener(
                                    SendTalkTask.this))
                            .setNegativeButton(
                                    me.calrivik.chat.R.string.cancel,
                                    new NotePointCancelListener(
                                            SendTalkTask.this))
                            .show();
                } else {
                    // Any other result shows the plain message with NoteSendErrorListener. This
                    // includes the default 0 when no reply has ever set sendResult.
                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(
                            appContext, AlertDialog.THEME_HOLO_LIGHT);
                    alertDlg.setTitle(me.calrivik.chat.R.string.infor);
                    alertDlg.setMessage(resultMessage);
                    alertDlg.setPositiveButton(
                            me.calrivik.chat.R.string.confirm,
                            new NoteSendErrorListener(
                                    SendTalkTask.this))
                            .show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown before the request using appContext, and kept in progressDialog for
            // onPostExecute to dismiss.
            progressDialog = LoadingDialog.create(appContext, true);
        }


    }

    /**
     * Posts the member's user_sno and user_uuid to talk_delete.php and reports the outcome. Unlike
     * the other tasks, it returns the reply from doInBackground and keeps it in a local variable.
     */
    public class DeleteTalkTask extends AsyncTask {

        public int success;

        @Override
        public Object doInBackground(Object[] params) {
            HashMap<String, String> postUrl = new HashMap<String, String>();

            postUrl.put("user_sno", AppUtil.getPrefString( appContext, "user_sno"));
            postUrl.put("user_uuid", AppUtil.getPrefString( appContext, "user_uuid"));

            postUrl.put("user_device", "A");
            postUrl.put("user_app", "HT1");

            JSONObject response = AppUtil.postJson("https://service.example/chat/talk_delete.php", postUrl);
            if (response != null) {
                try {
                    // success stays 0 when the key is missing, and onPostExecute treats that as a
                    // failure.
                    success = response.getInt("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        public void onPostExecute(Object result) {

            JSONObject response = (JSONObject) result;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
            if (getActivity() == null) {
                return;
            }
            if (response == null) {
                AppUtil.showError(getActivity(),
                        getString(
                                me.calrivik.chat.R.string.internet_nogood));
            } else {
                // Only success 1 counts as deleted. The grid is not reloaded here, so the row
                // stays visible until the next refresh.
                if (success == 1) {
                    AppUtil.showMessage(getActivity(), getResources().getString(
                            me.calrivik.chat.R.string.str_del_ok));
                } else {
                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(
                            appContext, AlertDialog.THEME_HOLO_LIGHT);
                    alertDlg.setTitle(me.calrivik.chat.R.string.infor);
                    alertDlg.setMessage(me.calrivik.chat.R.string.str_error);
                    alertDlg.setPositiveButton(
                            me.calrivik.chat.R.string.confirm,
                            new NoteDeleteErrorListener(
                                    DeleteTalkTask.this))
                            .show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // This dialog is built on getActivity(), while the other tasks use appContext.
            progressDialog = LoadingDialog.create(getActivity(), true);
        }


    }

    /**
     * Fetches the next page of photo talks (photo_only Y) and appends its rows to talkList.
     */
    public class LoadTalksTask extends AsyncTask {


        @Override
        public Object doInBackground(Object[] params) {
            // Incremented before posting. After reloadTalks the first run sends page 1, the next
            // run page 2, and so on.
            pageIndex++;
            HashMap<String, String> postUrl = new HashMap<String, String>();
            postUrl.put("page", Integer.toString(pageIndex));
            postUrl.put("user_sno", AppUtil.getPrefString( appContext, "user_sno"));
            postUrl.put("user_uuid", AppUtil.getPrefString( appContext, "user_uuid"));

            postUrl.put("view_mode", viewMode);
            postUrl.put("keyword", keyword);
            postUrl.put("user_device", "A");
            postUrl.put("user_app", "HT1");
            postUrl.put("photo_only", "Y");


            response = AppUtil.postJson("https://service.example/chat/talk_list.php", postUrl);

            if (response != null) {
                try {
                    int success = response.getInt("success");
                    // Stored as lastPage; onPostExecute stops paging when it is 1.
                    lastPage = response.getInt("pageEnd");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {


            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
            // A detached fragment gets no list update, although the dialog and spinner were
            // already cleared above.
            if (getActivity() == null) {
                return;
            }
            if (response == null) {
                AppUtil.showError(getActivity(),
                        getString(
                                me.calrivik.chat.R.string.internet_nogood));
            } else {

                try {
                    // A missing array or field throws JSONException, which skips the remaining
                    // steps. Rows parsed up to that point stay in talkList without a
                    // notifyDataSetChanged call, and infoLayout is shown.
                    JSONArray list = response.getJSONArray("data_list");
                    // The search_able string is copied into MainActivity.alertMessage.
                    MainActivity.alertMessage = response.getString("search_able");
                    for (int i = 0; i < list.length(); i++) {
                        // Each row becomes one TalkItem. Every field is read as a string,
                        // including distance and age.
                        JSONObject row = (JSONObject) list.get(i);
                        TalkItem item = new TalkItem();
                        row.getString("talk_sno");
                        item.talkMemo = row.getString("talk_memo");
                        item.talkDate = row.getString("talk_udate");
                        item.talkImage = row.getString("talk_image");
                        item.talkThumb = row.getString("talk_thum");
                        item.distance = row.getString("talk_distance");
                        item.userSno = row.getString("user_sno");
                        item.userName = row.getString("user_name");
                        item.userSex = row.getString("user_sex");
                        item.userAge = row.getString("user_age");
                        item.userImage = row.getString("user_image");
                        item.userThumb = row.getString("user_thum");
                        item.userMind = row.getString("user_mind");
                        item.userAsset = row.getString("user_asset");


                        talkList.add(item);
                    }
                    // Hidden after a successful page; the catch below shows it when parsing fails.
                    infoLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();

                    // Cleared only after the page's rows are added and the adapter has been
                    // notified.
                    loading = false;
                    // No more pages: stop paging on scroll
                    if (lastPage == 1)
                        gridView.setOnScrollListener(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    infoLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = LoadingDialog.create(appContext, true);
        }


    }


    /**
     * Binds TalkItem rows to row_talk_thum views, taking each recycled view's ViewHolder back from
     * its tag.
     */
    public class TalkAdapter extends BaseAdapter {

        public Activity activity;
        public List<TalkItem> items;

        public TalkAdapter(Activity activity, List<TalkItem> items) {
            this.activity = activity;
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            // Ids are positions, so they change whenever reloadTalks rebuilds the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final TalkItem item;
            final TalkAdapter.ViewHolder holder;
            // Child views are looked up only when a new row is inflated; a recycled convertView
            // returns its holder through getTag.
            if (convertView == null) {
                LayoutInflater inflater = ( LayoutInflater ) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(me.calrivik.chat.R.layout.row_talk_thum, null);
                holder = new TalkAdapter.ViewHolder();
                holder.dateView = ( TextView ) convertView.findViewById(me.calrivik.chat.R.id.txtWdate);
                holder.ageView = ( TextView ) convertView.findViewById(me.calrivik.chat.R.id.txtAge);
                holder.nameView = ( TextView ) convertView.findViewById(me.calrivik.chat.R.id.txtName);
                holder.fileImage = ( ImageView ) convertView.findViewById(me.calrivik.chat.R.id.imgFile);
                ImageView imgProfile = ( ImageView )convertView.findViewById(me.calrivik.chat.R.id.imgProfile);
                holder.chatButton = ( ImageView ) convertView.findViewById(me.calrivik.chat.R.id.btnChat);
                holder.deleteButton = ( ImageView ) convertView.findViewById(me.calrivik.chat.R.id.btnDel);
                holder.mindView = ( TextView ) convertView.findViewById(me.calrivik.chat.R.id.txtMind);
                convertView.setTag(holder);
            } else {
                holder = ( TalkAdapter.ViewHolder ) convertView.getTag();
            }


            item = items.get(position);
            // Rows with userSex F use the woman color and show userMind. Every other value uses
            // the man text color and shows userAsset.
            if (item.userSex.equals("F")) {
                holder.nameView.setText(Html.fromHtml("<font color='" + getResources().getColor(me.calrivik.chat.R.color.color_woman) + "'>" + item.userName + "</font>"));
                holder.ageView.setText(Html.fromHtml("<font color='" + getResources().getColor(me.calrivik.chat.R.color.color_woman) + "'>" + getResources().getString(
                        me.calrivik.chat.R.string.str_woman) + " " + item.userAge + getResources().getString(
                        me.calrivik.chat.R.string.str_se
                ) + "</font>"));
                AppUtil.setMindText("F", item.userMind, holder.mindView, "#FF7D7D");
            }
            else
            {
                holder.nameView.setText(Html.fromHtml("<font color='" + getResources().getColor(me.calrivik.chat.R.color.color_man_text) + "'>" + item.userName + "</font>"));
                holder.ageView.setText(Html.fromHtml("<font color='" + getResources().getColor(me.calrivik.chat.R.color.color_man_text) + "'>" + getResources().getString(
                        me.calrivik.chat.R.string.str_man) + " " + item.userAge + getResources().getString(
                        me.calrivik.chat.R.string.str_se
                ) + "</font>"));
                AppUtil.setMindText("M", item.userAsset, holder.mindView, "#00A2E8");
            }
            // Date and distance appear on two lines. For example, a distance of 3.5 shows 3.5Km
            // under the date.
            holder.dateView.setText(item.talkDate + "\n" + item.distance + "Km");

            Picasso.with( getActivity() ).load(item.talkThumb).into( holder.fileImage, null);
            // The click handler is cleared when there is no full image, so a recycled view does
            // not keep the previous row's listener.
            if (!item.talkImage.equals("")) {
                holder.fileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent imageIntent = new Intent(appContext, PhotoViewAc.class);
                        imageIntent.putExtra("image_url", item.talkImage);
                        appContext.startActivity(imageIntent);
                    }
                });
            } else {
                holder.fileImage.setOnClickListener(null);
            }

            holder.fileImage.setTag(item);





            // Own talk: show delete button, otherwise the chat button
            if (item.userSno.equals(AppUtil.getPrefString( appContext, "user_sno"))) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.chatButton.setVisibility(View.GONE);
                // Confirming starts DeleteTalkTask; cancelling only closes the dialog.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                        alertDlg.setTitle("삭제 확인");
                        alertDlg.setMessage("토크를 삭제 하시겠습니까?");
                        alertDlg.setPositiveButton(me.calrivik.chat.R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {

                                getActivity();
                                new DeleteTalkTask().execute();

                            }
                        }).setNegativeButton(me.calrivik.chat.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.chatButton.setVisibility(View.VISIBLE);
                // The button background follows the author's sex: F or any other value.
                if (item.userSex.equals("F"))
                {
                    holder.chatButton.setBackgroundResource(me.calrivik.chat.R.drawable.bg_talk_f);
                }
                else {
                    holder.chatButton.setBackgroundResource(me.calrivik.chat.R.drawable.bg_talk_m);
                }

                holder.chatButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final TalkItem item;
                        // Membership is checked again at click time, so a member who joined after
                        // the view was created passes here.
                        if(AppUtil.isJoined( appContext ))
                        {



                            String enterText;
                            // The item comes from the button's tag, which is set below for the
                            // current position. A recycled view therefore acts on the row it shows
                            // now.
                            item = (TalkItem) v.getTag();
                            if (item.userSex.equals("F"))
                            {
                                // Builds the dialog header: name, sex word and age inside a
                                // colored font tag, then passed to TextUtil.appendToString with
                                // the distance and Km.
                                enterText = TextUtil.appendToString(new StringBuilder("<font color='"
                                + getResources().getColor(me.calrivik.chat.R.color.color_woman) + "'>"
                                        + item.userName +" (" + getResources().getString(
                                    me.calrivik.chat.R.string.str_woman)
                            + " " + item.userAge + getResources().getString(
                                    me.calrivik.chat.R.string.str_se
                            ) + ")</font> "), item.distance, "Km");

                            }
                            else
                            {
                                enterText = TextUtil.appendToString(new StringBuilder("<font color='"
                                        + getResources().getColor(me.calrivik.chat.R.color.color_man_text) + "'>"
                                        + item.userName + " (" + getResources().getString(
                                    me.calrivik.chat.R.string.str_man)
                                        + " " + item.userAge + getResources().getString(
                                    me.calrivik.chat.R.string.str_se
                                ) + ")</font> "), item.distance, "Km");
                            }
                            // The author's user number goes into write_dialog's first parameter,
                            // talkSno.
                            write_dialog(item.userSno, item.userName, enterText);
                        }
                        else
                        {
                            AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                            // Non-members are offered ProfileActivity instead of the note dialog.
                            alertDlg.setMessage(me.calrivik.chat.R.string.info_join_go);
                            alertDlg.setPositiveButton(me.calrivik.chat.R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    Intent profileIntent = new Intent(getActivity(
                                    ), ProfileActivity.class);
                                    startActivity(profileIntent);
                                }
                            }).setNegativeButton(me.calrivik.chat.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {

                                }
                            }).show();
                        }
                    }


                });
            }
            // Set on every call, after the branches above, so both buttons carry the item for this
            // position.
            holder.chatButton.setTag(item);
            holder.deleteButton.setTag(item);

            return convertView;
        }

        /**
         * Holds a row's child views so that getView skips the lookups for recycled rows.
         */
        public class ViewHolder {

            public TextView dateView;
            public TextView nameView;
            public TextView ageView;
            public TextView mindView;
            public ImageView fileImage;
            public ImageView chatButton;
            public ImageView deleteButton;

        }
    }

/**
 * Builds and shows the custom_dialog_talk note dialog. It contains the memo as an HTML header, the
 * stored point balance, the last successfully sent text as a prefill, a report icon and two
 * buttons.
 */
public void write_dialog(final String talkSno, final String userName, final String memo) {

        LinearLayout layout = (LinearLayout) View.inflate(
                appContext, me.calrivik.chat.R.layout.custom_dialog_talk, null);

        final EditText edtMessage = (EditText) layout.findViewById(me.calrivik.chat.R.id.edtMessage);

        final TextView tv_content = (TextView) layout.findViewById(me.calrivik.chat.R.id.tv_content);
        final TextView txtPoint = (TextView) layout.findViewById(me.calrivik.chat.R.id.txtPoint);
        final Button btn_ok = (Button) layout.findViewById(me.calrivik.chat.R.id.bt_left);
        final Button btn_cancel = (Button) layout.findViewById(me.calrivik.chat.R.id.bt_right);
        ImageView imgPoli = (ImageView) layout.findViewById(me.calrivik.chat.R.id.imgPoli);


        // ReportClickListener receives this fragment together with talkSno and userName.
        imgPoli.setOnClickListener(new ReportClickListener(TalkThumbFragment.this, talkSno, userName));

        // bt_left is wired to DismissDialogListener. bt_right is wired to SendNoteListener, which
        // receives the text field and talkSno.
        btn_ok.setOnClickListener(new DismissDialogListener(TalkThumbFragment.this));

        btn_cancel.setOnClickListener(new SendNoteListener(
                TalkThumbFragment.this, edtMessage, talkSno));

        tv_content.setText(Html.fromHtml(memo));

        // Groups thousands with no decimals: a stored balance of 1234567 shows as 1,234,567. The
        // int preference is widened to double only for formatting.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        double usePoint = AppUtil.getPrefInt( appContext, "user_point");
        String sendPoint = formatter.format(usePoint);
        // Two bullet lines, info_25 and then info_26 followed by the balance in bold teal. They
        // are passed with info_27 to TextUtil.setHtmlText, which fills txtPoint.
        StringBuilder pointText = TextUtil.newBuilder("* ").append(getResources().getString(me.calrivik.chat.R.string.info_25)).append("<br>* ").append(getResources().getString(me.calrivik.chat.R.string.info_26)).append(" <font color='#12988D'><b>").append(sendPoint).append("</b></font> ");
        TextUtil.setHtmlText(getResources(), me.calrivik.chat.R.string.info_27, pointText, txtPoint );


        SharedPreferences pref = appContext.getSharedPreferences("chat_talk", 0);
        // Empty until a send succeeds, because SendTalkTask only stores the sent text in last_talk
        // on success.
        String lastTalk = pref.getString("last_talk", "");
        edtMessage.setText(lastTalk);

        // Kept in messageDialog so that a successful send can dismiss it; each call replaces the
        // field with a new dialog.
        messageDialog = new Dialog(appContext);
        messageDialog.setCancelable(true);

        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);                 // 제목없애기
        TextUtil.setWindowBackground(0, messageDialog.getWindow());
        messageDialog.setContentView(layout);                                        // 다이얼로그에 layout 뷰 적용
        messageDialog.show();
    }

}
