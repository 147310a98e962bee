/*
 * Forwards a tap on its view to confirmBlock on the ChatActivity it was built with; the view
 * itself is not used.
 */
package app.ui.listeners;

import android.view.View;

import me.calrivik.chat.activity.ChatActivity;

// =======================================================================
// 기능설명 : asks to confirm blocking
// =======================================================================
public class ChatBlockClickListener implements View.OnClickListener {

    public final ChatActivity owner;

    public ChatBlockClickListener(ChatActivity owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.confirmBlock();
    }
}
