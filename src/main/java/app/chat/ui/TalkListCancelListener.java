/*
 * A dialog click listener whose constructor takes a TalkListFragment.SendTalkTask; both its
 * constructor and its clicks do nothing.
 */
package app.chat.ui;

import android.content.DialogInterface;

public class TalkListCancelListener implements DialogInterface.OnClickListener {
	public TalkListCancelListener(TalkListFragment.SendTalkTask task) {

	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
