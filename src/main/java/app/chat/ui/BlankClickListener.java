/*
 * Dialog click listener whose click does nothing; its constructor ignores the task it receives.
 */
package app.chat.ui;

import android.content.DialogInterface;

public class BlankClickListener implements DialogInterface.OnClickListener {

    public BlankClickListener(android.os.AsyncTask<?, ?, ?> task) {

    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
    }

}
