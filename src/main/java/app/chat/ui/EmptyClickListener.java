/*
 * Dialog click listener with no effect; the send task given to its constructor is discarded.
 */
package app.chat.ui;

import android.content.DialogInterface;

public class EmptyClickListener implements DialogInterface.OnClickListener {

    public EmptyClickListener(UserGridFragment.SendMessageTask task) {

    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
    }

}
