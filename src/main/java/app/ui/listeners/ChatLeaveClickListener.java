/*
 * Dialog button handler that calls leaveChat on the ChatActivity reached through the
 * NewMessagePollTask it was built with.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ChatActivity;

// =======================================================================
// 클래스명 : ChatLeaveClickListener
// 기능설명 : when clicked
// =======================================================================
public class ChatLeaveClickListener implements DialogInterface.OnClickListener {

    public final ChatActivity.NewMessagePollTask owner;

    public ChatLeaveClickListener(ChatActivity.NewMessagePollTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is not checked, so any button this is attached to leaves the chat.
        owner.activity.leaveChat();
    }

}
