package app.chat.ui;

import android.content.DialogInterface;

/**
 * Click handler that does nothing. The owner argument is ignored.
 */
public class EmptyDialogListener implements DialogInterface.OnClickListener {
    public EmptyDialogListener(PointFragment.ListenerOwnerA owner){}
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
