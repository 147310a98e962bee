package app.chat.ui;

import android.content.DialogInterface;

/**
 * Click handler that does nothing; the task argument is ignored.
 */
public class DismissClickListener2 implements DialogInterface.OnClickListener {
	public DismissClickListener2(TalkListFragment.SendTalkTask task) {

	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
