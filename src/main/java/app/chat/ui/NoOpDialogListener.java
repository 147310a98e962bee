package app.chat.ui;

import android.content.DialogInterface;

/**
 * 클릭 시 아무 동작도 하지 않는다.
 */
public class NoOpDialogListener
	implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		// No-op
	}

	public NoOpDialogListener(BangFragment.DeleteTask task) {

	}
}
