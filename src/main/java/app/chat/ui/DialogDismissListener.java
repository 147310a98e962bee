/*
 * Closes the host ChatFragment's inputDialog, read at click time, and does nothing while that
 * field is null.
 */
package app.chat.ui;

import android.app.Dialog;
import android.view.View;

/**
 * dialog.dismiss() 를 실행하여 다이얼로그를 닫는다.
 */
public class DialogDismissListener implements View.OnClickListener {

	public final ChatFragment host;

	public void onClick(View v) {
		Dialog inputDialog = host.inputDialog;
		if (inputDialog != null) {
			inputDialog.dismiss();
		}
	}

	public DialogDismissListener(ChatFragment host) {
		this.host = host;
	}
}
