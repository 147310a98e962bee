/*
 * Dialog button handler for the group send task whose click does nothing. Its argument is not
 * kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ChatGroup;

public class ChatGroupNoopListener implements DialogInterface.OnClickListener {
    public ChatGroupNoopListener(final ChatGroup.SendChatTask holder) {}

    @Override
    public void onClick(DialogInterface dialog, int w) {}

}
