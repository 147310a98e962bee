/*
 * Asks for confirmation before a chat delete. It closes the activity's open dialog, then shows a
 * confirm dialog whose confirm button goes to ChatActivityRunTaskListener and whose cancel button
 * goes to ChatActivityNoopListener.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.view.View;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.ChatActivity;

public class ChatDeleteClickListener implements View.OnClickListener
{

    public final ChatActivity activity;
    public ChatDeleteClickListener(ChatActivity chatActivity)
    {
        this.activity = chatActivity;
    }

    @Override
    public void onClick(View v)
    {
        // Closed first so the options dialog does not remain behind the confirmation.
        if (activity.alertDialog != null) activity.alertDialog.dismiss();
        AlertDialog.Builder dlg = new AlertDialog.Builder(ChatActivity.appContext, AlertDialog.THEME_HOLO_LIGHT);

        dlg.setTitle(R.string.confirm_del);
        dlg.setMessage(R.string.str_bang_delete);
        dlg.setPositiveButton(R.string.confirm, new ChatActivityRunTaskListener(activity));
        dlg.setNegativeButton(R.string.cancel, new ChatActivityNoopListener(activity));
        dlg.show();
    }
}
