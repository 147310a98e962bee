/*
 * Gathers the app's static helpers: a preferences layer over the one PREFS file, form and
 * multipart HTTP POST that the chat.server system property can redirect, toasts and dialogs, and
 * small view and navigation helpers. Both server calls go through serverUrl and the private post,
 * and report any failure by returning null rather than throwing. Preference reads return "" or 0
 * for missing keys and writes use apply.
 */
package common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import me.calrivik.chat.R;
import me.calrivik.chat.SplashScreen;

/**
 * The app's shared helpers: stored preferences, server calls, messages and small view helpers.
 * Several names stand for one operation; they share one body.
 */
public class AppUtil {

    /** The one preference file every stored value lives in. */
    public static final String PREFS = "chat_pref";

    /** System property that points every server and image URL at another host, such as a local server. */
    public static final String SERVER_PROPERTY = "chat.server";

    private static SharedPreferences prefs(Context context) {
        // Every preference helper goes through here, so all of them read and write the same PREFS
        // file in private mode.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- preferences ----

    public static String getPref(Context context, String key) {
        // A missing key reads as "", never null, which the isEmpty checks in isMember and
        // DeviceIdProvider rely on.
        return prefs(context).getString(key, "");
    }

    public static String getPrefString(Context context, String key) { return getPref(context, key); }
    public static String getPreference(Context context, String key) { return getPref(context, key); }
    public static String getUserData(Context context, String key) { return getPref(context, key); }
    public static String getString(Context context, String key) { return getPref(context, key); }
    public static String getStringPref(Context context, String key) { return getPref(context, key); }

    public static int getPrefInt(Context context, String key) {
        // A missing key reads as 0; a key stored as a String is a different type to
        // SharedPreferences, so pair this with the int setters.
        return prefs(context).getInt(key, 0);
    }

    public static int getInt(Context context, String key) { return getPrefInt(context, key); }
    public static int getIntPref(Context context, String key) { return getPrefInt(context, key); }

    public static void setPref(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following getPref already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putString(Context context, String key, String value) { setPref(context, key, value); }
    public static void setPreference(Context context, String key, String value) { setPref(context, key, value); }

    public static void putPrefInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) { putPrefInt(context, key, value); }
    public static void putPref(Context context, String key, int value) { putPrefInt(context, key, value); }
    public static void setIntPref(Context context, String key, int value) { putPrefInt(context, key, value); }
    public static void setPrefInt(Context context, String key, int value) { putPrefInt(context, key, value); }
    /**
     * This overload shares setPref's name but stores an int, so setPref(context, key, 5) and
     * setPref(context, key, "5") write different types, read back by getPrefInt and getPref
     * respectively.
     */
    public static void setPref(Context context, String key, int value) { putPrefInt(context, key, value); }

    /** A member is a user whose profile carries a name. */
    public static Boolean isMember(Context context) {
        // Any non-empty user_name counts, even whitespace; a cleared or never-set name makes this
        // false.
        return !getPref(context, "user_name").isEmpty();
    }

    public static Boolean isLoggedIn(Context context) { return isMember(context); }
    public static Boolean isJoined(Context context) { return isMember(context); }
    public static Boolean hasProfile(Context context) { return isMember(context); }
    public static Boolean isRegistered(Context context) { return isMember(context); }

    public static void clearUserData(Context context) {
        // Removes every key in the file, including user_name and the device_id written by
        // DeviceIdProvider, so isMember turns false afterwards.
        prefs(context).edit().clear().apply();
    }

    // ---- store and network ----

    /** True when the Play Store app is installed. */
    public static boolean isStoreAvailable(Context context) {
        try {
            // Only checks that the package is installed; the lookup throws NameNotFoundException
            // when it is absent, which becomes false.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGooglePlayAvailable(Context context) { return isStoreAvailable(context); }
    public static boolean isGoogleInstalled(Context context) { return isStoreAvailable(context); }
    public static boolean isGoogleLogin(Context context) { return isStoreAvailable(context); }
    public static boolean isPlayServicesAvailable(Context context) { return isStoreAvailable(context); }
    public static boolean isGoogleAvailable(Context context) { return isStoreAvailable(context); }
    public static boolean checkGoogle(Context context) { return isStoreAvailable(context); }

    public static Boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, and both give
        // false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Boolean checkNetwork(Context context) { return isConnected(context); }

    /** With the chat.server property set, the URL's scheme and host become that server's. */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // Without the property, or with a null url, the url is returned untouched; a url with no
        // "://" is also returned as is.
        if (server == null || server.isEmpty() || url == null) return url;
        int start = url.indexOf("://");
        if (start < 0) return url;
        int path = url.indexOf('/', start + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    /** Form POST; the JSON answer, or null when the call or the answer fails. */
    public static JSONObject postJson(String url, HashMap<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            // Fields are joined in the HashMap's iteration order, which is unspecified, so the
            // server must not depend on field order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                // Key and value are URL-encoded as UTF-8, so a value "a b&c" is sent as "a+b%26c";
                // a null value is sent as an empty string.
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            String answer = post(url, "application/x-www-form-urlencoded; charset=UTF-8",
                    body.toString().getBytes("UTF-8"));
            // A null answer covers a network failure or any status other than 200; an answer that
            // is not a JSON object throws and is caught below.
            return answer == null ? null : new JSONObject(answer);
        } catch (Exception e) {
            // Every failure, whether encoding, I/O or JSON parsing, collapses into null, so
            // callers must null-check before reading the result.
            return null;
        }
    }

    public static JSONObject requestJson(String url, HashMap<String, String> params) { return postJson(url, params); }
    public static JSONObject postRequest(String url, HashMap<String, String> params) { return postJson(url, params); }
    public static JSONObject postForJson(String url, HashMap<String, String> params) { return postJson(url, params); }
    public static JSONObject postForm(String url, HashMap<String, String> params) { return postJson(url, params); }
    public static JSONObject post(String url, HashMap<String, String> params) { return postJson(url, params); }

    /** Multipart POST; the raw answer, or null when the call fails. */
    public static String postMultipart(String url, MultipartEntity entity) {
        try {
            // The whole multipart body is written into memory first, so a large file is held in
            // full before sending.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            entity.writeTo(body);
            // The content type comes from the entity, so the boundary in the header matches the
            // body written above.
            return post(url, entity.getContentType().getValue(), body.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    private static String post(String url, String contentType, byte[] body) throws Exception {
        // serverUrl is applied here, so postJson and postMultipart both follow the chat.server
        // property.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        try {
            // Connecting waits up to 10 s and each read up to 20 s; a timeout throws, and the
            // public callers turn it into null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Only 200 counts as success; any other code, other 2xx codes included, returns null
            // without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
            }
            return answer.toString("UTF-8");
        } finally {
            // Runs on success, on the null return and on exceptions, so the connection is released
            // in every case.
            connection.disconnect();
        }
    }

    // ---- messages ----

    public static void showToast(Context context, String message) {
        // A toast needs a thread with a Looper, such as the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) { showToast(context, message); }
    public static void showError(Context context, String message) { showToast(context, message); }
    public static void showErrorMessage(Context context, String message) { showToast(context, message); }
    public static void showWarning(Context context, String message) { showToast(context, message); }
    public static void showFailMessage(Context context, String message) { showToast(context, message); }
    public static void toast(Context context, String message) { showToast(context, message); }
    public static void showNotice(Context context, String message) { showToast(context, message); }
    public static void showInfo(Context context, String message) { showToast(context, message); }
    public static void showOkMessage(Context context, String message) { showToast(context, message); }

    /** A dialog titled infor whose confirm button only closes it. */
    public static void showAlert(Context context, String message) {
        // The context must be able to host a dialog window, such as a running Activity.
        new AlertDialog.Builder(context)
                .setTitle(R.string.infor)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    /** Women show their mind level (1-3), men their asset, in the given colour. */
    public static void setMindText(String sex, String value, TextView view, String colour) {
        String text = "";
        // Only sex "F" maps values: "1", "2" and "3" become the join_mind strings, and anything
        // else leaves the text empty.
        if ("F".equals(sex)) {
            if ("1".equals(value)) text = view.getContext().getString(R.string.join_mind1);
            else if ("2".equals(value)) text = view.getContext().getString(R.string.join_mind2);
            else if ("3".equals(value)) text = view.getContext().getString(R.string.join_mind3);
        } else if (value != null) {
            text = value;
        }
        view.setText(text);
        // colour must be a form Color.parseColor accepts, such as "#RRGGBB"; otherwise it throws
        // IllegalArgumentException after the text is already set.
        view.setTextColor(Color.parseColor(colour));
    }

    public static void setMindBadge(String sex, String value, TextView view, String colour) { setMindText(sex, value, view, colour); }
    public static void setLevelText(String sex, String value, TextView view, String colour) { setMindText(sex, value, view, colour); }
    public static void showMind(String sex, String value, TextView view, String colour) { setMindText(sex, value, view, colour); }
    public static void showMindText(String sex, String value, TextView view, String colour) { setMindText(sex, value, view, colour); }

    public static void selectSpinnerItem(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared by their String.valueOf form, so a non-String adapter item
            // matches when its toString equals value.
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(value)) {
                spinner.setSelection(i);
                // The first match wins; when nothing matches, the current selection is left
                // unchanged.
                return;
            }
        }
    }

    // ---- app ----

    public static void exitApp(Context context) {
        // Non-Activity contexts are ignored; finishAffinity closes this activity and those below
        // it in the task that share its affinity.
        if (context instanceof Activity) ((Activity) context).finishAffinity();
    }

    public static void restartApp(Context context) {
        Intent intent = new Intent(context, SplashScreen.class);
        // NEW_TASK lets a non-Activity context start it, and CLEAR_TASK removes the existing
        // screens so SplashScreen starts the app afresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void recommendApp(Activity activity, String title) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(send, title));
    }

    /** Hooks around releases, launches and notifications; nothing reads an effect from them. */
    public static void release(Context context) { }
    public static void cleanup(Context context) { }
    public static void releaseResources(Context context) { }
    public static void logEvent(Context context) { }
    public static void onExternalLaunch(Context context) { }
    public static void onExternalActivityStarted(Context context) { }
    public static void onNotified(Context context, int delay) { }
    public static void prepare(Context context) { }

    // ---- argument checks ----

    public static <T> T checkNotNull(T value, String name) {
        // Returns the value so the check can wrap an argument inline, as in this.x =
        // checkNotNull(x, "x"); the message names the argument.
        if (value == null) throw new IllegalArgumentException(name + " may not be null");
        return value;
    }

    public static int checkNotNegative(int value, String name) {
        // Zero passes; only values below zero throw, with the argument name in the message.
        if (value < 0) throw new IllegalArgumentException(name + " may not be negative");
        return value;
    }
}
