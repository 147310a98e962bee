package app.chat.support;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONObject;

import app.chat.remote.task.ChatRefreshTask;
import common.util.AppUtil;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

/**
 * Member check on the main screen's resume: the same request as ChatRefreshTask (badge count); a
 * stopped account (success 4) gets a blocking message whose button closes the app.
 */
public class LoginCheckTask extends ChatRefreshTask {

    public LoginCheckTask(Context context) {
        super(context);
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        if (response == null || response.optInt("success") != 4) return;
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.infor)
                .setMessage(response.optString("message"))
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    AppUtil.exitApp(context);
                    MainActivity.mainActivity.finish();
                })
                .show();
    }
}
