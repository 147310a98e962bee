/*
 * Dialog button handler in the photo-talk send flow that sends the user to buy points. If
 * AppUtil.isPlayServicesAvailable reports Google Play services, it opens the PointBuy3 screen.
 * Otherwise it shows an informational dialog whose confirm button has an empty handler.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import common.util.AppUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.PhotoTalk;
import me.calrivik.chat.activity.PointBuy3;

public class PhotoTalkPointBuyListener implements DialogInterface.OnClickListener {
    public final PhotoTalk.SendTalkTask owner;

    public PhotoTalkPointBuyListener(PhotoTalk.SendTalkTask sendTalkTask) {
        owner = sendTalkTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The availability check is given outer.activity, while the Intent and the fallback dialog
        // use outer itself as their context.
        if (AppUtil.isPlayServicesAvailable(owner.outer.activity)) {
            Intent intent = new Intent(owner.outer, PointBuy3.class);
            owner.outer.startActivity(intent);
        } else {
            new AlertDialog.Builder(owner.outer, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.info_google).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
        }
    }
}
