/*
 * Hosts a six-tab main screen: each tab click maps to a tab index, selectTab swaps in the matching
 * fragment, dims every icon but the chosen one, and shows the search button only for tabs with a
 * search bar. Views, the activity itself and UI flags are kept in static fields so the fragments
 * and the static selectTab can reach them, which means onCreate must run before any selectTab
 * call. onCreate also reads push extras from the launching intent to open event popups, a notice
 * page or a message dialog, and onResume starts a login check for members.
 */
package me.calrivik.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.lock.LockAwareActivity;
import app.chat.support.BadgeView;
import app.chat.support.LoginCheckTask;
import app.chat.ui.BangFragment;
import app.chat.ui.MoreFragment;
import app.chat.ui.PointFragment;
import app.chat.ui.TalkFragment;
import app.chat.ui.UserTabsFragment;
import app.chat.ui.VideoFragment;
import common.text.TextUtil;
import common.util.AppUtil;

import java.util.ArrayList;

import me.calrivik.chat.activity.ChatGroup;
import me.calrivik.chat.activity.EventPopup;
import me.calrivik.chat.activity.NoticeWeb;
import me.calrivik.chat.activity.PointAc;

public class MainActivity extends LockAwareActivity implements View.OnClickListener {
    /**
     * Search button shared by its click handler and selectTab; its visibility follows currentTag.
     */
    public static Button Search;
    /**
     * Set by selectTab to "talk", "user" or "video" for tabs with a search bar and to ""
     * otherwise; the search button reads it to pick which fragment's search bar to toggle.
     */
    public static String currentTag = "";
    /**
     * Static handles to this activity, set in onCreate; selectTab uses fragmentActivity for its
     * fragment transaction, and the listeners use appContext to start activities and build
     * dialogs.
     */
    public static FragmentActivity fragmentActivity = null;
    /**
     * Cached from AppUtil.isMember in onCreate; it gates the two member-only buttons.
     */
    public static Boolean isMember = false;
    public static Activity mainActivity;
    public static Context appContext;

    public static ImageView menuIcon1;
    public static ImageView menuIcon2;
    public static ImageView menuIcon3;
    public static ImageView menuIcon4;
    public static ImageView menuIcon5;
    public static ImageView menuIcon6;

    /**
     * Tab containers whose clicks are routed to onClick through this activity.
     */
    public static LinearLayout tabLayout0;
    public static LinearLayout tabLayout1;
    public static LinearLayout tabLayout2;
    public static LinearLayout tabLayout3;
    public static LinearLayout tabLayout4;
    public static LinearLayout tabLayout5;

    /**
     * Last index passed to selectTab, in the gapped scheme 0, 1, 2, 4, 5, 6 rather than the layout
     * order.
     */
    public static int selectedTab;
    /**
     * Reset to false on each resume; nothing here sets it true.
     */
    public static boolean skipRefresh = false;

    /**
     * active spans onCreate to onDestroy; resumed spans onResume to onPause.
     */
    public static boolean active = false;
    public static boolean resumed = false;

    /**
     * Time of the previous back press in milliseconds; zero means there has been none yet.
     */
    public static long lastBackPressTime = 0;
    /**
     * When non-empty, the search button shows this text in a dialog instead of toggling a search
     * bar; onCreate clears it.
     */
    public static String alertMessage;

    public static TextView titleText;
    public static BadgeView badge;

    public void onCreate(Bundle savedInstanceState) {
        // Index into the event list carried by the launch intent.
        int i = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The static handles are published before selectTab, which needs fragmentActivity, is
        // called further down.
        mainActivity = this;
        fragmentActivity = this;
        appContext = this;

        active = true;
        alertMessage = "";

        isMember = AppUtil.isMember(this) ? true : false;
        titleText = (TextView) findViewById(R.id.txtMainTitle);

        // Members open ChatGroup; others get an info dialog whose confirm button only closes it.
        Button link4 = (Button) findViewById(R.id.img_link4);
        link4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MainActivity.isMember) {
                    MainActivity.appContext.startActivity(new Intent(MainActivity.appContext, ChatGroup.class));
                    return;
                }
                new AlertDialog.Builder(MainActivity.appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.info_join).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });

        // Same membership gate as above, opening PointAc for members.
        Button link5 = (Button) findViewById(R.id.img_link5);
        link5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MainActivity.isMember) {
                    MainActivity.appContext.startActivity(new Intent(MainActivity.appContext, PointAc.class));
                    return;
                }
                new AlertDialog.Builder(MainActivity.appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.info_join).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });

        Search = (Button) findViewById(R.id.imgSearch);
        Search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A pending alertMessage takes priority over the search toggle.
                if (MainActivity.alertMessage.equals("")) {
                    // Toggles the search bar of the current tab
                    Animation animation;
                    if (MainActivity.currentTag.equals("talk")) {
                        if (TalkFragment.searchOpen) {
                            // Hiding is immediate; only showing fades in from transparent to
                            // opaque over 500 ms.
                            TalkFragment.searchLayout.setVisibility(View.GONE);
                            TalkFragment.searchOpen = false;
                        } else {
                            animation = new AlphaAnimation(0.0f, 1.0f);
                            animation.setDuration(500);
                            TalkFragment.searchLayout.setVisibility(View.VISIBLE);
                            TalkFragment.searchLayout.setAnimation(animation);
                            TalkFragment.searchOpen = true;
                        }
                    } else if (MainActivity.currentTag.equals("video")) {
                        if (VideoFragment.searchOpen) {
                            VideoFragment.searchLayout.setVisibility(View.GONE);
                            VideoFragment.searchOpen = false;
                        } else {
                            animation = new AlphaAnimation(0.0f, 1.0f);
                            animation.setDuration(500);
                            VideoFragment.searchLayout.setVisibility(View.VISIBLE);
                            VideoFragment.searchLayout.setAnimation(animation);
                            VideoFragment.searchOpen = true;
                        }
                    } else if (MainActivity.currentTag.equals("user")) {
                        if (UserTabsFragment.searchOpen) {
                            UserTabsFragment.searchLayout.setVisibility(View.GONE);
                            UserTabsFragment.searchOpen = false;
                        } else {
                            animation = new AlphaAnimation(0.0f, 1.0f);
                            animation.setDuration(500);
                            UserTabsFragment.searchLayout.setVisibility(View.VISIBLE);
                            UserTabsFragment.searchLayout.setAnimation(animation);
                            UserTabsFragment.searchOpen = true;
                        }
                    } else {
                        // On a tab without a search bar the button hides itself.
                        MainActivity.Search.setVisibility(View.GONE);
                    }
                } else {
                    new AlertDialog.Builder(MainActivity.appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(MainActivity.alertMessage).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }
        });

        // menuIcon1 to menuIcon6 map to img_0 to img_5.
        menuIcon1 = (ImageView) findViewById(R.id.img_0);
        menuIcon2 = (ImageView) findViewById(R.id.img_1);
        menuIcon3 = (ImageView) findViewById(R.id.img_2);
        menuIcon4 = (ImageView) findViewById(R.id.img_3);
        menuIcon5 = (ImageView) findViewById(R.id.img_4);
        menuIcon6 = (ImageView) findViewById(R.id.img_5);

        tabLayout0 = (LinearLayout) findViewById(R.id.tab_0);
        tabLayout0.setOnClickListener(this);
        tabLayout1 = (LinearLayout) findViewById(R.id.tab_1);
        tabLayout1.setOnClickListener(this);
        tabLayout2 = (LinearLayout) findViewById(R.id.tab_2);
        tabLayout2.setOnClickListener(this);
        tabLayout3 = (LinearLayout) findViewById(R.id.tab_3);
        tabLayout3.setOnClickListener(this);
        tabLayout4 = (LinearLayout) findViewById(R.id.tab_4);
        tabLayout4.setOnClickListener(this);
        tabLayout5 = (LinearLayout) findViewById(R.id.tab_5);
        tabLayout5.setOnClickListener(this);

        // All extras are optional; missing strings become "" so the equals checks below cannot
        // throw on null.
        Intent fromFCMServiceIntent = getIntent();
        ArrayList<String> eventArray = fromFCMServiceIntent.getStringArrayListExtra("event");
        String gcmGubun = fromFCMServiceIntent.getStringExtra("gcmGubun");
        String gcmMessage = fromFCMServiceIntent.getStringExtra("gcmMessage");
        String gcmSno = fromFCMServiceIntent.getStringExtra("gcmSno");
        if (gcmGubun == null) {
            gcmGubun = "";
        }
        if (gcmMessage == null) {
            gcmMessage = "";
        }
        if (gcmSno == null) {
            gcmSno = "";
        }
        // Private preferences hold a per-event flag under "pref_event_" plus the event id, e.g.
        // "pref_event_12"; only the value "Y" suppresses that popup.
        SharedPreferences pref = getSharedPreferences("chat_event", MODE_PRIVATE);
        if (eventArray != null) {
            // Show each event popup that was not dismissed for good
            while (i < eventArray.size()) {
                if (!pref.getString(TextUtil.builder("pref_event_").append(eventArray.get(i)).toString(), "").equals("Y")) {
                    Intent intent = new Intent(appContext, EventPopup.class);
                    intent.putExtra("eventSno", eventArray.get(i));
                    startActivity(intent);
                }
                i++;
            }
        }
        // Starts on the first tab, the talk fragment, before any push-driven screen is opened on
        // top.
        selectedTab = 0;
        selectTab(selectedTab);
        if (isMember) {
        }
        // Push type decides the follow-up: "notice" opens NoticeWeb for id gcmSno, "event" opens
        // that one event popup marked with eventPush 1, and "main" shows gcmMessage in a dialog
        // that closes only through its button; any other value opens nothing.
        if (gcmGubun.equals("notice")) {
            Intent noticeIntent = new Intent(this, NoticeWeb.class);
            noticeIntent.putExtra("wr_id", gcmSno);
            noticeIntent.putExtra("bo_table", "notice");
            startActivity(noticeIntent);
        } else if (gcmGubun.equals("event")) {
            Intent eventIntent = new Intent(appContext, EventPopup.class);
            eventIntent.putExtra("eventSno", gcmSno);
            eventIntent.putExtra("eventPush", 1);
            startActivity(eventIntent);
        } else if (gcmGubun.equals("main")) {
            final String finalGcmMessage = gcmMessage;
            new AlertDialog.Builder(this).setTitle(R.string.infor).setMessage(finalGcmMessage).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
        // The badge sits at the top right of the third tab icon.
        badge = new BadgeView(this, menuIcon3);
        badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
    }

    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    public void onResume() {
        super.onResume();
        resumed = true;
        // skipRefresh is cleared on every resume, and members get a LoginCheckTask run with the
        // stored user_sno each time the screen comes back.
        skipRefresh = false;
        if (AppUtil.isMember(getApplicationContext())) {
            new LoginCheckTask(appContext).execute(new String[]{AppUtil.getPreference(getApplicationContext(), "user_sno")});
        }
    }

    public void onPause() {
        super.onPause();
        resumed = false;
    }

    public void onBackPressed() {
        // A second back press within two seconds closes the activity
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), R.string.info_kill, Toast.LENGTH_SHORT).show();
        }
        // The time is recorded after both branches, so a press at 10000 ms followed by one at
        // 11500 ms closes (12000 > 11500), while one at 12500 ms only shows the toast again.
        lastBackPressTime = System.currentTimeMillis();
    }

    public void onClick(View v) {
        // Maps the clicked tab to a selectTab index: tab_0 to 0, tab_1 to 1, tab_2 to 2, tab_3 to
        // 4, tab_4 to 5, tab_5 to 6; any other view id returns without changing tabs.
        int tab = 0;
        int id = v.getId();
        if (id != R.id.tab_4) {
            if (id == R.id.tab_5) {
                tab = 6;
            } else {
                switch (id) {
                    case R.id.tab_0:
                        break;
                    case R.id.tab_1:
                        tab = 1;
                        break;
                    case R.id.tab_2:
                        tab = 2;
                        break;
                    case R.id.tab_3:
                        tab = 4;
                        break;
                    default:
                        return;
                }
            }
        } else {
            tab = 5;
        }
        selectedTab = tab;
        selectTab(tab);
    }

    /**
     * Reachable from anywhere through static fields, but only after onCreate has set the icons,
     * Search and fragmentActivity. It resets every icon, then highlights one and builds the
     * fragment for the given index.
     */
    public static void selectTab(int tab) {
        menuIcon1.setImageResource(R.drawable.main_menu1);
        menuIcon2.setImageResource(R.drawable.main_menu2);
        menuIcon3.setImageResource(R.drawable.main_menu3);
        menuIcon4.setImageResource(R.drawable.main_menu4);
        menuIcon5.setImageResource(R.drawable.main_menu5);
        menuIcon6.setImageResource(R.drawable.main_menu7);
        // Alpha here runs from 0 to 255, so 70 dims an icon and 250 shows it nearly opaque.
        menuIcon1.setAlpha(70);
        menuIcon2.setAlpha(70);
        menuIcon3.setAlpha(70);
        menuIcon4.setAlpha(70);
        menuIcon5.setAlpha(70);
        menuIcon6.setAlpha(70);
        Fragment fragment = null;
        // Indices 0, 1, 2, 4, 5 and 6 each pick a fragment and tag; no other value sets either.
        switch (tab) {
            case 0:
                currentTag = "talk";
                menuIcon1.setAlpha(250);
                fragment = new TalkFragment();
                break;
            case 1:
                currentTag = "user";
                menuIcon2.setAlpha(250);
                fragment = new UserTabsFragment();
                break;
            case 2:
                currentTag = "";
                menuIcon3.setAlpha(250);
                fragment = new BangFragment();
                break;
            case 4:
                currentTag = "";
                menuIcon4.setAlpha(250);
                fragment = new PointFragment();
                break;
            case 5:
                currentTag = "";
                menuIcon5.setAlpha(250);
                fragment = new MoreFragment();
                break;
            case 6:
                currentTag = "video";
                menuIcon6.setAlpha(250);
                fragment = new VideoFragment();
                break;
        }
        // The search button is only shown on tabs that have a search bar
        if (currentTag.equals("")) {
            Search.setVisibility(View.GONE);
        } else {
            Search.setVisibility(View.VISIBLE);
        }
        // Replaces whatever is in ll_fragment, tagging the fragment "tName" plus the index, e.g.
        // "tName4" for PointFragment; commitAllowingStateLoss lets the switch go through even
        // after the activity state is saved, though the change is then not restored with that
        // state.
        fragmentActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.ll_fragment, fragment, TextUtil.builder("tName").append(Integer.toString(tab)).toString())
                .commitAllowingStateLoss();
    }
}
