/*
 * Another group send task dialog handler whose click does nothing. The task argument is not
 * stored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ChatGroup;

public class ChatGroupNoopListener2 implements DialogInterface.OnClickListener {
    public ChatGroupNoopListener2(final ChatGroup.SendChatTask task) {}

    @Override
    public void onClick(DialogInterface dialog, int w) {}
}
