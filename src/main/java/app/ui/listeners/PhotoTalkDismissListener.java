/*
 * View click handler that dismisses the photo talk's dialog when one is set, and does nothing when
 * talkDialog is null.
 */
package app.ui.listeners;

import android.view.View;

import me.calrivik.chat.activity.PhotoTalk;

public class PhotoTalkDismissListener implements View.OnClickListener {
    public final PhotoTalk talk;

    public PhotoTalkDismissListener(PhotoTalk talk) {
        this.talk = talk;
    }

    @Override
    public void onClick(View view) {
        if(talk.talkDialog != null) talk.talkDialog.dismiss();
    }
}
