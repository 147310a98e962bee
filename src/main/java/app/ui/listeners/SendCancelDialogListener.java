/*
 * Handles a SendMessageTask dialog button; it keeps no task and its click does nothing, so the
 * dialog simply closes.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ChatActivity;

public class SendCancelDialogListener implements DialogInterface.OnClickListener
{
    public SendCancelDialogListener(ChatActivity.SendMessageTask task)
    {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
