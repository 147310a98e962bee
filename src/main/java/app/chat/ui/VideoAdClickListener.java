/*
 * Opens the ad target stored in the task owner's adUrl. If adUrl contains a URL scheme, the user's
 * user_sno is added to it. Otherwise adUrl is read as a class name and that activity is started.
 */
package app.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import common.util.AppUtil;

public class VideoAdClickListener implements View.OnClickListener {
    public final VideoFragment.AdBannerTask task;

    public VideoAdClickListener(VideoFragment.AdBannerTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (task.owner.adUrl.contains("market://") || task.owner.adUrl.contains("http://") || task.owner.adUrl.contains("https://")) {
            // The parameter is appended as is, e.g. an adUrl ending "?id=5" with user_sno 42 ends
            // "?id=5&usno=42".
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(task.owner.adUrl + "&usno=" + AppUtil.getPref(task.owner.context, "user_sno")));
            task.owner.context.startActivity(intent);
        } else {
            try {
                Class goClass = Class.forName(task.owner.adUrl);
                intent = new Intent(task.owner.context, goClass);
                task.owner.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
