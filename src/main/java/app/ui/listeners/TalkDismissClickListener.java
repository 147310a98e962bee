/*
 * Dismisses TalkWriteNew's permitDialog when its view is tapped; a null dialog is skipped, so a
 * tap before the dialog exists does nothing.
 */
package app.ui.listeners;

import android.view.View;

import me.calrivik.chat.activity.TalkWriteNew;

// =======================================================================
// 클래스명 : TalkDismissClickListener
// 기능설명 : to hide dialog
// =======================================================================
public class TalkDismissClickListener implements View.OnClickListener {

    public final TalkWriteNew owner;

    public TalkDismissClickListener(TalkWriteNew owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.permitDialog != null) {
            owner.permitDialog.dismiss();
        }
    }
}
