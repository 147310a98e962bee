/*
 * Dialog button handler reached through a GiftSendTask. When Google Play is available on the
 * device, it opens the PointBuy3 purchase screen on top of the task's ChatActivity; otherwise it
 * shows a notice dialog instead.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import common.util.AppUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.ChatActivity;
import me.calrivik.chat.activity.PointBuy3;

// =======================================================================
// 기능설명 : opens the point purchase screen, or shows a notice when Google is not available
// =======================================================================
public class ChatPointBuyClickListener implements DialogInterface.OnClickListener {

    public final ChatActivity.GiftSendTask owner;

    public ChatPointBuyClickListener(ChatActivity.GiftSendTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Availability is checked against the static ChatActivity.appContext rather than the
        // task's activity.
        if (AppUtil.isGooglePlayAvailable(ChatActivity.appContext)) {
            Intent intent = new Intent(owner.activity, PointBuy3.class);
            // The chat activity is not finished, so it stays under the purchase screen.
            owner.activity.startActivity(intent);
        } else {
            new AlertDialog.Builder(owner.activity, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage(R.string.info_google)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        // The notice's confirm button has no action, so pressing it only closes
                        // the dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .show();
        }
    }

}
