/*
 * Background task that asks the vtalk_alert endpoint about an incoming video call and, on a usable
 * reply, opens the VideoAlert screen with the caller's details. doInBackground sends the user and
 * channel ids and keeps the reply and the parsed values in fields. onPostExecute then reads those
 * fields on the UI thread and decides whether to show the alert.
 */
package app.chat;

import android.content.Intent;
import android.os.AsyncTask;

import java.util.HashMap;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.activity.VideoAlert;

import org.json.JSONException;
import org.json.JSONObject;

import common.util.AppUtil;

/**
 * Creates a VideoAlertTask instance.
 *
 */
public class VideoAlertTask extends AsyncTask<String, Object, Object> {

    /** JSONObject. */
    public JSONObject response;

    /** the name of caller. */
    public String callerName;
    /** the message. */
    public String message;
    /** the channel id. */
    public String channelId;
    /** thumb. */
    public String thumbUrl;
    /** invite. */
    public String invite;

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Object doInBackground(final String... params) {
        // execute must pass three strings: the user sno, the channel id, and an invite value that
        // is copied into the alert only after the reply parses.
        final String userSno = params[0];
        final String channelIdNo = params[1];

        final HashMap<String, String> param = new HashMap<String, String>();
        param.put("user_sno", userSno);
        param.put("ch_id", channelIdNo);
        param.put("user_device", "A");
        param.put("user_app", "HT1");

        final String reqUrl = "https://app.videochat.example/vchat/vtalk_alert.php";
        response = AppUtil.requestJson(reqUrl, param);

        // With no reply every parsed field stays null; onPostExecute checks response first, before
        // it touches callerName.
        if (response == null) {
            return null;
        }
        try {
            callerName = response.getString("name");
            message = response.getString("message");
            channelId = response.getString("ch_id");
            thumbUrl = response.getString("user_thum");
            invite = params[2];
        } catch (final JSONException e) {
            e.printStackTrace();
            // An incomplete reply shows no alert, as a reply with an empty name does.
            callerName = "";
        }
        return null;
    }

    @Override
    public void onPostExecute(final Object result) {
        // The alert is skipped when the request failed, when MainActivity.badge is not set, or
        // when no caller name was parsed.
        if (response == null) {
            return;
        }

        if (MainActivity.badge == null) {
            return;
        }

        if (callerName.equals("")) {
            return;
        }

        final Intent intent = new Intent(MainActivity.appContext, VideoAlert.class);
        intent.putExtra("name", callerName);
        intent.putExtra("message", message);
        intent.putExtra("ch_id", channelId);
        intent.putExtra("user_thum", thumbUrl);
        intent.putExtra("invite", invite);
        MainActivity.appContext.startActivity(intent);
    }

}
