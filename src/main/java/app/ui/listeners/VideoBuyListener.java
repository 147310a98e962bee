/*
 * Dialog button handler in the video gift flow that sends the user to buy points. If
 * AppUtil.isPlayServicesAvailable reports Google Play services, it opens the PointBuy3 screen.
 * Otherwise it shows an informational dialog whose confirm button has an empty handler.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import common.util.AppUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.PointBuy3;
import me.calrivik.chat.activity.VideoActivity;

public class VideoBuyListener implements DialogInterface.OnClickListener {
    public final VideoActivity.GiftSendTask owner;

    public VideoBuyListener(VideoActivity.GiftSendTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The availability check is given the activity's context field, while the Intent and the
        // fallback dialog use the activity itself.
        if (AppUtil.isPlayServicesAvailable(owner.activity.context)) {
            Intent intent = new Intent(owner.activity, PointBuy3.class);
            owner.activity.startActivity(intent);
        } else {
            new AlertDialog.Builder(owner.activity, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor)
                    .setMessage(R.string.info_google).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
        }
    }
}
