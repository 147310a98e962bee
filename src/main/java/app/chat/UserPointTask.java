/*
 * doInBackground builds the post form and returns the parsed reply; onPostExecute, on the UI
 * thread, writes the balance only when a reply exists and its success is 1.
 */
package app.chat;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import common.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quietly refreshes the stored point balance (int pref "user_point") from point_list.php.
 * Execute with the user_sno.
 */
public class UserPointTask extends AsyncTask<String, Void, JSONObject> {
    public final Context context;

    public UserPointTask(Context context) {
        this.context = context;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("user_sno", params[0]);
        postData.put("user_uuid", AppUtil.getPref(context, "user_uuid"));
        postData.put("user_device", "A");
        postData.put("user_app", "HT1");
        return AppUtil.postJson("https://app.chatservice.example/chat/point_list.php", postData);
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // A null reply, such as from a failed request, leaves the stored balance unchanged.
        if (response == null) return;
        try {
            // A reply without success or point_all throws JSONException, which is only logged, so
            // the pref keeps its old value.
            if (response.getInt("success") == 1)
                AppUtil.putPrefInt(context, "user_point", response.getInt("point_all"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
