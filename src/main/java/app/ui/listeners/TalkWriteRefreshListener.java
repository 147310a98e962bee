/*
 * On a dialog click, empties the activity's list layout and starts a new LoadPermitListTask, so
 * the list is rebuilt from scratch.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.TalkWriteNew;

public class TalkWriteRefreshListener implements DialogInterface.OnClickListener
{

    public final TalkWriteNew.TalkNowPermitTask out_class;

    public TalkWriteRefreshListener(TalkWriteNew.TalkNowPermitTask talkNowPermitTask) {
        this.out_class = talkNowPermitTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cleared first so the reloaded rows replace the old ones instead of being added after
        // them.
        out_class.activity.listLayout.removeAllViews();
        out_class.activity.new LoadPermitListTask().execute(new String[0]);
    }
}
