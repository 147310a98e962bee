/*
 * Builds the form from the token passed to execute and from the user_sno and user_uuid stored in
 * prefs, and posts it in the background. There is no onPostExecute override, so the reply is
 * discarded.
 */
package app.chat.remote.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import common.util.AppUtil;

import org.json.JSONObject;

/**
 * Sends a refreshed push token to the server for the stored member. Execute with the token.
 */
public class RegisterTokenTask extends AsyncTask<String, Integer, JSONObject> {
    public final Context context;

    public RegisterTokenTask(Context context) {
        this.context = context;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HashMap<String, String> map = new HashMap<>();
        // params[0] must be present: calling execute with no argument throws
        // ArrayIndexOutOfBoundsException in the background.
        map.put("gcm_id", params[0]);
        map.put("user_sno", AppUtil.getPref(context, "user_sno"));
        map.put("user_uuid", AppUtil.getPref(context, "user_uuid"));
        map.put("user_device", "A");
        map.put("user_app", "HT1");
        return AppUtil.postJson("https://app.chatservice.example/chat/token_update.php", map);
    }
}
