/*
 * Dialog button handler that returns focus to TalkWriteActivity's contentInput whichever button is
 * pressed, so the user lands back in the content field.
 */
package app.ui.listeners;

import android.content.DialogInterface;

// =======================================================================
// 클래스명 : TalkWriteContentFocusListener
// 기능설명 : moves focus back to the content input
// =======================================================================
public class TalkWriteContentFocusListener implements DialogInterface.OnClickListener {

    public final TalkWriteActivity owner;

    public TalkWriteContentFocusListener(TalkWriteActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.contentInput.requestFocus();
    }
}
