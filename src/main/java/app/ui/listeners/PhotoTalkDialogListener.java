/*
 * Dialog button handler whose click does nothing; the PhotoTalk SendTalkTask passed in is not
 * kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PhotoTalk;

public class PhotoTalkDialogListener implements DialogInterface.OnClickListener {
    public PhotoTalkDialogListener(PhotoTalk.SendTalkTask sendTalkTask) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
