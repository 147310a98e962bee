/*
 * Dialog button handler for the submit permit task whose click does nothing. Its argument is not
 * kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.TalkWriteNew;

public class TalkWriteSubmitNoopListener implements DialogInterface.OnClickListener {
    public TalkWriteSubmitNoopListener(final TalkWriteNew.SubmitPermitTask holder) {}

    @Override
    public void onClick(DialogInterface dialog, int w) {}
}
