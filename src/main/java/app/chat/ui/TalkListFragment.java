/*
 * Shows a paged, searchable list of talk posts in a swipe-to-refresh ListView, and lets the user
 * delete their own posts, open images, follow ad rows and write a message to another poster.
 * reloadList resets the paging state and installs a new list and adapter. LoadTalkTask then posts
 * the page number, search keyword and first_value to the server and appends each returned row to
 * the shared talkItems list. TalkAdapter draws each TalkItem as either an ad row or a talk row,
 * and wires its buttons to DeleteTalkTask or to a message dialog whose send button goes to
 * SendTalkListener. The tasks share progressDialog and swipeRefresh, and the load and send tasks
 * also share the response field. onCreateView must run before reloadList, because it sets
 * appContext, talkList and swipeRefresh.
 */
package app.chat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.TalkItem;
import app.chat.BorderTransformation;
import app.chat.LoadingDialog;

import common.util.AppUtil;
import common.text.TextUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.PhotoViewAc;
import me.calrivik.chat.activity.ProfileActivity;
import me.calrivik.chat.activity.TalkWriteNew;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the refresh listener of swipeRefresh, so a pull-down gesture calls onRefresh and
 * restarts the list from page one.
 */
public class TalkListFragment extends androidx.fragment.app.Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, and set in onCreateView to the hosting activity; the adapter, the tasks and the
     * dialogs all start activities or build views through it.
     */
    public static Context appContext;
    public static Boolean isJoined = Boolean.FALSE;
    public static ViewGroup banLayout;
    public static Boolean banVisible;
    /**
     * Shared by all three tasks: each onPreExecute stores a new loading dialog here, and each
     * onPostExecute dismisses whichever one is stored at that moment.
     */
    public LoadingDialog progressDialog;
    /**
     * Holds the message dialog opened from a chat button, so that a successful send can close it;
     * opening another dialog replaces the reference.
     */
    public Dialog inputDialog;
    public SwipeRefreshLayout swipeRefresh;
    public TalkAdapter adapter;
    /**
     * The same list object that the current adapter wraps, so rows that LoadTalkTask appends show
     * up once the adapter is notified.
     */
    public List<TalkItem> talkItems;
    public ListView talkList;
    /**
     * The first four hold the update fields of the last list response; sendMessage holds the
     * server text of the last send reply.
     */
    public String openApp="", storeUrl="", updateMessage="", updateMode="", sendMessage="";
    /**
     * page counts the requests made since the last reload, and pageEnd is the server's flag, where
     * 1 marks the last page; userPoint and sendResult hold the values from the last send reply.
     */
    public int pageEnd, page, userPoint=0, sendResult;
    public String keyword;
    /**
     * Empty for the first page of a load, then replaced by the first_value each page response
     * returns, and sent back with the next request.
     */
    public String firstValue="";
    public LinearLayout infoLayout;
    /**
     * Written by both LoadTalkTask and SendTalkTask on their background threads, and read in their
     * onPostExecute.
     */
    public JSONObject response=null;
    /**
     * Taken from the fragment arguments in onCreate and sent as view_mode with every page request.
     */
    public String viewMode="";

    /**
     * Cleared after a page has been parsed without error.
     */
    public boolean isLoading=false;


    /**
     * Reads the view mode under the argument key "distance"; getArguments() must return a bundle
     * here, or onCreate fails with a NullPointerException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // view mode comes from the fragment arguments
        viewMode = getArguments().getString("distance");

        try
        {
            getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    // Starts the list again from the first page
    public final void reloadList() {

        // Reset to zero because LoadTalkTask increments page before it sends, so the first request
        // of a load carries page 1.
        page=0;
        // Clearing firstValue sends an empty first_value with the first request; later pages send
        // back the value the server returned.
        firstValue="";
        // The keyword is captured once per reload from TalkFragment's search input, so every later
        // page of the same load uses the same keyword even if the input changes.
        keyword= TextUtil.getText(TalkFragment.searchInput);
        keyword= TextUtil.toText(keyword);

        // The old list and adapter are replaced rather than cleared. Rows from an earlier load
        // vanish at once, and LoadTalkTask appends into the list that this adapter wraps.
        talkItems = new ArrayList<TalkItem>();
        adapter = new TalkAdapter(getActivity(), talkItems);

        talkList.setAdapter(adapter);
        // The scroll listener is set again on every reload because LoadTalkTask removes it once
        // the server reports the last page.
        talkList.setOnScrollListener(new FeedScrollLoader(this));
        talkList.setOnTouchListener(new SlideOnTouchListener(this));

        // Needs appContext, talkList and the search input to exist already, which is why
        // onCreateView calls reloadList last.
        new LoadTalkTask().execute(new String[0]);

    }

    /**
     * Adapter over the fragment's talkItems; it keeps the same list reference rather than a copy,
     * and item ids are simply row positions.
     */
    public class TalkAdapter extends BaseAdapter {

        public List<TalkItem> items;
        public Activity activity;

        public TalkAdapter(Activity activity, List<TalkItem> items) {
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

            View view = convertView;
            ViewHolder holder;

            // A recycled row reuses the ViewHolder stored in its tag. Every branch below must
            // therefore reset visibility, images and click listeners, or the row would keep state
            // from the item it showed before.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_talk, null);

                holder=new ViewHolder();

                holder.memoText= (TextView) view.findViewById(R.id.txtMemo);
                holder.nameText= (TextView) view.findViewById(R.id.txtName);
                holder.dateText= (TextView) view.findViewById(R.id.txtWdate);
                holder.fileImage= (ImageView) view.findViewById(R.id.imgFile);
                holder.profileImage= (ImageView) view.findViewById(R.id.imgProfile);
                holder.chatButton= (ImageView) view.findViewById(R.id.btnChat);
                holder.deleteButton= (ImageView) view.findViewById(R.id.btnDel);

                holder.adLayout= (LinearLayout) view.findViewById(R.id.layAD);
                holder.talkLayout= (LinearLayout) view.findViewById(R.id.layTalk);
                holder.adImage = (ImageView) view.findViewById(R.id.imgAD);
                holder.adTitleText= (TextView) view.findViewById(R.id.txtAdTitle);
                holder.adMemoText= (TextView) view.findViewById(R.id.txtAdMemo);
                holder.mindText= (TextView) view.findViewById(R.id.txtMind);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final TalkItem item = items.get(position);

            // Rows carrying ad data show the ad layout instead of the talk layout
            if (item.adImage.equals("") && item.adTitle.equals("")) {
                // A row counts as an ad if either the ad image or the ad title is non-empty, so a
                // title-only ad still hides the talk layout.
                holder.adLayout.setVisibility(View.GONE);
                holder.talkLayout.setVisibility(View.VISIBLE);
            } else {
                holder.adLayout.setVisibility(View.VISIBLE);
                holder.talkLayout.setVisibility(View.GONE);
                holder.adTitleText.setText(Html.fromHtml(item.adTitle));
                holder.adMemoText.setText(Html.fromHtml(item.adMemo));

                // Without an ad image the view is set to blank_dot before it is hidden, so a
                // recycled row cannot keep an earlier ad's picture.
                if (!item.adImage.equals("")) {
                    holder.adImage.setVisibility(View.VISIBLE);
                    // Picasso loads the ad image in the background, resized to 200 by 200 pixels
                    // and center-cropped into the view.
                    com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(getActivity()).load(item.adImage);
                    request.resize(200, 200);
                    request.centerCrop();
                    request.into(holder.adImage, null);
                } else {
                    holder.adImage.setImageResource(R.drawable.blank_dot);
                    holder.adImage.setVisibility(View.GONE);
                }

                holder.adImage.setTag(item);
                holder.adLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Web and market links open in a viewer, anything else is taken as an activity class name
                        if (item.adUrl.contains("market://") || item.adUrl.contains("http://") || item.adUrl.contains("https://")) {
                            // The test uses contains, not a prefix check, so any adUrl holding one
                            // of these three markers anywhere opens through ACTION_VIEW.
                            Intent view_theme = new Intent("android.intent.action.VIEW", Uri.parse(item.adUrl));
                            appContext.startActivity(view_theme);
                        } else {
                            try {
                                // Any other adUrl must be a fully qualified activity class name;
                                // if the class is missing or the start fails, the exception is
                                // printed and nothing else happens.
                                Class<?> c = Class.forName(item.adUrl);
                                Intent intent = new Intent(appContext, c);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            // The memo is set on every row, including ad rows where the talk layout is hidden.
            holder.memoText.setText(item.memo);

            // Admin rows show only blank spacing in the date field. Other rows show the update
            // date, two spaces, then the distance with Km, joined by TextUtil.appendAndBuild.
            if(item.admin.equals("Y")) {
                holder.dateText.setText("  ");
            } else {
                holder.dateText.setText(TextUtil.appendAndBuild(new StringBuilder().append(item.updateDate).append("  "), item.distance, "Km"));
            }

            if(item.admin.equals("Y") == true) {
                // For admin rows the name is replaced by the admin notice string; the font color
                // is the integer from color_admin inserted as text.
                holder.nameText.setText(Html.fromHtml("<font color='"+getResources().getColor(R.color.color_admin)+"'>"+getResources().getString(R.string.str_admin_notice)+"</font> "));
                holder.talkLayout.setBackgroundColor(Color.parseColor("#FDFFF8"));
            } else {
                // Female rows show the name, woman label, age and str_se suffix in color_woman,
                // with a badge built from item.mind. Other rows use the man label and
                // color_man_text, and build the badge from item.asset instead.
                if (item.sex.equals("F") == true) {
                    holder.nameText.setText(Html.fromHtml(TextUtil.startWith("<font color='")
                            .append(getResources().getColor(R.color.color_woman)).append("'>")
                            .append(item.name).append(" (")
                            .append(getResources().getString(R.string.str_woman)).append(" ")
                            .append(item.age)
                            .append(getResources().getString(R.string.str_se))
                            .append(")</font> ").toString()));

                    AppUtil.setMindBadge("F", item.mind, holder.mindText, "#FF7D7D");
                } else {
                    holder.nameText.setText(Html.fromHtml(TextUtil.startWith("<font color='")
                            .append(getResources().getColor(R.color.color_man_text)).append("'>")
                            .append(item.name).append(" (")
                            .append(getResources().getString(R.string.str_man)).append(" ")
                            .append(item.age)
                            .append(getResources().getString(R.string.str_se))
                            .append(")</font> ").toString()));

                    AppUtil.setMindBadge("M", item.asset, holder.mindText, "#00A2E8");
                }
                // Non-admin rows set the white background explicitly because a recycled row may
                // still carry the admin background.
                holder.talkLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            // A post with a thumbnail loads that image; otherwise a default picture chosen by the
            // poster's sex is loaded. Every path resizes to 200 by 200, center-crops and applies a
            // BorderTransformation with arguments 1, 0 and a grey color.
            if (!item.thumb.equals("")) {
                holder.fileImage.setVisibility(View.VISIBLE);
                if (item.sex.equals("F") == true) {
                    com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(getActivity()).load(item.thumb);
                    request.resize(200, 200);
                    request.centerCrop();
                    request.transform(new BorderTransformation(1, 0, Color.parseColor("#999999")));
                    request.into(holder.fileImage, null);
                } else {
                    com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(getActivity()).load(item.thumb);
                    request.resize(200, 200);
                    request.centerCrop();
                    request.transform(new BorderTransformation(1, 0, Color.parseColor("#999999")));
                    request.into(holder.fileImage, null);
                }
            } else {
                if (item.sex.equals("F") == true) {
                    com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(getActivity()).load("http://img.messenger.example/files/woman4.png");
                    request.resize(200, 200);
                    request.centerCrop();
                    request.transform(new BorderTransformation(1, 0, Color.parseColor("#999999")));
                    request.into(holder.fileImage, null);
                } else {
                    com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(getActivity()).load("http://img.messenger.example/files/man4.png");
                    request.resize(200, 200);
                    request.centerCrop();
                    request.transform(new BorderTransformation(1, 0, Color.parseColor("#999999")));
                    request.into(holder.fileImage, null);
                }
            }
            // A tap on the post picture opens PhotoViewAc with the full image URL only when the
            // post has an image. Otherwise the listener is cleared, so a recycled row does not
            // open an earlier post's image.
            if (!item.image.equals("")) {
                holder.fileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent user_image = new Intent(appContext, PhotoViewAc.class);
                        user_image.putExtra("image_url", item.image);
                        appContext.startActivity(user_image);
                    }
                });
            } else {
                holder.fileImage.setOnClickListener(null);
            }

            holder.fileImage.setTag(item);

            // A row whose poster id equals the stored user_sno belongs to the current user, so it
            // gets the delete button instead of the chat button.
            if(item.userSno.equals(AppUtil.getPrefString(appContext,"user_sno")) == true) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.chatButton.setVisibility(View.GONE);

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting asks for confirmation first; only the positive button starts
                        // DeleteTalkTask, and cancel just closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle(R.string.confirm_del)
                                .setMessage(R.string.talk_del)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        new DeleteTalkTask().execute(new String[0]);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        builder.show();
                    }
                });
            } else {
                // Admin notices offer neither delete nor chat.
                if(item.admin.equals("Y")) {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.chatButton.setVisibility(View.GONE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.chatButton.setVisibility(View.VISIBLE);
                    // The chat button background follows the poster's sex.
                    if (item.sex.equals("F") == true) {
                        holder.chatButton.setBackgroundResource(R.drawable.bg_talk_f);
                    } else {
                        holder.chatButton.setBackgroundResource(R.drawable.bg_talk_m);
                    }

                    holder.chatButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Join status is read again on every tap here, unlike the write
                            // button, which uses the isJoined value captured when the view was
                            // created.
                            if(AppUtil.isJoined(appContext)) {
                                String talkText;

                                // Builds the dialog header: the colored name, sex label and age as
                                // in the row, followed by the distance and Km.
                                if(item.sex.equals("F") == true) {
                                    talkText = TextUtil.appendAndBuild(TextUtil.startWith("<font color='")
                                            .append(getResources().getColor(R.color.color_woman)).append("'>")
                                            .append(item.name).append(" (")
                                            .append(getResources().getString(R.string.str_woman)).append(" ")
                                            .append(item.age)
                                            .append(getResources().getString(R.string.str_se))
                                            .append(")</font> "), item.distance, "Km");
                                } else {
                                    talkText = TextUtil.appendAndBuild(TextUtil.startWith("<font color='")
                                            .append(getResources().getColor(R.color.color_man_text)).append("'>")
                                            .append(item.name).append(" (")
                                            .append(getResources().getString(R.string.str_man)).append(" ")
                                            .append(item.age)
                                            .append(getResources().getString(R.string.str_se))
                                            .append(")</font> "), item.distance, "Km");
                                }

                                // Message dialog for writing to this user
                                LinearLayout dialogLayout = (LinearLayout) View.inflate(appContext, R.layout.custom_dialog_talk, null);
                                EditText messageEdit = (EditText) dialogLayout.findViewById(R.id.edtMessage);
                                TextView contentText = (TextView) dialogLayout.findViewById(R.id.tv_content);
                                TextView pointText = (TextView) dialogLayout.findViewById(R.id.txtPoint);
                                // The report icon, close button and send button each get a
                                // listener object that holds this fragment. The report listener
                                // also gets the poster's id and name, and SendTalkListener gets
                                // the edit field and the poster's id.
                                Button leftButton = (Button) dialogLayout.findViewById(R.id.bt_left);
                                Button rightButton = (Button) dialogLayout.findViewById(R.id.bt_right);
                                ((ImageView) dialogLayout.findViewById(R.id.imgPoli))
                                        .setOnClickListener(new ReportAuthorClickListener(TalkListFragment.this, item.userSno, item.name));
                                leftButton.setOnClickListener(new DialogCloseListener(TalkListFragment.this));
                                rightButton.setOnClickListener(new SendTalkListener(TalkListFragment.this, messageEdit, item.userSno));
                                contentText.setText(Html.fromHtml(talkText));
                                // The stored point balance is formatted with grouping commas, so
                                // 1234567 is shown as 1,234,567.
                                String point = new DecimalFormat("#,###,###").format(AppUtil.getPrefInt(appContext, "user_point"));
                                // The two info lines and the balance in a bold colored tag are
                                // gathered as HTML, then passed with info_27 and pointText to
                                // TextUtil.appendHtmlText.
                                StringBuilder pointInfo = TextUtil.startWith("* ")
                                        .append(getResources().getString(R.string.info_25)).append("<br>* ")
                                        .append(getResources().getString(R.string.info_26))
                                        .append(" <font color='#12988D'><b>").append(point).append("</b></font> ");
                                TextUtil.appendHtmlText(getResources(), R.string.info_27, pointInfo, pointText);
                                // The edit field is prefilled with last_talk from the chat_talk
                                // preferences, which SendTalkTask overwrites after each successful
                                // send.
                                messageEdit.setText(appContext.getSharedPreferences("chat_talk", 0).getString("last_talk", ""));
                                // The dialog is kept in inputDialog so that SendTalkTask can
                                // dismiss it after a successful send.
                                inputDialog = new Dialog(appContext);
                                inputDialog.setCancelable(true);
                                inputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                TextUtil.setWindowColor(0, inputDialog.getWindow());
                                inputDialog.setContentView(dialogLayout);
                                inputDialog.show();
                            } else {
                                // Users who have not joined are offered ProfileActivity instead of
                                // the message dialog; cancel only closes the prompt.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                                builder.setMessage(R.string.info_join_go)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent login_ac = new Intent(getActivity(), ProfileActivity.class);
                                                startActivity(login_ac);
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                                builder.show();
                            }
                        }
                    });
                }
            }

            // The buttons and images carry the bound TalkItem as their tag, refreshed on every
            // bind.
            holder.chatButton.setTag(item);
            holder.deleteButton.setTag(item);

            // The profile thumbnail is 100 by 100 and center-cropped, with a BorderTransformation
            // whose second argument is 16 rather than the 0 used for post pictures. Without a
            // thumbnail the view is blanked and hidden.
            if (!item.userThumb.equals("")) {
                holder.profileImage.setVisibility(View.VISIBLE);
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(getActivity()).load(item.userThumb);
                request.resize(100, 100);
                request.centerCrop();
                request.transform(new BorderTransformation(1, 16, Color.parseColor("#999999")));
                request.into(holder.profileImage, null);
            } else {
                holder.profileImage.setImageResource(R.drawable.blank_dot);
                holder.profileImage.setVisibility(View.GONE);
            }
            // As with the post picture, the listener is cleared when there is no full profile
            // image, so a recycled row cannot open an earlier user's photo.
            if (!item.userImage.equals("")) {
                holder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent user_image = new Intent(appContext, PhotoViewAc.class);
                        user_image.putExtra("image_url", item.userImage);
                        appContext.startActivity(user_image);
                    }
                });
            } else {
                holder.profileImage.setOnClickListener(null);
            }

            holder.profileImage.setTag(item);

            return view;
        }

        /**
         * Caches a row's views so that findViewById runs only when a row is first inflated.
         */
        public class ViewHolder{
            public TextView memoText;
            public TextView nameText;
            public TextView dateText;
            public ImageView fileImage;
            public ImageView profileImage;
            public ImageView chatButton;
            public ImageView deleteButton;

            public LinearLayout adLayout;
            public ImageView adImage;
            public TextView adTitleText;
            public TextView adMemoText;
            public TextView mindText;
            public LinearLayout talkLayout;
        }
    }

    /**
     * Posts the stored user_sno, the device values added by TextUtil.putStoredValue and a fixed
     * app code to the delete endpoint, then reloads the list on success. success belongs to each
     * new task, so it stays 0 when the reply lacks the key, and the error dialog is shown.
     */
    public class DeleteTalkTask extends AsyncTask {

        public int success;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Stores the loading dialog in the shared progressDialog, replacing any reference an
            // earlier task left there.
            progressDialog = LoadingDialog.showDialog(getActivity(), true);
        }

        @Override
        public Object doInBackground(Object[] params) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_sno", AppUtil.getPrefString(appContext, "user_sno"));
            TextUtil.putStoredValue(appContext, "user_uuid", hashMap, "user_uuid", "user_device", "A");
            hashMap.put("user_app", "HT1");
            // Runs on the background thread. A null reply is returned as is, so onPostExecute can
            // show the connection error instead of the server error.
            JSONObject data = AppUtil.postForJson("https://app.messenger.example/chat/talk_delete.php", hashMap);

            if(data != null) {
                try {
                    success = data.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return data;
        }

        @Override
        public void onPostExecute(Object s) {

            JSONObject data = (JSONObject) s;

            // The dialog is dismissed and the refresh spinner stopped before the activity check,
            // so both happen even if the fragment has been detached.
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            if(swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            // getActivity() is null once the fragment is detached; then no message is shown.
            if(getActivity()!=null){
                if(data == null) {
                    AppUtil.showError(getActivity(), getString(R.string.internet_nogood));
                }  else  {
                    if(success == 1) {
                        AppUtil.showNotice(getActivity(), getResources().getString(R.string.str_del_ok));
                        // A successful delete reloads from page one, so the removed post is absent
                        // from the new list.
                        reloadList();
                    } else {
                        new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle(R.string.infor)
                                .setMessage(R.string.str_error)
                                .setPositiveButton(R.string.confirm, null)
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Sends a message to another user. params[0] is the target user id and params[1] the text,
     * both cast to String, so the caller must pass them in that order.
     */
    public class SendTalkTask extends AsyncTask {
        // The text the user wrote, kept as the next prefill once the send succeeds.
        public String memo;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = LoadingDialog.showDialog(appContext, true);
        }

        @Override
        public Object doInBackground(Object[] params) {

            String userSno = (String) params[0];
            memo = (String) params[1];

            HashMap<String, String> hashMap = new HashMap<>();
            // The sender is identified by the stored user_sno and user_uuid; the device and app
            // codes are fixed values.
            hashMap.put("from_user_sno", AppUtil.getPrefString(appContext, "user_sno"));
            hashMap.put("user_uuid", AppUtil.getPrefString(appContext, "user_uuid"));
            hashMap.put("to_user_sno", userSno);
            hashMap.put("to_message", memo);
            hashMap.put("user_device", "A");
            hashMap.put("user_app", "HT1");
            // The reply goes into the fragment's response field, the same field LoadTalkTask
            // writes.
            response = AppUtil.postForJson("https://app.messenger.example/chat/talk_2send.php", hashMap);

            if(response != null) {
                try {
                    // sendResult, sendMessage and userPoint are fragment fields. If a key is
                    // missing, the JSONException stops parsing, and the fields not yet reached
                    // keep the values from an earlier reply.
                    sendResult = response.getInt("success");
                    sendMessage = response.getString("message");
                    userPoint = response.getInt("user_point");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Object s) {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            if(swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            if(getActivity()!=null){
                if(response == null) {
                    AppUtil.showError(getActivity(), getString(R.string.internet_nogood));
                } else {
                    // Result 2 shows the server's HTML message, with PointBuyDialogListener2 on
                    // confirm and TalkListCancelListener on cancel.
                    if(sendResult == 2) {
                        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle(R.string.infor)
                                .setMessage(Html.fromHtml(sendMessage))
                                .setPositiveButton(R.string.confirm, new PointBuyDialogListener2(TalkListFragment.this))
                                .setNegativeButton(R.string.cancel, new TalkListCancelListener(this))
                                .show();
                    } else if(sendResult == 1) {
                        // On result 1, the sent text is saved as last_talk for the next prefill,
                        // the point balance from the reply replaces the stored user_point, and the
                        // input dialog closes.
                        SharedPreferences profile = getActivity().getSharedPreferences("chat_talk", 0);
                        SharedPreferences.Editor editor = profile.edit();
                        editor.putString("last_talk", memo);
                        editor.commit();

                        AppUtil.putPrefInt(appContext, "user_point", userPoint);

                        if(inputDialog != null) {
                            inputDialog.dismiss();
                        }
                        AppUtil.showNotice(getActivity(), getResources().getString(R.string.info_mess_ok));

                    } else {
                        // Any other result shows the server message as plain text in a simple
                        // notice.
                        new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle(R.string.infor)
                                .setMessage(sendMessage)
                                .setPositiveButton(R.string.confirm, null)
                                .show();
                    }
                }
            }
        }
    }


    /**
     * Fetches one page and appends its rows to talkItems; owner lets code that holds this task
     * reach the enclosing fragment.
     */
    public class LoadTalkTask extends AsyncTask {
        public final TalkListFragment owner = TalkListFragment.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = LoadingDialog.showDialog(appContext, true);
        }

        @Override
        public Object doInBackground(Object[] params) {

            // page is incremented on the background thread before the request. Because reloadList
            // resets it to 0, the first request is page 1, and each later run asks for the next
            // page.
            page++;

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("page", Integer.toString(page));
            hashMap.put("user_sno", AppUtil.getPrefString(appContext, "user_sno"));
            hashMap.put("user_uuid", AppUtil.getPrefString(appContext, "user_uuid"));
            hashMap.put("view_mode", viewMode);
            hashMap.put("keyword", keyword);
            // dev_0126 and the device and app codes are fixed values sent with every page request.
            hashMap.put("dev_0126", "Y");
            hashMap.put("first_value", firstValue);
            hashMap.put("user_device", "A");
            hashMap.put("user_app", "HT1");
            response = AppUtil.postForJson("https://app.messenger.example/chat/talk_list.php", hashMap);

            if(response != null) {

                try {
                    response.getInt("success");
                    // A missing key stops parsing here, and pageEnd keeps its previous value.
                    pageEnd = response.getInt("pageEnd");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Object s) {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            if(swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            if(getActivity()!=null){
                if(response == null) {
                    AppUtil.showError(getActivity(), getString(R.string.internet_nogood));
                    return;
                }  else  {
                    try {
                        // If data_list or any key read below is missing, the JSONException jumps
                        // to the catch, which shows infoLayout. Rows already added by the loop
                        // stay in talkItems, but the adapter is not notified.
                        JSONArray jsonArray = response.getJSONArray("data_list");

                        // This first_value is sent back with the next page request until
                        // reloadList clears it.
                        firstValue = response.getString("first_value");
                        // The search_able text is stored in the static MainActivity.alertMessage.
                        MainActivity.alertMessage = response.getString("search_able");
                        response.getInt("recent_version_code");
                        openApp=response.getString("openApp");
                        storeUrl=response.getString("storeUrl");
                        updateMessage=response.getString("updateMess");
                        updateMode=response.getString("updateMode");

                        // Each entry becomes one TalkItem. getString is used for every field, so a
                        // missing key ends the whole loop rather than skipping one row.
                        for(int i = 0; i < jsonArray.length() ; i++) {
                            JSONObject talkData = (JSONObject) jsonArray.get(i);
                            TalkItem talkItem = new TalkItem();

                            talkData.getString("talk_sno");
                            talkItem.memo = talkData.getString("talk_memo");
                            talkItem.updateDate = talkData.getString("talk_udate");
                            talkItem.image = talkData.getString("talk_image");
                            talkItem.thumb = talkData.getString("talk_thum");
                            talkItem.distance = talkData.getString("talk_distance");
                            talkItem.userSno = talkData.getString("user_sno");
                            talkItem.name = talkData.getString("user_name");
                            talkItem.sex = talkData.getString("user_sex");
                            talkItem.age = talkData.getString("user_age");
                            talkItem.userImage = talkData.getString("user_image");
                            talkItem.userThumb = talkData.getString("user_thum");

                            talkItem.admin = talkData.getString("user_admin");

                            talkItem.adImage = talkData.getString("ad_img");
                            talkItem.adTitle = talkData.getString("ad_title");
                            talkItem.adMemo = talkData.getString("ad_memo");
                            talkItem.adUrl = talkData.getString("ad_url");

                            talkData.getString("user_auth");
                            talkItem.mind = talkData.getString("user_mind");
                            talkItem.asset = talkData.getString("user_asset");

                            talkItems.add(talkItem);
                        }

                        // A successful parse hides infoLayout, which the catch shows, and notifies
                        // the adapter so the appended rows are drawn.
                        infoLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();

                        // The flag is cleared only on this path; an error reply or a parse failure
                        // leaves it as it was.
                        isLoading = false;

                        // Last page reached: stop loading more on scroll
                        if (pageEnd == 1) {
                            talkList.setOnScrollListener(null);
                        }

                        // Only updateMode "F" shows the update dialog; any other value shows
                        // nothing.
                        boolean updateView = false;

                        if(updateMode.equals("F")) {
                            updateView = true;
                        }

                        if(updateView) {
                            // The update dialog shows updateMessage as HTML; its buttons go to
                            // UpdateConfirmListener and UpdateCancelListener, both built from this
                            // task.
                            AlertDialog.Builder builder = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT);
                            builder.setTitle(R.string.info_update_title)
                                    .setMessage(Html.fromHtml(updateMessage))
                                    .setPositiveButton(R.string.confirm, new UpdateConfirmListener(this))
                                    .setNegativeButton(R.string.cancel, new UpdateCancelListener(this));
                            builder.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        infoLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_talklist, container, false);

        // appContext is static and points at the hosting activity; it must be set before
        // reloadList, because the adapter and tasks use it.
        appContext = getActivity();

        // Join status is captured once here for the write button below, and stays the same until
        // the view is created again.
        isJoined = AppUtil.isJoined(getActivity());

        banLayout = (ViewGroup) view.findViewById(R.id.layBan);


            banVisible = true;

        LinearLayout layList = (LinearLayout) view.findViewById(R.id.lay_list);
        infoLayout = (LinearLayout) view.findViewById(R.id.lay_info);

        talkList = ((ListView) view.findViewById(R.id.list));

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        // The refresh spinner cycles through these four colors.
        swipeRefresh.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright);

        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        ImageView btnWrite = (ImageView) view.findViewById(R.id.btnWrite);
        btnWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joined users open TalkWriteNew with an empty bbs extra; others get a notice
                // whose confirm button only closes it.
                if(isJoined) {
                    Intent writeTalk = new Intent(appContext, TalkWriteNew.class);
                    writeTalk.putExtra("bbs", "");
                    appContext.startActivity(writeTalk);
                } else {

                    new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(R.string.info_join)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                }
            }
        });

        // Starts the first page only after talkList, swipeRefresh and infoLayout are bound,
        // because LoadTalkTask touches all three when it finishes.
        reloadList();

        return view;
    }

    /**
     * Pull-to-refresh restarts from page one; the spinner stops in LoadTalkTask's onPostExecute.
     */
    @Override
    public void onRefresh() {
        reloadList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
