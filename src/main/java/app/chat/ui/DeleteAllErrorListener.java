/*
 * A no-op button handler; the constructor ignores the task it receives.
 */
package app.chat.ui;

import android.content.DialogInterface;

public class DeleteAllErrorListener
    implements android.content.DialogInterface.OnClickListener
{

    public DeleteAllErrorListener(BangFragment.DeleteAllTask task)
    {
    }

    public void onClick(DialogInterface dialogInterface, int which)
    {
    }
}
