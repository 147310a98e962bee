package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ChatActivity;

public class ChatActivityRunTaskListener implements DialogInterface.OnClickListener {
    public final ChatActivity activity;

    public ChatActivityRunTaskListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        // Each click creates and starts a new DeleteBangTask with no parameters.
        activity.new DeleteBangTask().execute(new String[0]);
    }
}
