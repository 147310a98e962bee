/*
 * Dialog button handler reached through TalkWriteActivity's UploadTask: it selects MainActivity's
 * first tab through the static selectTab, then finishes the write screen.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.MainActivity;

// =======================================================================
// 기능설명 : move to first tab and close the screen when executed
// =======================================================================
public class MainExitListener implements DialogInterface.OnClickListener {

    public final TalkWriteActivity.UploadTask owner;

    public MainExitListener(TalkWriteActivity.UploadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Tab 0 is selected before finishing, so the first tab is the one shown once the write
        // screen closes.
        MainActivity.selectTab(0);
        owner.activity.finish();
    }
}
