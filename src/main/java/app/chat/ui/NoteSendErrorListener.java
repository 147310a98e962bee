/*
 * No-op click handler for the send error dialog's button; the task passed in is ignored.
 */
package app.chat.ui;

import android.content.DialogInterface;

public class NoteSendErrorListener implements DialogInterface.OnClickListener
{
    public NoteSendErrorListener(TalkThumbFragment.SendTalkTask task) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
