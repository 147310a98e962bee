/*
 * Dialog button handler for the talk now-permit task whose click does nothing. Its argument is not
 * kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.TalkWriteNew;

public class TalkWriteNowPermitNoopListener implements DialogInterface.OnClickListener {
    public TalkWriteNowPermitNoopListener(final TalkWriteNew.TalkNowPermitTask holder) {}

    @Override
    public void onClick(DialogInterface dialog, int w) {}

}
