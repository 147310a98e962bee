/*
 * Dialog click handler for the error dialog of ChatActivity's GiftSendTask; its onClick body is
 * empty, so the dialog's own button handling is all that happens.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ChatActivity;

// =======================================================================
// 기능설명 : When no operation is performed
// =======================================================================
public class GiftErrorDialogListener implements DialogInterface.OnClickListener {

    /**
     * The owner task is accepted but not stored, so the listener keeps no reference to it.
     */
    public GiftErrorDialogListener(ChatActivity.GiftSendTask owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
