/*
 * Dialog button handler whose click does nothing; the VideoActivity GiftSendTask passed in is
 * ignored and not stored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.VideoActivity;

public class VideoGiftErrorDialogListener implements DialogInterface.OnClickListener {
    public VideoGiftErrorDialogListener(VideoActivity.GiftSendTask giftSendTask) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
