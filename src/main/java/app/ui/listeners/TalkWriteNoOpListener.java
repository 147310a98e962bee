/*
 * Dialog button handler for the over-length alert in TalkWriteActivity; its click does nothing and
 * the activity argument is ignored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

public class TalkWriteNoOpListener implements DialogInterface.OnClickListener {
    // Listeners that do nothing
    public TalkWriteNoOpListener(TalkWriteActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // No-op
    }
}
