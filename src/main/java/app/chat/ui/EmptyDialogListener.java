/*
 * Dialog button listener that ignores its owner argument and does nothing on click.
 */
package app.chat.ui;

import android.content.DialogInterface;

public class EmptyDialogListener implements DialogInterface.OnClickListener {
    public EmptyDialogListener(UserGridFragment.SendMessageTask owner){}
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
