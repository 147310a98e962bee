/*
 * Dialog button handler that does nothing on click; the UploadTask passed to the constructor is
 * not kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

// =======================================================================
// 기능설명 : does nothing when clicked
// =======================================================================
public class PhotoEmptyListener implements DialogInterface.OnClickListener {

    public PhotoEmptyListener(TalkWriteActivity.UploadTask owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
