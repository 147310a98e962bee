package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PhotoManager;

/**
 * Dialog button handler for the photo manager whose click does nothing. The manager argument is
 * not kept.
 */
public class PhotoManagerNoopListener implements DialogInterface.OnClickListener {
    public PhotoManagerNoopListener(PhotoManager holder) {}

    @Override
    public void onClick(DialogInterface dialog, int w) {}
}
