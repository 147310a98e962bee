package app.chat.ui;

import android.content.DialogInterface;

/**
 * Click handler that does nothing. The owner argument is ignored.
 */
public class EmptyDialogListener2 implements DialogInterface.OnClickListener {
    public EmptyDialogListener2(UserListFragment.TalkSendTask owner){}
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
