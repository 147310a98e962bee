/*
 * Dialog button listener for the read-all task whose click has no action, leaving any closing to
 * the dialog.
 */
package app.chat.ui;

import android.content.DialogInterface;

public class IgnoreClickListener implements DialogInterface.OnClickListener {

    public IgnoreClickListener(BangFragment.ReadAllTask holder) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
