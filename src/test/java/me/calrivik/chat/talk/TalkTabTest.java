/*
 * Exercises the talk tab of MainActivity against the stub server: distance tabs, list and grid
 * modes, paging, keyword search, banners, the GPS prompt, notes to authors, reports, photos,
 * deletion and a forced update. Each test registers a user (or none, for a visitor), seeds
 * server.store, and opens tab 0 through openTab from TalkBase. list() waits for a tab's
 * TalkListFragment to finish loading, memos() reduces its items to their texts, and row() builds
 * one row through the adapter so its buttons can be clicked. Tests that change shared store fields
 * restore them in a finally block, because other tests read the same store.
 */
package me.calrivik.chat.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.chat.ui.TalkFragment;
import app.chat.ui.TalkListFragment;
import app.chat.ui.TalkThumbFragment;
import app.model.TalkItem;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.NoticeActivity;
import me.calrivik.chat.activity.PhotoViewAc;
import me.calrivik.chat.activity.PointBuy3;
import me.calrivik.chat.activity.PoliceReport;
import me.calrivik.chat.activity.ProfileActivity;
import me.calrivik.chat.activity.WebContents;
import stubserver.Store;

/** Issue 6, jobs 1-6: the talk tab of MainActivity. */
public class TalkTabTest extends TalkBase {

    /**
     * Child list tags are "tName555" followed by the distance tab index; for example, tab 3 is
     * looked up as "tName5553".
     */
    private TalkListFragment list(Fragment talk, int tab) {
        TalkListFragment f = child(talk, "tName555" + tab, TalkListFragment.class);
        // A non-null adapter together with a hidden progress dialog marks the point where the
        // first page has come back and been bound to the list.
        idleUntil(() -> f.adapter != null && !f.progressDialog.isShowing());
        return f;
    }

    private static List<String> memos(List<TalkItem> items) {
        List<String> out = new ArrayList<>();
        // The shown text is memo, falling back to talkMemo when memo is empty; for example, memo
        // "" and talkMemo "Ara says hi" give "Ara says hi".
        for (TalkItem item : items) out.add(item.memo.isEmpty() ? item.talkMemo : item.memo);
        return out;
    }

    /** The row view of the first talk by name, as the list's adapter builds it. */
    private View row(TalkListFragment f, String name) {
        // Matches only the first item with that name, and passes a null convertView so the adapter
        // builds a new row whose buttons carry that item's listeners.
        for (int i = 0; i < f.talkItems.size(); i++)
            if (f.talkItems.get(i).name.equals(name)) return f.adapter.getView(i, null, f.talkList);
        // Fails the test when no listed talk has the name, instead of returning null.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void distanceTabsGridModeIsSavedAndLastPageStopsPaging() {
        Store.User me = registeredUser("Ara", "F");
        // Puts a talk by this user on the board, so the mine tab at the end of the test has
        // exactly one entry.
        server.store.putTalk(me.sno, "talk", "Ara says hi", "", "");
        TalkFragment talk = (TalkFragment) openTab(0);
        assertTrue(memos(list(talk, 0).talkItems).contains("Weekend football, anyone?"));

        // Distance tab 3 must include the coffee-chat talk and leave out the other two seeded
        // talks that tab 0 shows.
        click(talk.tabButton3);
        List<String> near = memos(list(talk, 3).talkItems);
        assertTrue(near.contains("Anyone up for a coffee chat tonight?"));
        assertFalse(near.contains("New in town, looking for friends"));
        assertFalse(near.contains("Weekend football, anyone?"));

        // Switching to the grid is saved as view_grid "Y" in chat_order, and the grid fragment
        // takes over the same "tName5553" tag the list used.
        click(talk.listViewButton);
        assertEquals("Y", context().getSharedPreferences("chat_order", Context.MODE_PRIVATE).getString("view_grid", ""));
        TalkThumbFragment grid = child(talk, "tName5553", TalkThumbFragment.class);
        idleUntil(() -> grid.adapter != null && !grid.progressDialog.isShowing());
        assertTrue(memos(grid.talkList).contains("Anyone up for a coffee chat tonight?"));

        click(talk.tabButton5);
        TalkListFragment mine = list(talk, 5);
        assertEquals(List.of("Ara says hi"), memos(mine.talkItems));
        // The mine tab sets no scroll listener on its list, so scrolling never asks for a further
        // page.
        assertNull(shadowOf(mine.talkList).getOnScrollListener());
    }

    @Test
    public void aTapAfterASwipeLeavesTheBannerAsItIs() {
        registeredUser("Aya", "F");
        TalkListFragment f = list(openTab(0), 0);
        gesture(f.talkList, 300, 300, 200, 200);
        // banVisible and banLayout are statics of TalkListFragment, so the checks read the class
        // fields directly and not an instance.
        assertFalse(TalkListFragment.banVisible);
        gesture(f.talkList, 50, 50);
        assertFalse(TalkListFragment.banVisible);
        assertEquals(View.INVISIBLE, TalkListFragment.banLayout.getVisibility());
    }

    @Test
    public void savedGridModeOpensTheGrid() {
        registeredUser("Abe", "M");
        // commit() writes the preference synchronously, so the talk tab reads grid mode when it
        // builds its first child and opens a TalkThumbFragment under "tName5550".
        context().getSharedPreferences("chat_order", Context.MODE_PRIVATE).edit().putString("view_grid", "Y").commit();
        TalkThumbFragment grid = child(openTab(0), "tName5550", TalkThumbFragment.class);
        // a tap after a swipe leaves the banner as it is
        gesture(grid.gridView, 300, 300, 200, 200);
        gesture(grid.gridView, 50, 50);
        assertFalse(TalkThumbFragment.bannerShown);
    }

    @Test
    public void scrollLoadsTheNextPageAndPullReloads() {
        List<Store.User> pagers = new ArrayList<>();
        // Adds 21 talks, one more than the 20-item first page checked below, so a second page
        // exists.
        for (int i = 0; i < 21; i++) {
            pagers.add(server.store.addUser("Pager" + i, "M", "30"));
            server.store.putTalk(pagers.get(i).sno, "talk", "page talk " + i, "", "");
        }
        try {
            registeredUser("Bo", "M");
            TalkListFragment f = list(openTab(0), 0);
            assertEquals(20, f.talkItems.size());
            // onScroll takes the first visible item, the visible count and the total: 1 + 19 = 20
            // reaches the last of the 20 loaded items, which triggers the load of page 2.
            shadowOf(f.talkList).getOnScrollListener().onScroll(f.talkList, 1, 19, 20);
            idleUntil(() -> f.talkItems.size() > 20 && !f.progressDialog.isShowing());
            assertEquals(2, f.page);
            // A pull-to-refresh goes back to page 1 and replaces the list with the first 20 items.
            f.onRefresh();
            idleUntil(() -> f.page == 1 && f.talkItems.size() == 20 && !f.progressDialog.isShowing());
        } finally {
            // Per its comment, marking the users stopped takes them off the board, since the test
            // has no way to remove them from the store.
            for (Store.User u : pagers) u.stopped = true; // off the board for the other tests
        }
    }

    @Test
    public void keywordNeedsTwoCharactersAndSearchAbleReachesMain() {
        registeredUser("Cho", "F");
        // The store's searchAble text must reach MainActivity.alertMessage once the list has
        // loaded.
        server.store.searchAble = "Search opens at level 2";
        try {
            TalkFragment talk = (TalkFragment) openTab(0);
            list(talk, 0);
            assertEquals("Search opens at level 2", MainActivity.alertMessage);
            TalkFragment.searchInput.setText("f");
            click(talk.searchButton);
            // A one-character keyword is rejected with this alert, and no search request is sent.
            assertEquals("검색어는 최소 2글자 이상 입력하셔야 합니다.", message(alertAfter(null)));
            TalkFragment.searchInput.setText("football");
            click(talk.searchButton);
            // A keyword of two or more characters reloads tab 0 with only the talks that match it.
            assertEquals(List.of("Weekend football, anyone?"), memos(list(talk, 0).talkItems));
        } finally {
            server.store.searchAble = "";
        }
    }

    @Test
    public void noticeAndAdBannersOpenTheirLinksAndTheTimerStopsOnPause() {
        registeredUser("Dan", "M");
        // The seeded banner is kept so the finally block can put it back for the other tests.
        String[] seeded = server.store.banners.get("talk_notice");
        server.store.banners.put("talk_notice", new String[]{"<b>Event</b> today", "#FFEECC", "https://event.example/today", "Event", "Y"});
        try {
            TalkFragment talk = (TalkFragment) openTab(0);
            idleUntil(() -> talk.noticeLayout.getVisibility() == View.VISIBLE);
            // The first field is shown with its HTML tags stripped, and the third field is handed
            // to WebContents as goUrl when the banner is clicked.
            assertEquals("Event today", talk.noticeText.getText().toString());
            // Drains earlier activity starts so nextStarted returns the one caused by the click
            // that follows.
            clearStarted();
            click(talk.noticeLayout);
            Intent web = nextStarted();
            assertEquals(WebContents.class.getName(), web.getComponent().getClassName());
            assertEquals("https://event.example/today", web.getStringExtra("goUrl"));

            // The ad layout gets its click listener only after its own server answer arrives, so
            // the test waits for that before clicking.
            idleUntil(talk.adLayout::hasOnClickListeners);
            click(talk.adLayout);
            assertEquals(NoticeActivity.class.getName(), nextStarted().getComponent().getClassName());

            main.pause();
            // Pausing MainActivity clears the fragment's refreshTimer, and resuming it leaves the
            // activity in a state closeMain can pause, stop and destroy.
            assertNull(talk.refreshTimer);
            main.resume();
        } finally {
            server.store.banners.put("talk_notice", seeded);
        }
    }

    @Test
    public void incompleteNoticeReplyShowsNoBanner() throws InterruptedException {
        registeredUser("Dot", "F");
        // alter drops backColor from the stub's talk_notice answer, and the counter it returns is
        // passed to afterAnswer before the check, so the reply has been handled when the layout is
        // read.
        AtomicInteger served = alter("talk_notice", answer -> answer.remove("backColor"));
        TalkFragment talk = (TalkFragment) openTab(0);
        afterAnswer(served);
        assertEquals(View.GONE, talk.noticeLayout.getVisibility());
    }

    @Test
    public void withoutPermissionTheGpsBannerOpensAppSettings() {
        registeredUser("Eli", "M");
        TalkFragment talk = (TalkFragment) openTab(0);
        // No location permission is granted here, so the GPS banner is shown, and its button opens
        // this app's details page in system settings.
        assertEquals(View.VISIBLE, talk.gpsLayout.getVisibility());
        clearStarted();
        click(talk.gpsButton);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void aKnownPositionIsSentWithGpsUpdate() {
        Store.User me = registeredUser("Fin", "M");
        // With the permission granted, the GPS provider enabled and a current last-known fix set,
        // the tab has a position to report.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location busan = new Location(LocationManager.GPS_PROVIDER);
        busan.setLatitude(35.1796);
        busan.setLongitude(129.0756);
        busan.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, busan);
        TalkFragment talk = (TalkFragment) openTab(0);
        // The server-side user must receive the fix's coordinates, and the GPS banner is then
        // hidden.
        idleUntil(() -> me.lat == 35.1796 && me.lng == 129.0756);
        assertEquals(View.GONE, talk.gpsLayout.getVisibility());
    }

    @Test
    public void aNoteToTheAuthorSavesTheTextAndPointsOrShowsTheServerMessage() {
        Store.User me = registeredUser("Gia", "F");
        // The last note text saved in chat_talk is what the note dialog shows prefilled.
        context().getSharedPreferences("chat_talk", 0).edit().putString("last_talk", "Hi there").commit();
        TalkListFragment f = list(openTab(0), 0);
        click(row(f, "Mina").findViewById(R.id.btnChat));
        EditText text = f.inputDialog.findViewById(R.id.edtMessage);
        assertEquals("Hi there", text.getText().toString());

        text.setText("a");
        click(f.inputDialog.findViewById(R.id.bt_right));
        // A one-character note is refused with this alert before anything is sent.
        assertEquals("Write a message of 2 or more characters.", message(alertAfter(null)));

        text.setText("Hello Mina");
        click(f.inputDialog.findViewById(R.id.bt_right));
        idleUntil(() -> !f.inputDialog.isShowing());
        assertEquals(f.getString(R.string.info_mess_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("Hello Mina", context().getSharedPreferences("chat_talk", 0).getString("last_talk", ""));
        assertEquals(me.point, common.util.AppUtil.getPrefInt(context(), "user_point"));
        // The server leaves the user with 900 points after the note, and the app copies that
        // balance into user_point.
        assertEquals(900, me.point);
    }

    @Test
    public void shortOfPointsOffersThePurchaseScreenWhereAStoreIsFound() {
        // Ten points is too few for a note, so the server answer leads to the purchase offer.
        registeredUser("Hal", "M").point = 10;
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing the com.android.vending package gives the app a store to find, which is what
        // makes the purchase offer lead to PointBuy3.
        shadowOf(context().getPackageManager()).installPackage(store);
        TalkListFragment f = list(openTab(0), 0);
        click(row(f, "Jisoo").findViewById(R.id.btnChat));
        ((EditText) f.inputDialog.findViewById(R.id.edtMessage)).setText("Hello Jisoo");
        click(f.inputDialog.findViewById(R.id.bt_right));
        AlertDialog offer = alertAfter(null);
        assertTrue(message(offer).startsWith("You need"));
        clearStarted();
        click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(PointBuy3.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aVisitorIsAskedToJoin() {
        // No user is registered, so the note button asks the visitor to join, and confirming opens
        // ProfileActivity.
        TalkListFragment f = list(openTab(0), 0);
        click(row(f, "Mina").findViewById(R.id.btnChat));
        AlertDialog join = alertAfter(null);
        assertEquals(f.getString(R.string.info_join_go), message(join));
        clearStarted();
        click(join.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void reportPhotoAndDeleteMyTalk() {
        Store.User me = registeredUser("Ivy", "F");
        // The own talk carries a thumbnail path and a full image path; the photo viewer must
        // receive the full one.
        server.store.putTalk(me.sno, "talk", "Ivy with a photo", "/files/talk/ivy_thum.jpg", "/files/talk/ivy.jpg");
        TalkListFragment f = list(openTab(0), 0);
        clearStarted();
        click(row(f, "Tae").findViewById(R.id.btnChat));
        click(f.inputDialog.findViewById(R.id.imgPoli));
        Intent report = nextStarted();
        assertEquals(PoliceReport.class.getName(), report.getComponent().getClassName());
        // The report screen gets the other author's sno as a string, their name, and an empty
        // no_block extra.
        assertEquals(server.store.userByName("Tae").sno + "", report.getStringExtra("user_sno2"));
        assertEquals("Tae", report.getStringExtra("user_name"));
        assertEquals("", report.getStringExtra("no_block"));

        View mine = row(f, "Ivy");
        click(mine.findViewById(R.id.imgFile));
        Intent photo = nextStarted();
        assertEquals(PhotoViewAc.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getStringExtra("image_url").endsWith("/files/talk/ivy.jpg"));

        // On the user's own row the note button is hidden and the delete button is used instead.
        assertEquals(View.GONE, mine.findViewById(R.id.btnChat).getVisibility());
        click(mine.findViewById(R.id.btnDel));
        click(alertAfter(null).getButton(AlertDialog.BUTTON_POSITIVE));
        // After the delete is confirmed, the server drops the talk, and the list reloads without
        // it while still listing other talks.
        idleUntil(() -> server.store.talkOf(me.sno, "talk") == null);
        idleUntil(() -> !f.progressDialog.isShowing() && !memos(f.talkItems).contains("Ivy with a photo") && f.talkItems.size() > 0);
    }

    @Test
    public void theGridSendsANoteToAnAuthor() {
        registeredUser("Jon", "M");
        context().getSharedPreferences("chat_order", Context.MODE_PRIVATE).edit().putString("view_grid", "Y").commit();
        TalkThumbFragment grid = child(openTab(0), "tName5550", TalkThumbFragment.class);
        idleUntil(() -> grid.adapter != null && !grid.progressDialog.isShowing());
        int at = -1;
        // at ends as the last grid index whose author is Yuna; getView builds that cell so its
        // note button can be clicked.
        for (int i = 0; i < grid.talkList.size(); i++) if (grid.talkList.get(i).userName.equals("Yuna")) at = i;
        View cell = grid.adapter.getView(at, null, grid.gridView);
        click(cell.findViewById(R.id.btnChat));
        ((EditText) grid.messageDialog.findViewById(R.id.edtMessage)).setText("Hi Yuna, from the grid");
        click(grid.messageDialog.findViewById(R.id.bt_right));
        idleUntil(() -> !grid.messageDialog.isShowing());
        // A note sent from the grid is saved as last_talk just like one sent from the list.
        assertEquals("Hi Yuna, from the grid", context().getSharedPreferences("chat_talk", 0).getString("last_talk", ""));
    }

    @Test
    public void aForcedUpdateOpensTheStoreAndCloses() {
        registeredUser("Kim", "F");
        server.store.updateMode = "F";
        server.store.updateMess = "Please update";
        // A forced update answer on the tab's load shows the update message, opens the store URL
        // as the intent's data and finishes MainActivity.
        server.store.storeUrl = "market://details?id=me.calrivik.chat";
        try {
            list(openTab(0), 0);
            AlertDialog update = alertAfter(null);
            assertEquals("Please update", message(update));
            clearStarted();
            click(update.getButton(AlertDialog.BUTTON_POSITIVE));
            assertEquals("market://details?id=me.calrivik.chat", nextStarted().getDataString());
            assertTrue(main.get().isFinishing());
        } finally {
            server.store.updateMode = "";
            server.store.updateMess = "";
            server.store.storeUrl = "";
        }
    }
}
