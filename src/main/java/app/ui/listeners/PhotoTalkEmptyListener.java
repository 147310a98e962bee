/*
 * Dialog button handler for the talk delete task whose click does nothing. Its argument is not
 * kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PhotoTalk;

public class PhotoTalkEmptyListener implements DialogInterface.OnClickListener {
    public PhotoTalkEmptyListener(PhotoTalk.DeleteTalkTask holder) {}

    @Override
    public void onClick(DialogInterface dialog, int w) {}
}
