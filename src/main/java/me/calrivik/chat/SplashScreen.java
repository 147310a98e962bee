/*
 * Starts the app by reading push extras from the launching intent, checking Google Play services,
 * and then running a background task that posts device, version, installer and stored user data to
 * the server. The task writes the reply into this activity's fields. onPostExecute then uses those
 * fields to save the user record and collect event serial numbers, and to choose between an error
 * dialog, an update dialog or navigateNext. navigateNext picks the next screen from a stored
 * permission flag, a profile check and the server's auth_age value, and it forwards the push
 * extras and event list only to MainActivity. packageInfo is set before the task starts because
 * both the request and the update check read it.
 */
package me.calrivik.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import common.text.TextUtil;

import com.google.android.gms.common.GooglePlayServicesUtilLight;
import common.util.AppUtil;

import app.ui.SplashExitListener;
import app.ui.SplashContinueListener;
import app.ui.SplashMarketListener;
import app.ui.chat.DeviceIdProvider;

import java.util.ArrayList;
import java.util.HashMap;

import me.calrivik.chat.activity.CheckSMS;
import me.calrivik.chat.activity.Permission6;
import me.calrivik.chat.activity.ProfileActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    /**
     * Static reference set in onCreate; the task and navigateNext read preferences and build
     * dialogs through it, so it points at the most recently created instance.
     */
    public static Context currentContext;


    /**
     * Filled by doInBackground from the server reply; an updateMode of "F" forces the update
     * dialog, and updateMessage is shown as HTML in it.
     */
    public String openApp = "";
    public String storeUrl = "";
    public String updateMessage = "";
    public String updateMode = "";

    /**
     * Null when the post returned nothing, in which case onPostExecute shows a network alert and
     * stops.
     */
    public JSONObject serverResponse;
    public String serverMessage;
    /**
     * A value of 0 means the server refused the launch, and the dialog then shows serverMessage
     * with a single button handled by SplashExitListener.
     */
    public int successCode;
    /**
     * Stays null if the package lookup fails; the version is then sent as 0 and only updateMode
     * "F" can bring up the update dialog.
     */
    public PackageInfo packageInfo = null;
    /**
     * In navigateNext, "Y" sends a user who has a profile to MainActivity, and any other value
     * sends them to CheckSMS.
     */
    public String authAge = "";

    /**
     * If this is greater than the installed versionCode, the update dialog is offered; for
     * example, 42 against 40 offers it, and 40 against 40 goes straight on.
     */
    public int recentVersionCode;

    /**
     * Holds the "sno" of each entry in the reply's "event" array and is passed to MainActivity
     * under the "event" extra.
     */
    public ArrayList<String> eventSnos;

    /**
     * Read from the gcmGubun, gcmMessage and gcmSno extras and forwarded unchanged to
     * MainActivity.
     */
    public String pushType;
    public String pushMessage;
    public String pushSno;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // setStatusBarColor exists only from Lollipop on, and the color shows only with the
        // system-bar-backgrounds flag set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#f5cf17"));
        }
        currentContext = this;

        eventSnos = new ArrayList<>();

        /* 푸시 */
        Intent osIntent = getIntent();
        Bundle pushNotiData = osIntent.getBundleExtra("INFO");

        pushType = osIntent.getStringExtra("gcmGubun");
        pushMessage = osIntent.getStringExtra("gcmMessage");
        pushSno = osIntent.getStringExtra("gcmSno");

        // Each extra is null when the app is launched without a push, so empty strings are used in
        // its place.
        if (pushType == null) pushType = "";
        if (pushMessage == null) pushMessage = "";
        if (pushSno == null) pushSno = "";
        /* 푸시 */

        /* 구글 알림 설정 */
        int resultCode = GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(this, 12451000);
        // A nonzero result either shows a warning toast and goes on, or, when the user cannot
        // resolve it, also finishes the screen without starting the splash task.
        if (resultCode != 0) {
            if (GooglePlayServicesUtilLight.isUserRecoverableError(resultCode)) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.info_google_alarm, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.info_push, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
                return;
            }
        }
        /* 구글 알림 설정 */

        try {
            // On failure packageInfo stays null, and doInBackground sends user_ver as 0.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only when the Play services check did not finish the screen.
        SplashTask task = new SplashTask();
        task.execute();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public class SplashTask extends AsyncTask<String, Integer, String> {
        public final SplashScreen screen = SplashScreen.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... url) {
            // The registration id saved under "regId"; an empty string is sent if none is stored
            // yet.
            SharedPreferences objShared = currentContext.getSharedPreferences("ah_firebase",MODE_PRIVATE);
            String gcmId = objShared.getString("regId","");
            String marketInfo = "";
            PackageManager packageManager = currentContext.getPackageManager();
            String packageName = getPackageName();
            // Null when no installer is recorded, so it is replaced with an empty string before
            // going into the map.
            String installer = packageManager.getInstallerPackageName(packageName);

            if ( installer == null )
                installer = "";

            int versionCode = 0;
            try {
                marketInfo = Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.PRODUCT + "|" + Build.MODEL + Build.DEVICE + "|" + Build.VERSION.RELEASE;
                if ( packageInfo != null )
                    versionCode = packageInfo.versionCode;
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            HashMap<String, String> postParam = new HashMap<>();
            postParam.put("gcm_id", gcmId);

            // The new instance is discarded, and the id is read from the static
            // DeviceIdProvider.deviceId on the next line.
            new DeviceIdProvider(currentContext);
            String android_id = DeviceIdProvider.deviceId.toString();

            postParam.put("android_id", android_id);
            postParam.put("user_model", marketInfo);
            postParam.put("user_ver", Integer.toString(versionCode));
            postParam.put("user_market", installer);
            postParam.put("user_device", "A");

            // Called before the post so that anything it adds to postParam is sent with the
            // request.
            TextUtil.putUserParams(currentContext, "user_sno", postParam, "user_sno", "user_app", "HT1");
            // A blocking network call, allowed here because doInBackground runs off the main
            // thread; the reply is handled in onPostExecute.
            serverResponse = AppUtil.postJson( "https://app.chatservice.example/chat/" + "splash.php", postParam);

            if ( serverResponse != null ) {
                // Keys are read in order, so a missing key stops parsing and leaves every later
                // field at its default or earlier value.
                try {
                    successCode         = serverResponse.getInt("success");
                    serverMessage       = serverResponse.getString("message");
                    authAge         = serverResponse.getString("auth_age");
                    recentVersionCode   = serverResponse.getInt("recent_version_code");
                    openApp = serverResponse.getString("openApp");
                    storeUrl = serverResponse.getString("storeUrl");
                    updateMessage = serverResponse.getString("updateMess");
                    updateMode = serverResponse.getString("updateMode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The return value is unused; onPostExecute works from the fields set above.
            return null;
        }

        @Override
        public void onPostExecute(String result) {

            // The screen stays on the splash layout behind the alert and does not navigate.
            if ( serverResponse == null ) {
                AppUtil.showAlert(SplashScreen.this, getString(R.string.internet_nogood));
                return;
            }
            if ( successCode == 0 ) {
                // The dialog is not cancelable, so the back key cannot dismiss it; only the
                // confirm button closes it.
                AlertDialog.Builder dialog = new AlertDialog.Builder(currentContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle( R.string.infor )
                        .setMessage( serverMessage )
                        .setCancelable(false)
                        .setPositiveButton( R.string.confirm, new SplashExitListener(this));
                dialog.show();
            } else {

                try {
                    // authAge is saved first, so a missing key in "user" skips the remaining puts
                    // but keeps this value.
                    AppUtil.putString(currentContext,"user_auth_age",authAge);

                    JSONObject userJSONObject = serverResponse.getJSONObject("user");
                    AppUtil.putString(currentContext,"user_sno",userJSONObject.getString("user_sno"));
                    AppUtil.putString(currentContext,"user_uuid",userJSONObject.getString("user_uuid"));
                    AppUtil.putString(currentContext,"user_name",userJSONObject.getString("user_name"));
                    AppUtil.putString(currentContext,"user_age",userJSONObject.getString("user_age"));
                    AppUtil.putString(currentContext,"user_sex", userJSONObject.getString("user_sex"));
                    AppUtil.putString(currentContext,"user_subject",userJSONObject.getString("user_subject"));
                    AppUtil.putString(currentContext,"user_push",userJSONObject.getString("user_push"));
                    AppUtil.putString(currentContext,"user_bell",userJSONObject.getString("user_bell"));
                    AppUtil.putString(currentContext,"user_vib",userJSONObject.getString("user_vib"));
                    AppUtil.putString(currentContext,"user_video",userJSONObject.getString("user_video"));
                    AppUtil.putString(currentContext,"user_asset_view", userJSONObject.getString("user_asset_view") );
                    AppUtil.putInt(currentContext,"user_point",userJSONObject.getInt("user_point"));
                    AppUtil.putString(currentContext,"user_auth",userJSONObject.getString("user_auth"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Without an "event" key, eventSnos stays empty; a malformed entry ends the
                    // loop and keeps the serial numbers gathered before it.
                    JSONArray eventJSONArray = serverResponse.getJSONArray("event");
                    for (int i = 0 ; i < eventJSONArray.length(); i++ ) {
                        JSONObject eventObject = eventJSONArray.getJSONObject(i);
                        eventSnos.add(eventObject.getString("sno"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Boolean updateFlag = false;

                // A forced mode wins outright; otherwise the versions are compared, and with no
                // packageInfo no update is offered.
                if(updateMode.equals("F"))
                    updateFlag = true;
                else if (packageInfo != null) {
                    if ( recentVersionCode > packageInfo.versionCode )
                        updateFlag = true;
                }

                if ( !updateFlag )
                    navigateNext(SplashScreen.this);
                else {

                    // Unlike the error dialog, this one can be cancelled; confirm goes to
                    // SplashMarketListener and cancel to SplashContinueListener.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(currentContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle( R.string.info_update_title )
                            .setMessage( Html.fromHtml(updateMessage) )
                            .setPositiveButton( R.string.confirm, new SplashMarketListener(this) )
                            .setNegativeButton(R.string.cancel, new SplashContinueListener(this));
                    dialog.show();
                }
            }
        }
    }

    /**
     * Static so the dialog listeners can call it with the screen instance.
     */
    public static void navigateNext(SplashScreen screen){
        SharedPreferences objShared = screen.getSharedPreferences("chat_permit",MODE_PRIVATE);
        String auto  = objShared.getString("permit", "");

        Intent intent;
        // Until the "permit" flag is "Y", the permission screen comes first, whatever the profile
        // state.
        if (!auto.equals("Y")) {
            intent = new Intent(screen, Permission6.class);
        } else{
            if ( AppUtil.hasProfile(currentContext) ) {
                // This branch starts MainActivity with a fade transition and returns early; the
                // other branches share the two lines at the end, with no transition.
                if (screen.authAge.equals("Y")) {
                    intent = new Intent(screen, MainActivity.class);
                    intent.putStringArrayListExtra("event", screen.eventSnos);
                    intent.putExtra("gcmSno", screen.pushSno);
                    intent.putExtra("gcmGubun", screen.pushType);
                    intent.putExtra("gcmMessage", screen.pushMessage);
                    screen.startActivity(intent);
                    screen.finish();
                    screen.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    return;
                } else {
                    intent = new Intent(screen, CheckSMS.class);
                }
            } else {
                intent = new Intent(screen, ProfileActivity.class);
            }
        }

        screen.startActivity(intent);
        screen.finish();
    }



}
