/*
 * Opens PhotoViewAc with the full image address under "image_url" when the profile photo is
 * tapped. The task argument is ignored, and the static MoreFragment.appContext starts the
 * activity.
 */
package app.chat.ui;

import android.content.Intent;
import android.view.View;

import me.calrivik.chat.activity.PhotoViewAc;

public class PhotoViewListener implements View.OnClickListener {
    public final String imageUrl;

    public PhotoViewListener(MoreFragment.ProfileLoadTask task, String imgUrl) {
        this.imageUrl = imgUrl;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(MoreFragment.appContext, PhotoViewAc.class);
        intent.putExtra("image_url", imageUrl);
        MoreFragment.appContext.startActivity(intent);
    }
}
