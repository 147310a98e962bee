package me.calrivik.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.lock.LockAwareActivity;
import app.chat.ui.PointFragment;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

/**
 * Lists points in PointFragment under the point_list title. The back area finishes the screen.
 */
public class PointAc extends LockAwareActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.point_ac);

        TextView txt_page_title  = findViewById(R.id.txt_page_title);
        RelativeLayout layBack   = findViewById(R.id.lay_back);

        txt_page_title.setText(R.string.point_list);

        // 닫기( 뒤로) 클릭
        layBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();

        // A new PointFragment is created only when findFragmentById finds nothing in the container, so
        // repeated onCreate calls with an existing fragment don't add a second one.
        if (fragmentManager.findFragmentById(R.id.fragmentContainer) == null)
        {
            PointFragment fragment = new PointFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragmentContainer, fragment);
            ft.commit();
        }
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
        MainActivity.skipRefresh = true;
    }
}
