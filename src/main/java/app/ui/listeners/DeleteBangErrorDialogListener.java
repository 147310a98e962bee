/*
 * Dialog button handler that does nothing on click, so the dialog only closes; the DeleteBangTask
 * passed to the constructor is not kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ChatActivity;

// =======================================================================
// 기능설명 : does nothing when clicked
// =======================================================================
public class DeleteBangErrorDialogListener implements DialogInterface.OnClickListener {

    public DeleteBangErrorDialogListener(ChatActivity.DeleteBangTask owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
