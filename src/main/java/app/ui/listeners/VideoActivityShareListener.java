/*
 * Button handler that passes the video activity and the text of its recom_button string to
 * AppUtil.recommendApp on each click.
 */
package app.ui.listeners;

import android.view.View;

import common.util.AppUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.VideoActivity;

public class VideoActivityShareListener implements View.OnClickListener {
    public final VideoActivity activity;

    public VideoActivityShareListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppUtil.recommendApp(activity, activity.getString(R.string.recom_button));
    }
}
