/*
 * Dialog button handler reached through VideoActivity's PointCheckTask. When Google Play is
 * available, it opens PointBuy3, sets callStopped and finishes the video screen. Otherwise it
 * shows a notice dialog whose confirm button only closes it. Apart from setting callStopped, its
 * flow matches PointBuyDialogListener.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import common.util.AppUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.PointBuy3;
import me.calrivik.chat.activity.VideoActivity;

// =======================================================================
// 클래스명 : VideoPurchaseDialogListener
// 기능설명 : when the purchase button is clicked
// =======================================================================
public class VideoPurchaseDialogListener implements DialogInterface.OnClickListener {

    public final VideoActivity.PointCheckTask owner;

    public VideoPurchaseDialogListener(VideoActivity.PointCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (AppUtil.isGooglePlayAvailable(owner.activity.context)) {
            if (AppUtil.isGooglePlayAvailable(owner.activity.context)) {
                Intent intent = new Intent(owner.activity.context, PointBuy3.class);
                // The purchase screen is started from the video activity before that activity is
                // finished.
                owner.activity.startActivity(intent);
                // The room was already left, so onDestroy does not report the exit again.
                owner.activity.callStopped = true;
                owner.activity.finish();
            } else {
                new AlertDialog.Builder(owner.activity.context, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.infor)
                        .setMessage(R.string.info_google)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            // Empty handler: confirming the notice only closes it.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }
        } else {
            // Reached when Google Play is unavailable; the video screen stays open under the
            // notice, and callStopped is left unchanged.
            new AlertDialog.Builder(owner.activity.context, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage(R.string.info_google)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        }
    }

}
