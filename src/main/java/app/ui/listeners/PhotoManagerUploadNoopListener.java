package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PhotoManager;

/**
 * Dialog button handler for the photo upload task whose click does nothing. The constructor keeps
 * no reference to it.
 */
public class PhotoManagerUploadNoopListener implements DialogInterface.OnClickListener {
    public PhotoManagerUploadNoopListener(PhotoManager.UploadPhotoTask holder) {}

    @Override
    public void onClick(DialogInterface dialog, int w) {}
}
