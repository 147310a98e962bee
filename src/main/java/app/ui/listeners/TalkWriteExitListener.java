/*
 * Dialog button handler that selects a main tab before closing the talk writing screen. A bbsId of
 * "vtalk" selects tab 6; any other value selects tab 0.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.activity.TalkWriteNew;

public class TalkWriteExitListener implements DialogInterface.OnClickListener {
    public final TalkWriteNew.SubmitPermitTask holder;

    public TalkWriteExitListener(TalkWriteNew.SubmitPermitTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        if (holder.talkWrite.bbsId.equals("vtalk")) MainActivity.selectTab(6);
        else MainActivity.selectTab(0);

        holder.talkWrite.finish();
    }
}
