package app.chat.ui;

import android.content.DialogInterface;

public class SendRequestTask
    implements android.content.DialogInterface.OnClickListener
{

    public SendRequestTask(BangFragment.TalkSendTask task)
    {
    }

    public void onClick(DialogInterface dialogInterface, int which)
    {
    }
}
