/*
 * Dialog button handler that closes the group chat activity reached through the given send task,
 * whatever button index arrives.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ChatGroup;

public class ChatGroupFinishListener implements DialogInterface.OnClickListener {
    public final ChatGroup.SendChatTask holder;

    public ChatGroupFinishListener(ChatGroup.SendChatTask task) {
        holder = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        holder.group.finish();
    }
}
