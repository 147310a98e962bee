package me.calrivik.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.i.a.a_2;
import b.i.a.i;
import b.i.a.j;

import app.lock.LockAwareActivity;
import app.chat.ui.fragment.PointListFragment;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

/**
 * Lists points in PointListFragment under the point_list title. The back area finishes the screen.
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

        i fragmentManager = k();

        // A new PointListFragment is created only when b() finds nothing in the container, so
        // repeated onCreate calls with an existing fragment don't add a second one.
        if (fragmentManager.b(R.id.fragmentContainer) == null)
        {
            PointListFragment fragment = new PointListFragment();
            j fragmentManagerImpl = (j) fragmentManager;
            a_2 ft = new a_2(fragmentManagerImpl);
            ft.g(R.id.fragmentContainer, fragment, null, 1);
            ft.d();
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
