/*
 * Handles the photo dialog choices in TalkWriteActivity. Index 0 opens a gallery chooser, and
 * index 1 opens the camera, which writes to a capture file shared through a FileProvider. Index 2
 * clears the selected photo and shows the default one. The two picker choices share one
 * startActivityForResult call.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.chat.BitmapUtils;
import common.util.AppUtil;
import me.calrivik.chat.R;

// =======================================================================
// 클래스명 : ImagePickDialogListener
// 기능설명 : camera, gallery or photo delete selection
// =======================================================================
public class ImagePickDialogListener implements DialogInterface.OnClickListener {

    public final TalkWriteActivity owner;

    public ImagePickDialogListener(TalkWriteActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;

        if (which == 1) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("return-data", true);
            // The camera writes into the file from BitmapUtils.getCaptureFile, exposed as a
            // content URI under the app's FileProvider authority so the camera app can write to
            // it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(owner, "me.calrivik.chat.fileprovider", BitmapUtils.getCaptureFile(owner.getApplicationContext())));
        } else if (which == 0) {

            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // The pick intent is wrapped in a chooser titled with the gallery_app string, so the
            // user chooses which gallery app to use.
            intent = Intent.createChooser(intent, owner.getString(R.string.gallery_app));

        } else if (which == 2) {

            owner.selectedPhoto = null;
            TalkWriteActivity.showDefaultPhoto(owner);
            // deletePhotoFlag "Y" together with hasPhoto false records on the activity that the
            // photo was removed.
            owner.deletePhotoFlag = "Y";
            owner.hasPhoto = false;
            dialog.dismiss();

            return;
        } else {
            // Any other index starts nothing.
            return;
        }

        // 234 is passed as the request code, so onActivityResult gets it back with the picked or
        // captured image.
        owner.startActivityForResult(intent, 234);
        AppUtil.onExternalActivityStarted(TalkWriteActivity.appContext);
    }
}
