/*
 * Starts the camera for a chat photo. It first closes the chat activity's open dialog, then asks
 * BitmapUtils for a new photo file, passes its URI as the capture output, starts the capture for a
 * result with request code 58944, and logs an event.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import me.calrivik.chat.activity.ChatActivity;

import app.chat.BitmapUtils;
import common.util.AppUtil;

public class ChatCameraClickListener implements View.OnClickListener
{
    public final ChatActivity activity;

    public ChatCameraClickListener(ChatActivity chatActivity)
    {
        this.activity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.alertDialog != null) activity.alertDialog.dismiss();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("return-data", true);
        Uri photoFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            photoFile = FileProvider.getUriForFile(ChatActivity.appContext, "me.calrivik.chat.fileprovider", BitmapUtils.createPhotoFile(activity.getApplicationContext()));
        }
        else
        {
            photoFile = Uri.fromFile(BitmapUtils.createPhotoFile(activity.getApplicationContext()));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFile);
        // Same request code as the gallery picker, so both results arrive at the chat activity
        // under one code.
        activity.startActivityForResult(intent, 58944);
        AppUtil.logEvent(ChatActivity.appContext);
    }
}
