/*
 * Provides a dialog click handler whose body is empty, so a click runs no code of its own.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.TalkWriteNew;

public class TalkWriteDialogListener implements DialogInterface.OnClickListener
{
    public TalkWriteDialogListener(TalkWriteNew.DeletePermitTask deletePermitTask) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
