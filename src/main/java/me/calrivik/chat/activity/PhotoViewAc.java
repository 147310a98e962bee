package me.calrivik.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import c.c.a.n.j;
import c.c.a.q.g.a_2;

import com.wang.avi.AVLoadingIndicatorView;

import app.lock.LockAwareActivity;

import h.a.a.photo.d_2;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the "image_url" photo full screen with FLAG_SECURE. The loading indicator is hidden only
 * when the image loads successfully.
 */
public class PhotoViewAc extends LockAwareActivity
{
    public d_2 photoViewAttacher;
    public TextView matrixView;
    public String imageUrl;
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

        c.c.a.b_2 url = j.a.d(this).b(imageUrl);

        // Image listener
        url.k = new c.c.a.q.c_2<String, c.c.a.m.k.e.b_2>()
        {
            @Override
            public boolean b(c.c.a.m.k.e.b_2 resource, String model, a_2<c.c.a.m.k.e.b_2> target, boolean isFromMemoryCache, boolean isFirstResource)
            {
                loadingIndicator.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean a(Exception e, String model, a_2<c.c.a.m.k.e.b_2> target, boolean isFirstResource)
            {
                return false;
            }
        };
        url.j(photoView);

        // Attach a PhotoViewAttacher, which takes care of all of the zooming functionality.
        // (arg) photoView: PhotoView이미지
        photoViewAttacher = new d_2(photoView);
        // Both listener instances are assigned right after d_2 is built. Neither listener class
        // declares any members.
        photoViewAttacher.r           = new MatrixChangeListener();  // Matrix change
        photoViewAttacher.s                = new PhotoTapListener();      // Photo view tap
    }


    /***********************************************************
     *                 Matrix change listener
     ***********************************************************/

    public class MatrixChangeListener implements d_2.d_3
    {
    }


    /***********************************************************
     *                   Photo view tap listener
     ***********************************************************/

    public class PhotoTapListener implements d_2.e_2
    {
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        photoViewAttacher.e();
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // skipRefresh stays true only while this screen is resumed.
        MainActivity.skipRefresh = false;
    }



    @Override
    public void onResume()
    {
        super.onResume();
        MainActivity.skipRefresh = true;
    }
}
