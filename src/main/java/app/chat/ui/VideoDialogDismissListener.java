/*
 * Closes the host ChatFragment's inputDialog on click; when inputDialog is null the click does
 * nothing.
 */
package app.chat.ui;

import android.view.View;

public class VideoDialogDismissListener implements View.OnClickListener
{
    public final ChatFragment host;

    public void onClick(View v) {
        if (host.inputDialog != null) {
            host.inputDialog.dismiss();
        }
    }

    public VideoDialogDismissListener(ChatFragment host) {
        super();
        this.host = host;
    }
}
