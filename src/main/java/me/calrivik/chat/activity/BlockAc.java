/*
 * Shows a two-page screen with friends and blocked users: a ViewPager holds a FriendListFragment
 * per page, and two tab buttons follow the pager in both directions. Tab clicks set the current
 * page, and page changes select the matching button. While this screen is in the foreground, it
 * sets MainActivity.skipRefresh to true and clears it again on pause.
 */
package me.calrivik.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.chat.ui.FriendListFragment;

import app.lock.LockAwareActivity;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

public class BlockAc extends LockAwareActivity implements View.OnClickListener {

    /**
     * Static fields, overwritten by the onCreate of each new instance.
     */
    public static ViewPager pager;
    public static Button tab0Button;
    public static Button tab1Button;

    /**
     * Returned by getCount; getItem treats any position other than 1 as the friend page.
     */
    public int pageCount = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.block_ac);

        ((TextView) findViewById(R.id.txt_page_title)).setText("친구/차단 관리");
        RelativeLayout layBack = (RelativeLayout) findViewById(R.id.lay_back);
        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new BlockPagerAdapter(getSupportFragmentManager()));
        // ViewPager raises values below 1 to its default of 1, so one neighbouring page is still
        // kept.
        pager.setOffscreenPageLimit(0);
        pager.setPadding(0, 0, 0, 0);
        pager.setClipToPadding(false);

        tab0Button = (Button) findViewById(R.id.tab_0);
        tab0Button.setOnClickListener(this);
        tab1Button = (Button) findViewById(R.id.tab_1);
        tab1Button.setOnClickListener(this);

        pager.setCurrentItem(0);
        // Tab 0 is selected by hand because no page-change callback fires for the initial item,
        // and the listener is attached only afterwards.
        tab0Button.setSelected(true);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both buttons are cleared first so that exactly one stays selected for positions
                // 0 and 1.
                tab0Button.setSelected(false);
                tab1Button.setSelected(false);

                switch (position) {
                    case 0:
                        tab0Button.setSelected(true);
                        break;
                    case 1:
                        tab1Button.setSelected(true);
                        break;
                }
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so that MainActivity.skipRefresh is true only while this screen is resumed.
        MainActivity.skipRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.skipRefresh = true;
    }


    @Override
    public void onClick(View v) {

        // Clicks from any other view id are ignored.
        switch (v.getId()) {

            case R.id.tab_0:
                pager.setCurrentItem(0);
                break;

            case R.id.tab_1:
                pager.setCurrentItem(1);
                break;
        }
    }

    public class BlockPagerAdapter extends FragmentPagerAdapter {

        public BlockPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        // Page 0 lists friends, page 1 the users this user blocked (the same list in "block" mode).
        @Override
        public Fragment getItem(int position) {
            // A new fragment is built on each call, and FragmentPagerAdapter asks for one only
            // when none exists yet for that position.
            FriendListFragment page = new FriendListFragment();
            if (position == 1) {
                Bundle args = new Bundle();
                args.putString("mode", "block");
                page.setArguments(args);
            }
            return page;
        }
    }
}
