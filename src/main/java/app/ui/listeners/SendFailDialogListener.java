/*
 * Another empty SendMessageTask dialog handler: the task argument is dropped and clicking only
 * lets the dialog close.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ChatActivity;

public class SendFailDialogListener implements DialogInterface.OnClickListener
{
    public SendFailDialogListener(ChatActivity.SendMessageTask task)
    {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
