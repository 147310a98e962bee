/*
 * Checks a point amount typed into an EditText on the video screen and, if it is acceptable,
 * starts a GiftSendTask on the activity. The text is read with TextUtil.readText and must be
 * digits only and at least 1000. Each rejection shows an informational dialog whose confirm button
 * puts focus back in the field.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import common.text.TextUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.VideoActivity;

public class VideoPointCheckListener implements View.OnClickListener {
    public final VideoActivity activity;
    public final EditText text;

    public VideoPointCheckListener(VideoActivity videoActivity, EditText text) {
        activity = videoActivity;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        String s_point = TextUtil.readText(text);
        // Empty input, or anything but a whole number of up to nine digits, shows a prompt,
        // refocuses the field and sends nothing.
        if (!s_point.matches("[0-9]{1,9}")) {
            new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor)
                    .setMessage(R.string.point_no_input).setTitle(R.string.infor).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    text.requestFocus();
                }
            }).show();
        } else if (Integer.valueOf(s_point) >= 1000) {
            // Reached for 1000 or more, such as 2000. The nine-digit limit keeps Integer.valueOf
            // within int range, since the largest input is 999999999. The recipient is
            // activity.peerSno, and the amount is passed as the original string.
            activity.new GiftSendTask().execute(activity.peerSno, s_point);
        } else {
            // Valid numbers from 0 to 999 land here with the minimum-amount message; for example,
            // "0999" parses to 999.
            new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor)
                    .setMessage(R.string.point_1000).setTitle(R.string.infor).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    text.requestFocus();
                }
            }).show();
        }
    }
}
