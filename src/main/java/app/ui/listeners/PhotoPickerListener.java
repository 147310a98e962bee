/*
 * Handles a choice from a photo source dialog. Index 1 launches the camera to write into a capture
 * file. Index 0 opens a gallery image picker wrapped in a chooser. Both are started for a result
 * on PhotoManager under request code 14.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.chat.BitmapUtils;
import common.util.AppUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.PhotoManager;

public class PhotoPickerListener implements DialogInterface.OnClickListener {
    public final PhotoManager manager;

    public PhotoPickerListener(PhotoManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        Intent intent;
        if (w == 1) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("return-data", true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(PhotoManager.currentContext, "me.calrivik.chat.fileprovider", BitmapUtils.captureFile(manager.getApplicationContext())));
            } else {
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(BitmapUtils.captureFile(manager.getApplicationContext())));
            }
        } else if (w == 0) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            intent = Intent.createChooser(galleryIntent, manager.getString(R.string.gallery_app));
        } else return;
        manager.startActivityForResult(intent, 14);
        AppUtil.onExternalLaunch(PhotoManager.currentContext);
    }
}
