package app.chat.ui;

import android.content.DialogInterface;

public class PointDialogListener implements DialogInterface.OnClickListener
{
    public PointDialogListener(TalkThumbFragment.SendTalkTask task) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
