package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ChatActivity;

public class ChatMenuDialogListener implements DialogInterface.OnClickListener
{
    public ChatMenuDialogListener(ChatActivity.SendMessageTask task)
    {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
