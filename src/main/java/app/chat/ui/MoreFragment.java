/*
 * Builds the "more" screen of the chat app. onCreate reads the login state once. onCreateView
 * inflates and wires the views and resets the static appContext. onResume starts a profile load,
 * guarded by isLoading, and a timer that keeps requesting a banner until onPause cancels it. Each
 * inner AsyncTask calls AppUtil.requestJson on a background thread and then updates the views on
 * the main thread. Results pass through fragment fields such as profileJson, profileResult, adUrl
 * and progressDialog, which the listener classes in this package also read through a task's owner
 * or through appContext.
 */
package app.chat.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.BlockAc;
import me.calrivik.chat.activity.CashInfo;
import me.calrivik.chat.activity.ChatActivity;
import me.calrivik.chat.activity.ConfigActivity;
import me.calrivik.chat.activity.CustomerCenter;
import me.calrivik.chat.activity.PhoneNumberPre;
import me.calrivik.chat.activity.NoticeActivity;
import me.calrivik.chat.activity.PointBuy3;
import me.calrivik.chat.activity.ProfileActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.BorderTransformation;
import app.chat.LoadingDialog;
import common.text.TextUtil;
import common.util.AppUtil;

/**
 * 더보기 화면
 */
public class MoreFragment extends Fragment implements View.OnClickListener {
    /**
     * Written by ProfileLoadTask on the background thread and read in its onPostExecute; it is
     * null when requestJson returned null.
     */
    public JSONObject profileJson;
    /**
     * Holds the reply's "success" value. Only 1 fills the profile views, and any other value shows
     * the placeholder photo. A reply without a readable "success" leaves the previous value, which
     * is 0 on the first load.
     */
    public int profileResult;
    /**
     * Set in onResume after a profile load starts and cleared in that load's onPostExecute, so a
     * resume while a load is running starts no second one.
     */
    public Boolean isLoading = false;
    /**
     * Fixed in onCreate from AppUtil.isJoined. onClick uses it to gate most menu items, and it is
     * not read again on resume.
     */
    public Boolean loggedIn = false;

    /**
     * Static, so MoreAdClickListener and PhotoViewListener read it directly. It is reassigned from
     * getActivity() each time onCreateView builds the view.
     */
    public static Context appContext;

    /**
     * Created in onResume, then cancelled and set to null in onPause.
     */
    public TimerTask refreshTask;
    /**
     * Non-null only between onResume and onPause. onPause cancels it and sets it to null, so a
     * second onPause finds nothing to cancel.
     */
    public Timer refreshTimer;
    /**
     * adPage is sent as ad_page with every banner request. adUrl holds the link of the last banner
     * shown, and MoreAdClickListener reads it at click time.
     */
    public String adUrl, adPage = "more";
    /**
     * Shared by AttendTask and ProfileLoadTask. Each creates it in onPreExecute and dismisses it
     * in onPostExecute, so the field holds whichever dialog was created last.
     */
    public LoadingDialog progressDialog;
    /**
     * Found in onCreateView and filled later by the tasks' onPostExecute callbacks.
     */
    public ImageView userPhoto, adImage;
    public TextView nameText, ageText, mindText;
    public LinearLayout adLayout;
    /**
     * ProfileLoadTask makes phoneLayout visible when view_gifticon is "Y". All three layouts send
     * taps to onClick.
     */
    public RelativeLayout phoneLayout, youthLayout, singoLayout;

    // 기본 프로필 이미지 표시
    public static void makeProfileDefaultImage(MoreFragment fragment) {
        // Loads a fixed placeholder picture through Picasso into userPhoto, centre-cropped to 200
        // by 200 with the same border transformation ProfileLoadTask puts on real thumbnails.
        RequestCreator request = Picasso.with(fragment.getActivity()).load("http://img.service.example/files/profile_no2.png");
        request.resize(200, 200);
        request.centerCrop();
        request.transform(new BorderTransformation(0, 16, Color.parseColor("#46C97E")));
        request.into(fragment.userPhoto, null);
    }

    /**
     * Routes taps by view id. Notice, guide and youth open without a login check. Attend, center,
     * config, phone and singo run only when loggedIn is true, and otherwise show the join dialog.
     * Any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.lay_notice:
                intent = new Intent(getActivity(), NoticeActivity.class);
                intent.putExtra("bo_table", "notice");
                startActivity(intent);
                break;
            case R.id.lay_guide:
                intent = new Intent(appContext, BlockAc.class);
                startActivity(intent);
                break;
            case R.id.lay_attend:
                if (loggedIn) {
                    getActivity();
                    // The result arrives in AttendTask.onPostExecute, which shows the server's
                    // message or an error dialog.
                    new AttendTask().execute();
                } else {
                    showJoinDialog();
                }
                break;
            case R.id.lay_center:
                if (loggedIn) {
                    // ChatActivity receives a Bundle under "INFO" whose gcm_fuser_sno and
                    // gcm_fuser_name are fixed values; every other gcm_ key is an empty string.
                    Bundle args1 = new Bundle();
                    args1.putString("gcm_fuser_sno", "88");
                    args1.putString("gcm_fuser_name", "고객센터");
                    args1.putString("gcm_fuser_age", "");
                    args1.putString("gcm_fuser_sex", "");
                    args1.putString("gcm_fuser_mind", "");
                    args1.putString("gcm_fuser_asset", "");
                    args1.putString("gcm_fuser_distance", "");
                    args1.putString("gcm_bang_sno", "");

                    intent = new Intent(appContext, ChatActivity.class);
                    intent.putExtra("INFO", args1);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses a ChatActivity already in the task and
                    // finishes the activities above it, instead of stacking another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    showJoinDialog();
                }
                break;
            case R.id.layConfig:
                if (loggedIn) {
                    intent = new Intent(getActivity(), ConfigActivity.class);
                    startActivity(intent);
                } else {
                    showJoinDialog();
                }
                break;
            case R.id.layPhone:
                if (loggedIn) {
                    intent = new Intent(getActivity(), PhoneNumberPre.class);
                    startActivity(intent);
                } else {
                    showJoinDialog();
                }
                break;
            case R.id.layYouth:
                // Opens the fixed web address in whichever app handles ACTION_VIEW for it; this
                // item needs no login.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cyber1388.kr/"));
                startActivity(intent);
                break;
            case R.id.laySingo:
                if (loggedIn) {
                    intent = new Intent(appContext, CustomerCenter.class);
                    intent.putExtra("mode", "S");
                    startActivity(intent);
                } else {
                    showJoinDialog();
                }
                break;
        }
    }

    /**
     * Builds the dialog on the static appContext. Its OK listener is empty, so the button only
     * closes the dialog.
     */
    public final void showJoinDialog() {
        new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor)
                .setMessage(R.string.info_join)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Sends the attendance check for the stored user, then shows either the server's message or a
     * generic error on the main thread. The message and successCode fields carry the parsed reply
     * from doInBackground to onPostExecute.
     */
    public class AttendTask extends AsyncTask<String, String, JSONObject> {
        public String message;
        /**
         * Stays 0 unless the reply's "success" parses, so a reply without that key takes the error
         * branch.
         */
        public int successCode;

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            TextUtil.putPrefAndValue(appContext, "user_uuid", params, "user_uuid", "user_device", "A");
            params.put("user_app", "HT1");

            // Runs on the background thread. A null result means requestJson produced no reply,
            // and onPostExecute reports that as a network problem.
            JSONObject json = AppUtil.requestJson("https://app.service.example/chat/attend_check.php", params);

            if (json != null) {
                try {
                    // If "success" parses but "message" does not, successCode is already set while
                    // message stays null.
                    successCode = json.getInt("success");
                    message = json.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return json;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the static appContext, so the dialog belongs to whichever activity last built
            // this fragment's view.
            progressDialog = LoadingDialog.create(appContext, true);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismissed before any result dialog appears, whatever the reply was.
            if (progressDialog != null) progressDialog.dismiss();

            // Only a null reply shows internet_nogood. Any parsed JSON, even one without
            // "success", goes to the else branch.
            if (json == null) {
                AppUtil.showMessage(getActivity(), getString(R.string.internet_nogood));
            } else {
                // Only success == 1 shows the server text, passed through Html.fromHtml so that
                // markup in it is rendered. Any other value shows str_error. Neither dialog's
                // listener does anything, so OK just closes the dialog.
                if (successCode == 1) {
                    new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor)
                            .setMessage(Html.fromHtml(message))
                            .setPositiveButton(R.string.confirm, new AttendDialogListener(this))
                            .show();
                } else {
                    new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor)
                            .setMessage(R.string.str_error)
                            .setPositiveButton(R.string.confirm, new AttendErrorListener(this))
                            .show();
                }

            }
        }
    }

    /**
     * Runs every 8 seconds from the timer set in onResume. Each non-empty reply replaces the banner
     * image, colour, link and click listener.
     */
    public class AdLoadTask extends AsyncTask<String, String, JSONObject> {
        // 광고 클릭 리스너에서 프래그먼트에 접근하기 위함
        public final MoreFragment owner = MoreFragment.this;

        /**
         * Sends the stored user_sno, user_uuid and user_sex together with adPage, and returns
         * requestJson's result unchanged, null included.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            params.put("user_uuid", AppUtil.getPref(appContext, "user_uuid"));
            params.put("user_sex", AppUtil.getPref(appContext, "user_sex"));
            params.put("ad_page", adPage);
            params.put("user_device", "A");
            params.put("user_app", "HT1");

            return AppUtil.requestJson("https://app.service.example/chat/ad_banner.php", params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A null reply or an empty ad_image leaves the current banner, link and listener
            // untouched.
            if (json != null) {
                String ad_image, ad_backcolor;
                try {
                    ad_image = json.getString("ad_image");
                    if (!ad_image.equals("")) {
                        // adUrl is replaced before the colour is parsed. A bad ad_backcolor
                        // therefore still changes the link that a listener set for an earlier
                        // banner will open.
                        adUrl = json.getString("ad_url");
                        ad_backcolor = json.getString("ad_backcolor");
                        // ad_backcolor must be a string Color.parseColor accepts, such as
                        // "#RRGGBB". An empty or other value throws, and the banner is left as it
                        // was.
                        adLayout.setBackgroundColor(Color.parseColor(ad_backcolor));
                        // Glide loads the image asynchronously, so the try block only covers
                        // starting the load.
                        Glide.with(appContext).load(ad_image).into(adImage);

                        // Each banner that is shown gets a fresh listener, which replaces the
                        // previous one.
                        adLayout.setOnClickListener(new MoreAdClickListener(this));
                    }
                } catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException e) {
                }
            }
        }
    }

    /**
     * Loads the user's profile off the main thread, then fills the name, age, mind text and photo,
     * or shows the placeholder photo or a network message. Its String result is always null, and
     * all data travels through the fragment fields.
     */
    public class ProfileLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            TextUtil.putPrefAndValue(appContext, "user_uuid", params, "user_uuid", "user_device", "A");
            params.put("user_app", "HT1");

            // Writes the shared field directly; onPostExecute reads it after this method returns.
            profileJson = AppUtil.requestJson("https://app.service.example/chat/profile_get.php", params);

            if (profileJson != null) {
                try {
                    profileResult = profileJson.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike AttendTask, this uses getActivity(), the activity attached when the task
            // starts.
            progressDialog = LoadingDialog.create(getActivity(), true);
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (progressDialog != null) progressDialog.dismiss();
            // Cleared in every outcome, so the next resume asks again after a failed request.
            isLoading = false;
            // A fragment that left while the request ran has nothing to fill.
            if (getActivity() == null) return;
            // A null reply shows the network message and leaves every view unchanged.
            if (profileJson == null) {
                AppUtil.showMessage(getActivity(), getString(R.string.internet_nogood));
            } else {
                JSONObject user;
                String user_sex, user_asset, user_mind, user_thum, user_image, view_gifticon;
                String user_age, user_name, new_age = "";
                // Any value other than 1 shows the placeholder photo and leaves the texts as they
                // were.
                if (profileResult == 1) {
                    try {
                        // 유저 정보
                        view_gifticon = profileJson.getString("view_gifticon");
                        user = profileJson.getJSONObject("user");
                        user_sex = user.getString("user_sex");
                        user_age = user.getString("user_age");
                        // The mind background is set for both branches before the branch-specific
                        // text goes in.
                        mindText.setBackgroundResource(R.drawable.bg_mind);
                        // Only "F" takes this branch and shows user_mind. Every other value,
                        // including an empty one, shows user_asset. Each branch uses its own
                        // colour.
                        if (user_sex.equals("F")) {
                            new_age = getString(R.string.str_womansung);
                            user_mind = user.getString("user_mind");
                            AppUtil.showMindText("F", user_mind, mindText, "#FF7D7D");
                        } else {
                            new_age = getString(R.string.str_mansung);
                            user_asset = user.getString("user_asset");
                            AppUtil.showMindText("M", user_asset, mindText, "#00A2E8");
                        }
                        user_name = user.getString("user_name");
                        nameText.setText(user_name);
                        // For user_age "25", the text is the chosen label, a space, then "25"
                        // followed by str_age.
                        ageText.setText(new_age + " " + user_age + getString(R.string.str_age));
                        user_thum = user.getString("user_thum");
                        // An empty thumbnail shows the placeholder, and no viewer listener is set
                        // here.
                        if (user_thum.equals("")) {
                            makeProfileDefaultImage(MoreFragment.this);
                        } else {
                            // Read once here so that the listener holds the full image address,
                            // not the thumbnail.
                            user_image = user.getString("user_image");
                            RequestCreator request = Picasso.with(getActivity()).load(user.getString("user_thum"));
                            request.resize(200, 200);
                            request.centerCrop();
                            request.transform(new BorderTransformation(0, 16, Color.parseColor("#46C97E")));
                            request.into(userPhoto, null);
                            // The viewer is attached only when a full image exists. A thumbnail
                            // with an empty user_image gets no listener from this load.
                            if (!user.getString("user_image").equals("")) {
                                userPhoto.setOnClickListener(new PhotoViewListener(this, user_image));
                            }
                        }

                        // Only "Y" reveals phoneLayout, and nothing in this class hides it again.
                        if (view_gifticon.equals("Y")) {
                            phoneLayout.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A success value other than 1 still counts as a reply, so only the photo
                    // changes.
                    makeProfileDefaultImage(MoreFragment.this);
                }
            }
        }

    }

    /**
     * Inflates the layout, refreshes appContext and the shared title, binds the view fields and
     * wires the clicks. Menu rows use this fragment as their listener, while the profile and cash
     * buttons get their own. The banner views are only found here; AdLoadTask fills them later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // Must come before everything below that reads appContext, such as the getPref call for
        // user_sex.
        appContext = getActivity();

        String strTitle = getString(R.string.menu_profile);
        // MainActivity.titleText is static and shared, so the title is reset each time this view
        // is built.
        MainActivity.titleText.setText(strTitle);

        userPhoto = (ImageView) view.findViewById(R.id.user_photo);
        nameText = (TextView) view.findViewById(R.id.txtName);
        ageText = (TextView) view.findViewById(R.id.txtAge);
        mindText = (TextView) view.findViewById(R.id.txtMind);

        Button btnProfile = (Button) view.findViewById(R.id.btnProfile);
        btnProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout btnNotice = (LinearLayout) view.findViewById(R.id.lay_notice);
        btnNotice.setOnClickListener(this);
        LinearLayout btnGuide = (LinearLayout) view.findViewById(R.id.lay_guide);
        btnGuide.setOnClickListener(this);
        LinearLayout btnAttend = (LinearLayout) view.findViewById(R.id.lay_attend);
        btnAttend.setOnClickListener(this);
        LinearLayout btnCenter = (LinearLayout) view.findViewById(R.id.lay_center);
        btnCenter.setOnClickListener(this);
        LinearLayout layConfig = (LinearLayout) view.findViewById(R.id.layConfig);
        layConfig.setOnClickListener(this);

        phoneLayout = (RelativeLayout) view.findViewById(R.id.layPhone);
        phoneLayout.setOnClickListener(this);
        youthLayout = (RelativeLayout) view.findViewById(R.id.layYouth);
        youthLayout.setOnClickListener(this);
        singoLayout = (RelativeLayout) view.findViewById(R.id.laySingo);
        singoLayout.setOnClickListener(this);

        TextView txtCash = (TextView) view.findViewById(R.id.txtCash);
        LinearLayout btnCash = (LinearLayout) view.findViewById(R.id.layCash);
        // The stored user_sex picks the cash row. "F" shows the order label and opens CashInfo.
        // Any other value shows the charge label and opens PointBuy3 only when AppUtil.checkGoogle
        // passes.
        if (AppUtil.getPref(appContext, "user_sex").equals("F")) {
            txtCash.setText(R.string.title_cash_order);
            txtCash.setTextColor(Color.parseColor("#A349A4"));
            btnCash.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CashInfo.class);
                    startActivity(intent);
                }
            });
        } else {
            txtCash.setText(R.string.title_honey_charge);
            btnCash.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppUtil.checkGoogle(appContext)) {
                        Intent intent = new Intent(getActivity(), PointBuy3.class);
                        startActivity(intent);
                    } else {
                        // When the check fails, an information dialog appears instead, and its OK
                        // only closes it.
                        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor)
                                .setMessage(R.string.info_google)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }

                }
            });
        }

        // onResume starts the banner timer after this method, so these fields are set before any
        // AdLoadTask writes into them.
        adLayout = (LinearLayout) view.findViewById(R.id.layAD);
        adImage = (ImageView) view.findViewById(R.id.imgAD);

        return view;
    }

    /**
     * Stops further banner requests; a task that has already started still finishes and updates
     * the views.
     */
    @Override
    public void onPause() {
        super.onPause();
        // refreshTimer is null after an earlier pause, so this check skips a second cancel.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Starts the profile load unless one is already running, then starts a fresh banner timer.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity();

        // Both this method and onPostExecute run on the main thread, so the load cannot clear
        // isLoading before this method sets it.
        if (!isLoading) {
            new ProfileLoadTask().execute();
            isLoading = true;
        }

        // The TimerTask runs on the timer's own thread and starts a new AdLoadTask on each tick.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                getActivity();
                new AdLoadTask().execute();
            }
        };
        // A new Timer is made on every call. onPause must run before the next call, or the old timer
        // keeps firing.
        refreshTimer = new Timer();
        // First banner request after 1000 ms, then one every 8000 ms until onPause cancels the timer.
        refreshTimer.schedule(refreshTask, 1000, 8000);
    }


    /**
     * Login state is read only here, when the fragment is created, so a later join takes effect
     * only in a new fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loggedIn = AppUtil.isJoined(getActivity()) ? true : false;
    }

    /**
     * Adds nothing beyond the superclass; onPause has already stopped the timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
