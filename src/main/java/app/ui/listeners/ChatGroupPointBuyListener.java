/*
 * Dialog button handler that opens the PointBuy3 screen from the group chat held by the send task.
 * Unlike the finish handler, it leaves the group screen open beneath.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import me.calrivik.chat.activity.ChatGroup;
import me.calrivik.chat.activity.PointBuy3;

public class ChatGroupPointBuyListener implements DialogInterface.OnClickListener {
    public final ChatGroup.SendChatTask holder;

    public ChatGroupPointBuyListener(final ChatGroup.SendChatTask task) {
        holder = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        Intent jint = new Intent(holder.group, PointBuy3.class);
        holder.group.startActivity(jint);
    }
}
