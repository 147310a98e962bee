package app.chat.ui;

import android.view.View;

public class DialogDismissListener2 implements View.OnClickListener
{
    public final VideoListFragment host;

    public void onClick(View v) {
        if (host.inputDialog != null) {
            host.inputDialog.dismiss();
        }
    }

    public DialogDismissListener2(VideoListFragment y) {
        super();
        host = y;
    }
}
