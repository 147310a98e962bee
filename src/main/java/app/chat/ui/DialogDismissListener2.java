package app.chat.ui;

import android.view.View;

public class DialogDismissListener2 implements View.OnClickListener
{
    public final ChatFragment host;

    public void onClick(View v) {
        if (host.inputDialog != null) {
            host.inputDialog.dismiss();
        }
    }

    public DialogDismissListener2(ChatFragment y) {
        super();
        host = y;
    }
}
