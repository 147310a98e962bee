package app.chat.ui;

import android.content.DialogInterface;

public class SendRequestTask
    implements android.content.DialogInterface.OnClickListener
{

    public SendRequestTask(BangFragment.DeleteAllTask task)
    {
    }

    public void onClick(DialogInterface dialogInterface, int which)
    {
    }
}
