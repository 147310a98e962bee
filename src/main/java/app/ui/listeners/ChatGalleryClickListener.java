/*
 * Lets the user pick a chat image. It closes the activity's open dialog, then opens a chooser over
 * image pick apps and waits for the result. It also logs an event.
 */
package app.ui.listeners;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.ChatActivity;

import common.util.AppUtil;

public class ChatGalleryClickListener implements View.OnClickListener
{
    public final ChatActivity activity;

    public ChatGalleryClickListener(ChatActivity chatActivity)
    {
        this.activity = chatActivity;
    }


    @Override
    public void onClick(View v) {
        if (activity.alertDialog != null)
            activity.alertDialog.dismiss();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        // Uses request code 58944, the same as the camera listener, so both kinds of image come
        // back under one code.
        activity.startActivityForResult(Intent.createChooser(pickIntent, activity.getResources().getString(R.string.gallery_app)), 58944);
        AppUtil.logEvent(ChatActivity.appContext);
    }
}
