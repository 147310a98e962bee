/*
 * Dialog button listener for the talk and video send tasks whose click has no action, leaving any
 * closing to the dialog.
 */
package app.chat.ui;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(ChatFragment.SendTalkTask holder) {

    }

    public DismissClickListener(ChatFragment.SendVideoTask holder) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
