/*
 * Posts a request for page 1 of the chat list with an empty view_friend filter and uses only the
 * reply's bcount; LoginCheckTask reuses this request and calls this onPostExecute before its own
 * check.
 */
package app.chat.remote.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import common.util.AppUtil;
import me.calrivik.chat.MainActivity;

import org.json.JSONObject;

/**
 * Reloads the member's unread chat count (bang_list's bcount) into the badge on the main screen's
 * chat tab. Execute with the user_sno.
 */
public class ChatRefreshTask extends AsyncTask<String, Integer, JSONObject> {
    public final Context context;

    public ChatRefreshTask(Context context) {
        this.context = context;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("view_friend", "");
        map.put("user_sno", params[0]);
        map.put("user_uuid", AppUtil.getPref(context, "user_uuid"));
        map.put("user_device", "A");
        map.put("user_app", "HT1");
        return AppUtil.postJson("https://app.chatservice.example/chat/bang_list.php", map);
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // With no reply, or no badge created yet, nothing changes.
        if (response == null || MainActivity.badge == null) return;
        // A missing bcount becomes "0", which BadgeView.setCount treats as empty and hides the
        // badge.
        MainActivity.badge.setCount(response.optString("bcount", "0"));
    }
}
