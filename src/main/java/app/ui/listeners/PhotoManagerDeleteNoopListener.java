package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PhotoManager;

/**
 * Dialog button handler for the photo delete task whose click does nothing. The constructor keeps
 * no reference to it.
 */
public class PhotoManagerDeleteNoopListener implements DialogInterface.OnClickListener {
    public PhotoManagerDeleteNoopListener(PhotoManager.DeletePhotoTask holder) {}

    @Override
    public void onClick(DialogInterface dialog, int w) {}
}
