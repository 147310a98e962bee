package app.chat.ui;

import android.content.DialogInterface;

/**
 * Dialog button listener for the video delete task whose click has no action, leaving any closing
 * to the dialog.
 */
public class VideoDeleteErrorListener implements DialogInterface.OnClickListener {

    public VideoDeleteErrorListener(ChatFragment.DeleteVideoTask holder) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
