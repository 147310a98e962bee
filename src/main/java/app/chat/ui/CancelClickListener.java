package app.chat.ui;

import android.content.DialogInterface;

/**
 * Does nothing beyond closing the dialog. The holder argument is not kept.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener(ChatFragment.DeleteVideoTask holder) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
