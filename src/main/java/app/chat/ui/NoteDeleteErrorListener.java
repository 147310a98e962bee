/*
 * Button listener for a DeleteTalkTask error dialog; it keeps no task, and its click does nothing.
 */
package app.chat.ui;

import android.content.DialogInterface;

public class NoteDeleteErrorListener implements DialogInterface.OnClickListener {
    public NoteDeleteErrorListener(TalkThumbFragment.DeleteTalkTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
