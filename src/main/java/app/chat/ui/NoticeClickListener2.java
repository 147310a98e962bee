package app.chat.ui;

import android.content.DialogInterface;

/**
 * Does nothing beyond closing the dialog. The holder argument is not kept.
 */
public class NoticeClickListener2 implements DialogInterface.OnClickListener {


    public NoticeClickListener2(ChatFragment.SendTalkTask holder) {

    }

    public NoticeClickListener2(ChatFragment.SendVideoTask holder) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
