/*
 * Dialog cancel-button listener that ignores its owner task argument and does nothing on click.
 */
package app.chat.ui;

import android.content.DialogInterface;

public class UserListCancelListener implements DialogInterface.OnClickListener {
    public UserListCancelListener(UserListFragment.TalkSendTask owner){}
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
