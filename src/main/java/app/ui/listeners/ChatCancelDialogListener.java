package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ChatActivity;

public class ChatCancelDialogListener implements DialogInterface.OnClickListener
{
    public ChatCancelDialogListener(ChatActivity.SendMessageTask task)
    {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
