/*
 * Drives the chat app's settings screen: notification, sound, vibration, video and asset-view
 * toggles, the enter setting, the app-lock passcode, account withdrawal and block reset. On
 * creation the stored prefs are copied into the Y/N string fields, and refreshToggles paints the
 * checkboxes and dependent layouts from those fields. Each server-backed toggle updates its field
 * in onClick and then starts a ConfigSaveTask, which posts the settings and writes the server's
 * echoed values back into the fields and prefs. Lock changes go through AppLockActivity, and
 * onActivityResult repaints the toggles from the lock prefs.
 */
package me.calrivik.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.text.TextUtil;

import common.util.AppUtil;

import app.ui.listeners.ConfigFinishListener;
import app.ui.listeners.ConfigNoOpListener;
import app.ui.listeners.ConfigCloseListener;
import app.ui.listeners.ConfigBlockResetErrorListener;
import app.lock.LockAwareActivity;
import app.lock.LockManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.lock.AppLockActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens for clicks on every settings checkbox itself; the switch in onClick
 * dispatches on the view id.
 */
public class ConfigActivity extends LockAwareActivity implements View.OnClickListener {

    /**
     * layoutOld and layoutNew are alternatives: on Android O and later the new layout opens the
     * notification-channel settings, and the old one is hidden.
     */
    public LinearLayout layoutOld;
    public LinearLayout layoutNew;
    /**
     * Row for changing the passcode, visible only while a lock passcode is stored.
     */
    public LinearLayout layoutChange;
    public TextView changeText;
    /**
     * Holds the activity itself, assigned in onCreate, so the background tasks and dialog builders
     * can reach an activity context without capturing a view.
     */
    public static Context appContext = null;
    /**
     * Shared by ProfileOutTask and BlockResetTask, which show it in onPreExecute and dismiss it in
     * onPostExecute; onDestroy also dismisses it.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Activity-level field that carries the config-save response from the background thread to
     * onPostExecute; null means the request returned nothing.
     */
    public JSONObject saveResult;

    public CheckBox pinCheck, enterCheck, assetCheck, pushCheck, vibCheck, bellCheck, videoCheck;
    /**
     * Each setting is the string "Y" or "N"; anything but "Y" read from prefs is normalised to "N"
     * in onCreate.
     */
    public String pushSetting, bellSetting, vibSetting, videoSetting, enterSetting, assetSetting;



    // 설정 표시
    public final void refreshToggles() {

        // Copies each Y/N field onto its checkbox. It expects every checkbox and setting field to
        // be set already, which is why onCreate calls it last. On O and later the push value also
        // shows or hides layoutNew, so the VISIBLE set in onCreate is overridden here when push is
        // "N".
        if (this.pushSetting.equals("Y"))
        {
            this.pushCheck.setChecked(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutNew.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            this.pushCheck.setChecked(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutNew.setVisibility(View.GONE);
            }
        }

        if (this.bellSetting.equals("Y"))
        {
            this.bellCheck.setChecked(true);
        }
        else
        {
            this.bellCheck.setChecked(false);
        }

        if (this.vibSetting.equals("Y"))
        {
            this.vibCheck.setChecked(true);
        }
        else
        {
            this.vibCheck.setChecked(false);
        }

        if (this.assetSetting.equals("Y"))
        {
            this.assetCheck.setChecked(true);
        }
        else
        {
            this.assetCheck.setChecked(false);
        }

        if (this.videoSetting.equals("Y"))
        {
            this.videoCheck.setChecked(true);
        }
        else
        {
            this.videoCheck.setChecked(false);
        }

        if (this.enterSetting.equals("Y"))
        {
            this.enterCheck.setChecked(true);
        }
        else
        {
            this.enterCheck.setChecked(false);
        }

        // The pin checkbox is not driven by a field but by whether the lock prefs hold
        // AppLockActivity.KEY. This undoes a checkbox click whose lock screen was cancelled.
        if (LockManager.getInstance().appLock.prefs.contains(AppLockActivity.KEY))
        {
            this.pinCheck.setChecked(true);
            this.layoutChange.setVisibility(View.VISIBLE);
        }
        else
        {
            this.pinCheck.setChecked(false);
            this.layoutChange.setVisibility(View.GONE);
        }
    }

    // 푸시 설정 저장
    public class ConfigSaveTask extends AsyncTask<String, Void, String>
    {

        public void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread. It builds an integrity key from the app's signing certificates,
         * posts the user id, the push, bell, vibration, video and asset-view values and that key
         * to the config-save endpoint, and stores the parsed reply in saveResult. It always
         * returns null; onPostExecute reads saveResult instead.
         */
        public String doInBackground(String... urls) {

            // SHA-256 시그니처키 구하기
            Activity act = ConfigActivity.this;
            // Stays empty when the package lookup fails or no signatures are returned.
            String integrity_key = "";

            try
            {
                String pname = act.getPackageName();
                PackageInfo pinfo = act.getPackageManager().getPackageInfo(pname, PackageManager.GET_SIGNATURES);
                Signature[] signatures = pinfo.signatures;
                // One line per certificate: each 11-character hash is followed by a newline, so
                // two signatures give a 24-character key.
                if (signatures != null) for (Signature signature : signatures) {
                    String sig_hash = ConfigActivity.signatureHash(pname, signature.toCharsString());
                    if (sig_hash != null) integrity_key += String.format("%s", sig_hash) + "\n";
                }

            }
            catch (PackageManager.NameNotFoundException e)
            {
            }

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            TextUtil.putPrefWithValue(appContext, "user_uuid", params, "user_uuid", "user_device", "A");
            params.put("user_app", "HT1");

            // The enter setting is not sent; onClick keeps it in local prefs only.
            params.put("user_push", pushSetting);
            params.put("user_bell", bellSetting);
            params.put("user_vib", vibSetting);
            params.put("user_video", videoSetting);
            params.put("user_asset_view", assetSetting);
            params.put("hash_key", integrity_key);

            // postForm's result may be null, and that case is handled in onPostExecute.
            saveResult = AppUtil.postForm("https://api.messenger.example/chat/config_save.php", params);
            if (saveResult != null) {
                try {

                    saveResult.getInt("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        public void onPostExecute(String params)
        {
            // With no response the fields keep the user's new values but prefs are not written and
            // the toggles are not repainted, so the checkboxes stay as clicked.
            if (saveResult == null) {
                AppUtil.showToast(ConfigActivity.this, getString(R.string.internet_nogood));
            } else {

                try {

                    // The server echoes the stored settings under "user". They replace both the
                    // fields and the prefs, so the screen and the next onCreate show what the
                    // server kept.
                    JSONObject jo = saveResult.getJSONObject("user");

                    pushSetting = jo.getString("user_push");
                    bellSetting = jo.getString("user_bell");
                    vibSetting = jo.getString("user_vib");
                    videoSetting = jo.getString("user_video");
                    assetSetting = jo.getString("user_asset_view");

                    // Example: unchecking bell sets bellSetting to "N". If the reply holds
                    // "user_bell":"N", the pref becomes "N" and the toast confirms the save.
                    AppUtil.setPref(appContext, "user_push", jo.getString("user_push"));
                    AppUtil.setPref(appContext, "user_bell", jo.getString("user_bell"));
                    AppUtil.setPref(appContext, "user_vib", jo.getString("user_vib"));
                    AppUtil.setPref(appContext, "user_video", jo.getString("user_video"));
                    AppUtil.setPref(appContext, "user_asset_view", jo.getString("user_asset_view"));

                    AppUtil.showToast(ConfigActivity.this, getResources().getString(R.string.config_ok));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a JSON error. In that case any fields assigned before the
                // failing key keep the server's values, and the rest keep the clicked values.
                refreshToggles();
            }
        }
    }

    // 회원탈퇴
    public class ProfileOutTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Public handle on the enclosing activity; the dialog listeners below are given the task
         * itself.
         */
        public final ConfigActivity outer = ConfigActivity.this;
        /**
         * success defaults to 0, so a reply whose "success" cannot be read goes down the failure
         * branch in onPostExecute.
         */
        public int success;
        public String message;

        /**
         * The progress dialog is neither indeterminate-cancelable nor cancelable, which blocks the
         * screen until onPostExecute dismisses it.
         */
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ConfigActivity.this, "", getString(R.string.http_ing), false, false);
        }

        @Override
        public JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            TextUtil.putPrefWithValue(appContext, "user_uuid", params, "user_uuid", "user_device", "A");
            params.put("user_app", "HT1");

            JSONObject jo = null;
            String url = "https://api.messenger.example/chat/profile_out.php";

            jo = AppUtil.postForm(url, params);

            if (jo != null) {

                try
                {
                    this.success = jo.getInt("success");
                    this.message = jo.getString("message");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            return jo;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            // The dialog is dismissed first, whatever the outcome.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (result == null) {
                AppUtil.showMessage(ConfigActivity.this, getString(R.string.internet_nogood));
            } else {

                // Only success equal to 1 counts as withdrawn; any other value shows the server's
                // message with a no-op confirm listener.
                if (success == 1)
                {
                    // Local user data is cleared before the dialog appears. The dialog cannot be
                    // cancelled, so the user must press confirm, which runs ConfigFinishListener.
                    AppUtil.clearUserData(appContext);

                    AlertDialog.Builder ad = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm, new ConfigFinishListener(this));

                    ad.show();

                }
                else
                {
                    // This dialog is cancelable, unlike the success one.
                    AlertDialog.Builder ad = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(message)
                            .setPositiveButton(R.string.confirm, new ConfigNoOpListener(this));

                    ad.show();
                }
            }
        }
    }

    /**
     * Same flow as ProfileOutTask against the block-reset endpoint, with different confirm
     * listeners for the success and failure dialogs.
     */
    public class BlockResetTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Public handle on the enclosing activity; ConfigCloseListener and
         * ConfigBlockResetErrorListener receive the task.
         */
        public final ConfigActivity outer = ConfigActivity.this;
        public int success;
        public String message;

        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ConfigActivity.this, "", getString(R.string.http_ing), false, false);
        }

        @Override
        public JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            TextUtil.putPrefWithValue(appContext, "user_uuid", params, "user_uuid", "user_device", "A");
            params.put("user_app", "HT1");

            JSONObject jo = null;
            String url = "https://api.messenger.example/chat/block_reset.php";

            jo = AppUtil.postForm(url, params);

            if (jo != null) {

                try {
                    this.success = jo.getInt("success");
                    this.message = jo.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return jo;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (result == null) {
                AppUtil.showMessage(ConfigActivity.this, getString(R.string.internet_nogood));
            } else {

                // On success the non-cancelable dialog's confirm runs ConfigCloseListener; any
                // other code runs ConfigBlockResetErrorListener from a cancelable dialog.
                if (success == 1) {

                    AlertDialog.Builder ad = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm, new ConfigCloseListener(this));

                    ad.show();

                } else {
                    AlertDialog.Builder ad = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(message)
                            .setPositiveButton(R.string.confirm, new ConfigBlockResetErrorListener(this));

                    ad.show();
                }
            }
        }
    }

    /**
     * By the time this runs the checkbox has already toggled, so isChecked gives the new state.
     * Server-backed settings start a save; the pin toggle opens the lock screen; enter is stored
     * locally.
     */
    @Override
    public void onClick(View v)
    {

        switch (v.getId()) {

            case R.id.togAsset:

                if (this.assetCheck.isChecked()) {
                    this.assetSetting = "Y";
                }
                else
                {
                    this.assetSetting = "N";
                }

                new ConfigSaveTask().execute();
                break;

            case R.id.tog_push:

                Animation animation;

                // Turning push on or off also forces bell and vibration to the same value, both in
                // the fields and on their checkboxes, before the single save.
                if (this.pushCheck.isChecked()) {
                    this.pushSetting = "Y";
                    this.bellSetting = "Y";
                    this.vibSetting = "Y";

                    this.bellCheck.setChecked(true);
                    this.vibCheck.setChecked(true);

                    // On O and later the channel-settings row fades in or out over 500 ms with the
                    // push toggle.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        animation = new AlphaAnimation(0.0f, 1.0f) ;
                        animation.setDuration(500) ;

                        layoutNew.setVisibility(View.VISIBLE) ;
                        layoutNew.setAnimation(animation) ;
                    }
                }
                else
                {
                    this.pushSetting = "N";
                    this.bellSetting = "N";
                    this.vibSetting = "N";

                    this.bellCheck.setChecked(false);
                    this.vibCheck.setChecked(false);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        animation = new AlphaAnimation(1.0f, 0.0f) ;
                        animation.setDuration(500) ;

                        layoutNew.setVisibility(View.GONE) ;
                        layoutNew.setAnimation(animation) ;
                    }
                }

                new ConfigSaveTask().execute();
                break;

            case R.id.tog_bell:

                if (this.bellCheck.isChecked()) {
                    this.bellSetting = "Y";
                }
                else
                {
                    this.bellSetting = "N";
                }

                new ConfigSaveTask().execute();
                break;

            case R.id.tog_vib:

                if (this.vibCheck.isChecked()) {
                    this.vibSetting = "Y";
                }
                else
                {
                    this.vibSetting = "N";
                }

                new ConfigSaveTask().execute();
                break;

            case R.id.tog_video:

                if (this.videoCheck.isChecked()) {
                    this.videoSetting = "Y";
                }
                else
                {
                    this.videoSetting = "N";
                }

                new ConfigSaveTask().execute();
                break;

            // Checking means a new passcode must be registered, request 0. Unchecking means the
            // existing passcode must be entered to remove the lock, request 1.
            case R.id.togPin:

                String p_message;
                int type;

                if (this.pinCheck.isChecked()) {

                    p_message = getString(R.string.app_lock_pass);

                    // 새로운 패스코드 등록
                    type = 0;

                }
                else
                {
                    p_message = getString(R.string.app_lock_free);

                    // 기존의 락을 해제하기 위해 패스코드 입력을 받음
                    type = 1;
                }

                Intent intent = new Intent(this, AppLockActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("message", p_message);
                // The type doubles as the request code, so onActivityResult can tell set, remove
                // and change apart.
                startActivityForResult(intent, type);

                break;

            case R.id.togEnter:

                if (this.enterCheck.isChecked()) {
                    this.enterSetting = "Y";
                }
                else
                {
                    this.enterSetting = "N";
                }

                // Enter is saved only to prefs and never reaches ConfigSaveTask.
                AppUtil.setPref(appContext, "user_enter", this.enterSetting);

                break;
        }
    }

    /**
     * Request codes match the lock types: 0 set, 1 remove, 2 change. Only RESULT_OK shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 2:

                if (resultCode == RESULT_OK) {
                    AppUtil.showToast(ConfigActivity.this, getString(R.string.lock_change));
                }

                break;

            case 0:

                if (resultCode == RESULT_OK) {
                    AppUtil.showToast(ConfigActivity.this, getString(R.string.lock_set));
                }

                break;

            case 1:

                if (resultCode == RESULT_OK) {
                    AppUtil.showToast(ConfigActivity.this, getString(R.string.lock_free));
                }

                break;
        }

        // Repaints unconditionally, so after a cancelled lock screen the pin checkbox and change
        // row follow the stored key again.
        refreshToggles();
    }

    /**
     * Order matters here. The views are looked up and listeners attached first, then the Y/N
     * fields are loaded from prefs, and only then is refreshToggles called, because it
     * dereferences all of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_activity);
        // Must be set before any pref read, dialog or task below uses appContext.
        appContext = this;

        TextView pageTitle;
        LinearLayout layAsset;
        Button btnOpen;

        layAsset = this.findViewById(R.id.layAsset);

        pageTitle = (TextView) this.findViewById(R.id.txt_page_title);
        pageTitle.setText(R.string.str_alarm1);

        RelativeLayout layBack = this.findViewById(R.id.lay_back);
        layBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // The permission button is shown only on Android M and later and opens this app's system
        // details page through a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btnOpen = (Button) this.findViewById(R.id.btnRight);
            btnOpen.setText("권한설정");
            btnOpen.setVisibility(View.VISIBLE);
            btnOpen.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(TextUtil.newBuilder("package:").append(getPackageName()).toString()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            });
        }

        // btnOpen is reused for several buttons. Here it is the app button, which opens the store
        // listing for this package, and it also receives the version text further down.
        btnOpen = (Button) this.findViewById(R.id.btnApp);

        btnOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(TextUtil.newBuilder("market://details?id=").append(getPackageName()).toString()));
                startActivity(intent);
            }
        });

        // The asset row is shown only when the stored sex pref is "M".
        String user_s = AppUtil.getPref(appContext, "user_sex");

        if (user_s.equals("M")) {
            layAsset.setVisibility(View.VISIBLE);
        } else {
            layAsset.setVisibility(View.GONE);
        }

        // 푸시 설정.
        layoutOld = findViewById(R.id.layOLD);
        layoutNew = findViewById(R.id.layNEW);
        // On O and later notification sounds are managed per channel, so the new row replaces the
        // old one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutOld.setVisibility(View.GONE);
            layoutNew.setVisibility(View.VISIBLE);
            layoutNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the settings of a channel that does not exist is avoided. If
                    // "alarm_chat" has not been created yet, a toast asks the user to receive a
                    // push first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            && ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("alarm_chat") != null) {
                        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, appContext.getPackageName())
                                .putExtra(Settings.EXTRA_CHANNEL_ID, "alarm_chat");
                        startActivity(intent);
                    } else {
                        Toast.makeText(ConfigActivity.this, "알림 채널이 아직 생성되지 않았습니다. 푸시 알림을 한번이상 수신하신후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            layoutOld.setVisibility(View.VISIBLE);
            layoutNew.setVisibility(View.GONE);
        }

        // 버전정보
        PackageInfo packageInfo;
        int versionCode;

        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            // Example: with versionCode 57 the app button reads the app_ver string, a space, then
            // "57)". A failed lookup leaves the text as laid out.
            btnOpen.setText(getResources().getString(R.string.app_ver) + " " + Integer.toString(versionCode) + ")");
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Withdrawal asks for confirmation first; only the positive button starts ProfileOutTask.
        btnOpen = (Button) this.findViewById(R.id.btnOut);
        btnOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder ad = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.user_out_ok)
                        .setMessage(R.string.user_out_word)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 회원 탈퇴
                                new ProfileOutTask().execute();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        });

                ad.show();
            }
        });

        btnOpen = (Button) this.findViewById(R.id.btnTerm);
        btnOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, TermsActivity.class);
                startActivity(intent);
            }
        });

        // Block reset is likewise confirmed before BlockResetTask runs.
        btnOpen = (Button) this.findViewById(R.id.btnReset);
        btnOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder ad = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.user_block_reset)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 차단 초기화 실행
                                new BlockResetTask().execute();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        });

                ad.show();
            }
        });

        // 암호 수정
        this.layoutChange = (LinearLayout) this.findViewById(R.id.layChange);

        this.changeText = (TextView) this.findViewById(R.id.txtChange);

        this.changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type and request code 2 ask AppLockActivity for the old passcode before changing
                // it; the result toast is handled in onActivityResult.
                Intent intent = new Intent(appContext, AppLockActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("message", getString(R.string.enter_old_passcode));
                startActivityForResult(intent, 2);
            }
        });

        // Every checkbox routes clicks to this activity's onClick; the ids here are the cases of
        // its switch.
        this.pinCheck = (CheckBox) this.findViewById(R.id.togPin);
        this.pinCheck.setOnClickListener(this);
        this.enterCheck = (CheckBox) this.findViewById(R.id.togEnter);
        this.enterCheck.setOnClickListener(this);
        this.assetCheck = (CheckBox) this.findViewById(R.id.togAsset);
        this.assetCheck.setOnClickListener(this);
        this.pushCheck = (CheckBox) this.findViewById(R.id.tog_push);
        this.pushCheck.setOnClickListener(this);
        this.vibCheck = (CheckBox) this.findViewById(R.id.tog_vib);
        this.vibCheck.setOnClickListener(this);
        this.videoCheck = (CheckBox) this.findViewById(R.id.tog_video);
        this.videoCheck.setOnClickListener(this);
        this.bellCheck = (CheckBox) this.findViewById(R.id.tog_bell);
        this.bellCheck.setOnClickListener(this);

        // Only the exact value "Y" turns a setting on; any other stored value loads as "N".
        if (AppUtil.getPref(appContext, "user_push").equals("Y")) {
            this.pushSetting = "Y";
        }
        else
        {
            this.pushSetting = "N";
        }

        if (AppUtil.getPref(appContext, "user_vib").equals("Y")) {
            this.vibSetting = "Y";
        }
        else
        {
            this.vibSetting = "N";
        }

        if (AppUtil.getPref(appContext, "user_video").equals("Y")) {
            this.videoSetting = "Y";
        }
        else
        {
            this.videoSetting = "N";
        }

        if (AppUtil.getPref(appContext, "user_asset_view").equals("Y")) {
            this.assetSetting = "Y";
        }
        else
        {
            this.assetSetting = "N";
        }

        if (AppUtil.getPref(appContext, "user_bell").equals("Y")) {
            this.bellSetting = "Y";
        }
        else
        {
            this.bellSetting = "N";
        }

        if (AppUtil.getPref(appContext, "user_enter").equals("Y")) {
            this.enterSetting = "Y";
        }
        else
        {
            this.enterSetting = "N";
        }

        // Paints all toggles once the fields are loaded.
        this.refreshToggles();
    }

    @Override
    public void onDestroy() {

        // Dismissing a dialog still attached when the activity is destroyed avoids leaking its
        // window; nulling it stops later use of the stale reference.
        if (progressDialog != null) {

            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDestroy();

    }

    /**
     * Hashes the package name and signature text, joined by a space, with SHA-256. It keeps the
     * first 9 digest bytes and Base64-encodes them with flags 3 (NO_PADDING and NO_WRAP), which
     * gives 12 characters. The first 11 are returned. It returns null if SHA-256 is unavailable.
     */
    public static String signatureHash(String value, String suffix)
    {
        value = value + " " + suffix;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Below KITKAT the digest is not fed, so the result comes from empty input and is the
            // same for every signature.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                digest.update(value.getBytes(StandardCharsets.UTF_8));
            // 9 bytes are 72 bits, which is exactly 12 six-bit Base64 characters with no padding;
            // substring keeps characters 0 to 10.
            value = Base64.encodeToString(Arrays.copyOfRange(digest.digest(), 0, 9), 3).substring(0, 11);
            return value;
        }
        catch (NoSuchAlgorithmException e)
        {
        }

        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared whenever this screen leaves the foreground and set again in
        // onResume, so MainActivity sees true only while settings are showing.
        MainActivity.skipRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.skipRefresh = true;
    }
}
