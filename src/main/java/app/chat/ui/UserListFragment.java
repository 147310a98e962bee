/*
 * Shows a paged, searchable list of users fetched from a server and lets a logged-in user write a
 * message to one of them. loadUsers clears the list, reads the search keyword, attaches a fresh
 * adapter and scroll loader, and starts UserListTask. Each run of that task asks for the next page
 * and appends the parsed users to the list the adapter shows. A row's chat button opens a message
 * dialog whose send path reaches TalkSendTask, which posts the text and reacts to the server's
 * result code. The tasks pass results through fragment fields (response, resultCode, message,
 * userPoint, pageEnd, progressDialog) instead of return values. onCreateView must run before
 * loadUsers, because it sets listView, emptyView and appContext.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.chat.BorderTransformation;
import app.chat.LoadingDialog;
import common.text.TextUtil;
import app.model.TalkItem;
import common.util.AppUtil;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.PhotoViewAc;
import me.calrivik.chat.activity.ProfileActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListFragment extends androidx.fragment.app.Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Replaced on every loadUsers call; it wraps the same list object held in users.
     */
    public UserAdapter adapter;
    /**
     * Static, and set in onCreateView to the hosting activity; the tasks and row listeners use it
     * for preferences, dialogs and starting activities.
     */
    public static Context appContext;
    /**
     * Shared with the adapter: UserListTask appends to this list and then notifies the adapter.
     */
    public List<TalkItem> users;
    /**
     * Read once in loadUsers, so text typed later takes effect only on the next reload.
     */
    public String keyword;
    /**
     * The message dialog opened from a row's chat button; TalkSendTask closes it after a
     * successful send.
     */
    public Dialog talkDialog;
    /**
     * Shown in onPreExecute of either task and dismissed in its onPostExecute.
     */
    public LoadingDialog progressDialog;
    public SwipeRefreshLayout refreshLayout;
    public ListView listView;
    public LinearLayout emptyView;
    /**
     * Both values come from the fragment arguments in onCreate and go into every list request
     * unchanged.
     */
    public String viewMode;
    public String viewOrder;
    /**
     * Reset to 0 by loadUsers and incremented before each request, so the first request asks for
     * page 1, the next for page 2, and so on.
     */
    public int page;
    /**
     * Server flag; 1 marks the last page and removes the scroll loader.
     */
    public int pageEnd;
    /**
     * Cleared after each page is appended to the list.
     */
    public boolean loading;
    /**
     * message, resultCode and userPoint hold the fields of the last send reply. A JSONException
     * leaves the remaining ones at their earlier values.
     */
    public String message;
    public int resultCode;
    public int userPoint;
    /**
     * The last reply of either task; onPostExecute treats null as a network failure and shows a
     * toast.
     */
    public JSONObject response;

    public UserListFragment() {
        super();
        loading = false;
        message = "";
        userPoint = 0;
        response = null;
        viewMode = "";
        viewOrder = "";
    }

    /**
     * Restarts the list from page 1, e.g. after a pull-to-refresh.
     */
    public final void loadUsers()
    {
        page = 0;
        keyword = TextUtil.getText(UserTabsFragment.searchEdit);
        users = new ArrayList<>();
        // A fresh scroll loader is needed because reaching the last page clears the listener.
        adapter = new UserAdapter(getActivity(), users);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ChatScrollLoader(this));
        getActivity();
        // The null argument only picks the constructor; it is ignored.
        new UserListTask(null).execute(new String[0]);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The fragment must be created with an arguments Bundle. Without one, getArguments returns
        // null and these lines throw.
        viewMode = getArguments().getString("view_mode");
        viewOrder = getArguments().getString("view_order");
        AppUtil.isLoggedIn(getActivity()).booleanValue();
    }

    @Override
    public void onResume()
    {
        // marks the base-class call as made
        super.onResume();
    }

    @Override
    public void onPause() {
        // marks the base-class call as made
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        // Inflated with attachToRoot false; the fragment framework attaches the returned view.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_userlist, parent, false);
        // Set before loadUsers, whose task reads preferences through appContext.
        appContext = getActivity();
        LinearLayout dataLayout = view.findViewById(R.id.lay_list);
        emptyView = view.findViewById(R.id.lay_info);
        listView = view.findViewById(R.id.list);
        refreshLayout = view.findViewById(R.id.swipe_container);
        // Pull-to-refresh calls onRefresh on this fragment.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(new int[] { android.R.color.holo_orange_light, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright });
        // The first page is requested as soon as the views exist.
        loadUsers();
        return view;
    }

    @Override
    public void onRefresh()
    {
        // Existing rows are discarded and paging starts over.
        loadUsers();
    }

    /**
     * Posts one message from the signed-in user to another; execute takes the recipient serial and
     * then the text.
     */
    public class TalkSendTask extends AsyncTask
    {
        // The text the user wrote, kept as the next prefill once the send succeeds.
        public String sentText;

        /**
         * The marker argument is ignored.
         */
        public TalkSendTask(ListenerMarker marker)
        {
        }

        @Override
        public Object doInBackground(Object[] argsArray)
        {
            // This cast works only if execute received a real String[]; a plain Object[] would
            // throw ClassCastException.
            String params[] = (String[]) argsArray;
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("from_user_sno", AppUtil.getStringPref(appContext, "user_sno"));
            hashMap.put("user_uuid", AppUtil.getStringPref(appContext, "user_uuid"));
            hashMap.put("to_user_sno", params[0]);
            // Kept in a field so onPostExecute can store it as last_talk after success.
            sentText = params[1];
            hashMap.put("to_message", sentText);
            hashMap.put("user_device", "A");
            hashMap.put("user_app", "HT1");
            // A null reply skips parsing, and onPostExecute reports it as a network problem.
            response = AppUtil.postRequest("https://server.example/chat/talk_2send.php", hashMap);
            if (response != null) {
                try {
                    // Keys are read in order. If user_point is missing, resultCode and message are
                    // already updated but userPoint keeps its previous value.
                    resultCode = response.getInt("success");
                    message = response.getString("message");
                    userPoint = response.getInt("user_point");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The result reaches onPostExecute through fields, not this return value.
            return null;
        }

        @Override
        public void onPostExecute(Object obj)
        {
            // The spinner and refresh indicator are stopped before the detached-fragment check, so
            // they don't stay visible after the fragment leaves its activity.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // Once detached, getString and dialogs would need an activity, so the result is
            // dropped.
            if (getActivity() == null) {
                return;
            }
            if (response == null) {
                AppUtil.showToast(getActivity(), getString(R.string.internet_nogood));
            } else if (resultCode == 2) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                dialog.setTitle(R.string.infor);
                dialog.setMessage(Html.fromHtml(message));
                dialog.setPositiveButton(R.string.confirm, new PointBuyDialogListener2(UserListFragment.this)).setNegativeButton(R.string.cancel, new UserListCancelListener(this)).show();
            } else if (resultCode == 1) {
                SharedPreferences prefs = getActivity().getSharedPreferences("chat_talk", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last_talk", sentText);
                // commit writes synchronously on the UI thread, so the next dialog opened reads
                // the new text.
                editor.commit();
                AppUtil.setIntPref(appContext, "user_point", userPoint);
                if (talkDialog != null) {
                    talkDialog.dismiss();
                }
                AppUtil.showMessage(getActivity(), getResources().getString(R.string.info_mess_ok));
            } else {
                // Any other code shows the server's message as plain text with a confirm button
                // that only closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT);
                dialog.setTitle(R.string.infor);
                dialog.setMessage(message);
                dialog.setPositiveButton(R.string.confirm, null).show();
            }
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the spinner covers the whole network
            // call.
            progressDialog = LoadingDialog.show(appContext, true);
        }
    }

    /**
     * Fetches one page of users for the current mode, order and keyword and appends them to the
     * shared list.
     */
    public class UserListTask extends AsyncTask
    {
        public UserListTask(ListenerMarker marker)
        {
        }

        @Override
        public Object doInBackground(Object[] args)
        {
            // Incremented on the background thread, so the page sent is the one after the last
            // request.
            page++;
            HashMap<String, String> hashMap1 = new HashMap<String, String>();
            hashMap1.put("page", Integer.toString(page));
            hashMap1.put("user_sno", AppUtil.getStringPref(appContext, "user_sno"));
            hashMap1.put("user_uuid", AppUtil.getStringPref(appContext, "user_uuid"));
            hashMap1.put("view_mode", viewMode);
            hashMap1.put("view_order", viewOrder);
            hashMap1.put("keyword", keyword);
            hashMap1.put("user_device", "A");
            hashMap1.put("user_app", "HT1");
            response = AppUtil.postRequest("https://server.example/chat/user_list.php", hashMap1);
            if (response != null) {
                try {
                    response.getInt("success");
                    // If this key is missing, pageEnd keeps its value from the previous page.
                    pageEnd = response.getInt("pageEnd");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object obj)
        {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (getActivity() == null) {
                return;
            }
            if (response == null) {
                AppUtil.showToast(getActivity(), getString(R.string.internet_nogood));
            } else try {
                // Each entry becomes one TalkItem. A missing key in any entry throws, and the
                // entries already added stay in the list.
                JSONArray cmtArray = response.getJSONArray("user_list");
                int index = 0;
                while (index < cmtArray.length()) {
                    JSONObject cmtObject = (JSONObject)cmtArray.get(index);
                    TalkItem ui = new TalkItem();
                    ui.distance = cmtObject.getString("user_distance");
                    ui.sno = cmtObject.getString("user_sno");
                    ui.name = cmtObject.getString("user_name");
                    ui.sex = cmtObject.getString("user_sex");
                    ui.age = cmtObject.getString("user_age");
                    ui.thumbUrl = cmtObject.getString("user_thum");
                    ui.imageUrl = cmtObject.getString("user_image");
                    // user_udate and user_auth are read only to require them; their values are not
                    // kept.
                    cmtObject.getString("user_udate");
                    ui.subject = cmtObject.getString("user_subject");
                    cmtObject.getString("user_auth");
                    ui.mind = cmtObject.getString("user_mind");
                    ui.asset = cmtObject.getString("user_asset");
                    users.add(ui);
                    index++;
                }
                emptyView.setVisibility(View.GONE);
                // The list changes the adapter sees all happen before this single notify.
                adapter.notifyDataSetChanged();
                loading = false;
                // last page reached: stop loading more on scroll
                if (pageEnd == 1) {
                    listView.setOnScrollListener(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure the empty view is shown and loading is left unchanged.
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // The same spinner field as TalkSendTask, so whichever task shows it last is the one
            // dismissed.
            progressDialog = LoadingDialog.show(appContext, true);
        }
    }

    /**
     * Reads the shared users list directly, so getCount reflects appends as soon as the adapter is
     * notified.
     */
    public class UserAdapter extends BaseAdapter
    {
        public Activity activity;
        public List<TalkItem> items;

        public UserAdapter(Activity activity, List<TalkItem> items)
        {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return this.items.size();
        }

        @Override
        public Object getItem(int i)
        {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The row position doubles as the id; rows have no stable ids.
            return (long)i;
        }

        @Override
        @SuppressLint({"SimpleDateFormat", "InflateParams"})
        public View getView(int position, View view, ViewGroup parent)
        {
            ViewHolder holder;
            // A row is inflated only when the ListView has no recycled one. The holder goes in the
            // view's tag, so each recycled row skips the findViewById lookups.
            if (view == null) {
                view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_user, null);
                // The null argument only picks the constructor.
                holder = new ViewHolder(null);
                holder.memoTextView = (TextView) view.findViewById(R.id.txtMemo);
                holder.nameTextView = (TextView) view.findViewById(R.id.txtName);
                holder.profileImage = (ImageView) view.findViewById(R.id.imgProfile);
                holder.chatButton = (ImageView) view.findViewById(R.id.btnChat);
                holder.distanceTextView = (TextView) view.findViewById(R.id.txtDistance);
                holder.mindTextView = (TextView) view.findViewById(R.id.txtMind);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final TalkItem item = items.get(position);
            holder.memoTextView.setText(item.subject);
            holder.nameTextView.setText(item.name);
            // For example a distance of "3.2" is shown as "3.2Km".
            holder.distanceTextView.setText(item.distance + "Km");
            // Only "F" counts as female; any other value, including an empty string, is drawn as
            // male. Both branches replace the plain name set just above with a coloured name, sex
            // label and age.
            if (item.sex.equals("F")) {
                holder.nameTextView.setText(Html.fromHtml(TextUtil.newBuilder("<font color='")
                        .append(getResources().getColor(R.color.color_woman)).append("'>").append(item.name)
                        .append(" (").append(getResources().getString(R.string.str_woman)).append(" ")
                        .append(item.age).append(getResources().getString(R.string.str_se)).append(")</font>")
                        .toString()));
                holder.chatButton.setBackgroundResource(R.drawable.bg_talk_f);
                // Female rows show a level based on mind and male rows one based on asset, both in
                // the same TextView.
                AppUtil.setLevelText("F", item.mind, holder.mindTextView, "#FF7D7D");
            } else {
                holder.nameTextView.setText(Html.fromHtml(TextUtil.newBuilder("<font color='")
                        .append(getResources().getColor(R.color.color_man_text)).append("'>").append(item.name)
                        .append(" (").append(getResources().getString(R.string.str_man)).append(" ")
                        .append(item.age).append(getResources().getString(R.string.str_se)).append(")</font>")
                        .toString()));
                holder.chatButton.setBackgroundResource(R.drawable.bg_talk_m);
                AppUtil.setLevelText("M", item.asset, holder.mindTextView, "#00A2E8");
            }

            // without a thumbnail a default picture for the user's sex is shown
            com.squareup.picasso.RequestCreator request;
            if (!item.thumbUrl.equals("")) {
                request = com.squareup.picasso.Picasso.with(getActivity()).load(item.thumbUrl);
            } else if (item.sex.equals("F")) {
                request = com.squareup.picasso.Picasso.with(getActivity()).load("http://images.example/files/woman4.png");
            } else {
                request = com.squareup.picasso.Picasso.with(getActivity()).load("http://images.example/files/man4.png");
            }
            // The image is scaled to 200×200, centre-cropped to fill it, and then given the grey
            // border.
            request.resize(200, 200);
            request.centerCrop();
            request.transform(new BorderTransformation(1, 0, Color.parseColor("#999999")));
            // No callback is registered, so load failures are not reported.
            request.into(holder.profileImage, null);

            View.OnClickListener imageListener;
            // The full-size viewer opens only when both the thumbnail and the image URL are
            // non-empty. The empty listener is still set so a recycled row drops the previous
            // user's click action.
            if (!item.thumbUrl.equals("") && !item.imageUrl.equals("")) {
                imageListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(appContext, PhotoViewAc.class);
                        intent.putExtra("image_url", item.imageUrl);
                        appContext.startActivity(intent);
                    }
                };
            } else {
                imageListener = new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                };
            }
            holder.profileImage.setOnClickListener(imageListener);

            // A listener is set on every bind, so the click always acts on the row's current item.
            holder.chatButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Signed-in users get the message dialog; everyone else is offered the profile
                    // screen.
                    if (AppUtil.isLoggedIn(appContext)) {
                        StringBuilder builder;
                        Resources resources;
                        int sexLabel;
                        if (item.sex.equals("F")) {
                            builder = TextUtil.newBuilder("<font color='");
                            builder.append(getResources().getColor(R.color.color_woman));
                            builder.append("'>");
                            builder.append(item.name);
                            builder.append(" (");
                            resources = getResources();
                            sexLabel = R.string.str_woman;
                        } else {
                            builder = TextUtil.newBuilder("<font color='");
                            builder.append(getResources().getColor(R.color.color_man_text));
                            builder.append("'>");
                            builder.append(item.name);
                            builder.append(" (");
                            resources = getResources();
                            sexLabel = R.string.str_man;
                        }
                        // The title has the same coloured name, sex label and age as the row,
                        // followed by the distance and "Km".
                        String title = TextUtil.concat(builder.append(resources.getString(sexLabel)).append(" ").append(item.age)
                                .append(getResources().getString(R.string.str_se)).append(")</font> "),
                                item.distance, "Km");
                        UserListFragment fragment = UserListFragment.this;
                        String sno = item.sno;
                        String name = item.name;
                        // A new dialog layout is inflated on each click, so no state carries over
                        // between dialogs.
                        LinearLayout layout = (LinearLayout) View.inflate(appContext, R.layout.custom_dialog_talk, null);
                        EditText messageEdit = (EditText) layout.findViewById(R.id.edtMessage);
                        TextView contentText = (TextView) layout.findViewById(R.id.tv_content);
                        TextView pointText = (TextView) layout.findViewById(R.id.txtPoint);
                        Button leftButton = (Button) layout.findViewById(R.id.bt_left);
                        Button rightButton = (Button) layout.findViewById(R.id.bt_right);
                        ((ImageView) layout.findViewById(R.id.imgPoli))
                                .setOnClickListener(new ReportUserClickListener(fragment, sno, name));
                        // The report icon, close button and send button each get a listener that
                        // holds the fragment, and the report and send ones also hold the target's
                        // serial. The send listener also takes the EditText so it reads the text
                        // when pressed.
                        leftButton.setOnClickListener(new DismissDialogClickListener(fragment));
                        rightButton.setOnClickListener(new SendMessageClickListener(fragment, messageEdit, sno));
                        contentText.setText(Html.fromHtml(title));
                        // The stored balance is grouped by thousands, e.g. 1234567 becomes
                        // "1,234,567", with the separator depending on the default locale.
                        String points = new DecimalFormat("#,###,###").format(AppUtil.getIntPref(appContext, "user_point"));
                        StringBuilder info = TextUtil.newBuilder("* ")
                                .append(fragment.getResources().getString(R.string.info_25)).append("<br>* ")
                                .append(fragment.getResources().getString(R.string.info_26))
                                .append(" <font color='#12988D'><b>").append(points).append("</b></font> ");
                        TextUtil.appendHtml(fragment.getResources(), R.string.info_27, info, pointText);
                        // the last sent message is offered again
                        messageEdit.setText(appContext.getSharedPreferences("chat_talk", 0).getString("last_talk", ""));
                        // Stored on the fragment so TalkSendTask can close it after a successful
                        // send.
                        fragment.talkDialog = new Dialog(appContext);
                        fragment.talkDialog.setCancelable(true);
                        // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before
                        // setContentView, or the framework throws.
                        fragment.talkDialog.requestWindowFeature(1);
                        TextUtil.setWindowBackground(0, fragment.talkDialog.getWindow());
                        fragment.talkDialog.setContentView(layout);
                        fragment.talkDialog.show();
                    } else {
                        // The confirm button opens ProfileActivity; cancel just closes the prompt.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage(R.string.info_join_go);
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                }
            });
            return view;
        }

        /**
         * Holds one row's child views, looked up once when the row is inflated.
         */
        public class ViewHolder
        {
            public TextView memoTextView;
            public TextView nameTextView;
            public TextView distanceTextView;
            public TextView mindTextView;
            public ImageView profileImage;
            public ImageView chatButton;

            /**
             * The marker argument is ignored.
             */
            public ViewHolder(ListenerMarker marker)
            {
            }
        }
    }
}
