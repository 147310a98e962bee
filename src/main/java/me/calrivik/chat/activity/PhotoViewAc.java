/*
 * Shows one photo from the "image_url" extra in a zoomable PhotoView, with FLAG_SECURE set and a
 * loading indicator shown until Glide hands over the image. A PhotoViewAttacher adds zooming;
 * PhotoDoubleTapListener receives that attacher for double taps, while the matrix-change and
 * photo-tap listeners do nothing. The attacher is built in onCreate and released in onDestroy, and
 * MainActivity.skipRefresh is true only while the screen is resumed.
 */
package me.calrivik.chat.activity;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.wang.avi.AVLoadingIndicatorView;

import app.lock.LockAwareActivity;

import uk.co.senab.photoview.PhotoViewAttacher;
import widget.zoom.photo.PhotoDoubleTapListener;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewAc extends LockAwareActivity
{
    public PhotoViewAttacher photoViewAttacher;
    public TextView matrixView;
    public String imageUrl;
    /**
     * Hidden only when the image is ready; a failed load leaves it spinning.
     */
    public AVLoadingIndicatorView loadingIndicator;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photoview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        imageUrl = getIntent().getStringExtra("image_url");

        PhotoView photoView = (PhotoView) findViewById(R.id.iv_photo);
        loadingIndicator    = (AVLoadingIndicatorView)findViewById(R.id.avloadingIndicatorView);
        matrixView          = (TextView) findViewById(R.id.tv_current_matrix);

        loadingIndicator.setVisibility(View.VISIBLE);

        // Glide.with(this) ties the request to this activity's lifecycle, so it stops when the
        // activity is destroyed.
        RequestBuilder<Drawable> url = Glide.with(this).load(imageUrl);

        // Image listener
        url = url.listener(new RequestListener<Drawable>()
        {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
            {
                loadingIndicator.setVisibility(View.GONE);
                // Returning false lets Glide set the drawable into photoView itself.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
            {
                return false;
            }
        });
        url.into(photoView);

        // Attach a PhotoViewAttacher, which takes care of all of the zooming functionality.
        // (arg) photoView: PhotoView이미지
        photoViewAttacher = new PhotoViewAttacher(photoView);
        // The double-tap handler is given the attacher it acts on.
        photoViewAttacher.setOnDoubleTapListener(new PhotoDoubleTapListener(photoViewAttacher));
        // Both listeners are assigned right after the attacher is built. Neither listener class
        // declares any members.
        photoViewAttacher.setOnMatrixChangeListener(new MatrixChangeListener());  // Matrix change
        photoViewAttacher.setOnPhotoTapListener(new PhotoTapListener());      // Photo view tap
    }


    /***********************************************************
     *                 Matrix change listener
     ***********************************************************/

    public class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener
    {
        /**
         * Matrix changes are ignored, so tv_current_matrix is never updated here.
         */
        @Override
        public void onMatrixChanged(RectF rect) {
        }
    }


    /***********************************************************
     *                   Photo view tap listener
     ***********************************************************/

    public class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener
    {
        @Override
        public void onPhotoTap(View view, float x, float y) {
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the attacher's hold on the view; it relies on onCreate having built it.
        photoViewAttacher.cleanup();
    }


    @Override
    public void onPause()
    {
        super.onPause();
        MainActivity.skipRefresh = false;
    }



    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is true only while this screen is in the foreground and is cleared in onPause.
        MainActivity.skipRefresh = true;
    }
}
