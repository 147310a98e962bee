/*
 * Robolectric tests of the user tab (openTab(1)), driving UserTabsFragment and its list or grid
 * child fragment against the stub server's Store in server.store. Each test registers a member (or
 * none, for a visitor), opens the tab and waits with idleUntil for loads to settle. It then clicks
 * views and checks fragment fields, the chat_order and chat_talk preferences, started intents,
 * toasts, alert dialogs and Store records. The list and grid helpers return a child only after its
 * first load has finished, so later assertions read loaded data.
 */
package me.calrivik.chat.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.chat.ui.UserListFragment;
import app.chat.ui.UserGridFragment;
import app.chat.ui.UserTabsFragment;
import app.model.TalkItem;
import common.util.AppUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.NoticeActivity;
import me.calrivik.chat.activity.PhotoViewAc;
import me.calrivik.chat.activity.PoliceReport;
import me.calrivik.chat.activity.ProfileActivity;
import stubserver.Store;

/** Issue 7: the user tab of MainActivity. */
public class UserTabTest extends TalkBase {

    /**
     * The child is looked up by tag "tName888" plus the tab index, so tab 1 gives "tName8881". A
     * non-null adapter with the progress dialog closed means the reply has been applied.
     */
    private UserListFragment list(Fragment tabs, int tab) {
        UserListFragment f = child(tabs, "tName888" + tab, UserListFragment.class);
        idleUntil(() -> f.adapter != null && !f.progressDialog.isShowing());
        return f;
    }

    /**
     * Same wait as list, for the grid child that the tab shows once view_grid is "Y".
     */
    private UserGridFragment grid(Fragment tabs, int tab) {
        UserGridFragment f = child(tabs, "tName888" + tab, UserGridFragment.class);
        idleUntil(() -> f.adapter != null && !f.progressDialog.isShowing());
        return f;
    }

    /**
     * Linear search by exact name. A missing name fails the test instead of returning -1, so calls
     * whose result is ignored also serve as a presence assertion.
     */
    private static int indexOf(List<TalkItem> items, String name) {
        for (int i = 0; i < items.size(); i++) if (items.get(i).name.equals(name)) return i;
        throw new AssertionError(name + " not listed");
    }

    /**
     * The chat_order file holds the saved tab choices (user_order, user_view, view_grid). Tests
     * read it to check that choices are saved, and write view_grid to start in grid mode.
     */
    private SharedPreferences order() {
        return context().getSharedPreferences("chat_order", Context.MODE_PRIVATE);
    }

    @Test
    public void incompleteNoticeReplyShowsNoBanner() throws InterruptedException {
        registeredUser("Ned", "M");
        // The user_notice reply loses its backColor field. Once that reply has been served, the
        // notice banner must stay GONE.
        AtomicInteger served = alter("user_notice", answer -> answer.remove("backColor"));
        UserTabsFragment tabs = (UserTabsFragment) openTab(1);
        afterAnswer(served);
        assertEquals(View.GONE, tabs.noticeLayout.getVisibility());
    }

    @Test
    public void oppositeSexByDefaultThenSavedOrderGridAndSexChoices() {
        registeredUser("Max", "M");
        UserTabsFragment tabs = (UserTabsFragment) openTab(1);
        // A male member starts on the female tab, ordered by distance.
        assertTrue(tabs.femaleTab.isSelected());
        assertTrue(tabs.distanceTab.isSelected());
        UserListFragment women = list(tabs, 1);
        assertTrue(women.users.stream().allMatch(u -> u.sex.equals("F")));
        indexOf(women.users, "Mina");

        click(tabs.timeTab);
        assertTrue(tabs.timeTab.isSelected());
        assertEquals(tabs.getString(R.string.order_time), order().getString("user_order", ""));
        assertEquals("F", order().getString("user_view", ""));
        // Computes the expected first row from the Store itself: the female member who is not an
        // admin and not stopped, with the largest udate, which time order must put at index 0.
        Store.User latest = null;
        for (Store.User u : server.store.users.values())
            if (u.member() && !u.admin && !u.stopped && u.sex.equals("F") && (latest == null || u.udate > latest.udate)) latest = u;
        assertEquals(latest.name, list(tabs, 1).users.get(0).name);

        // Grid mode lists only users that have a thumbnail, and the sex filter still holds.
        click(tabs.gridButton);
        assertEquals("Y", order().getString("view_grid", ""));
        UserGridFragment photos = grid(tabs, 1);
        assertFalse(photos.items.isEmpty());
        assertTrue(photos.items.stream().allMatch(u -> !u.thumb.isEmpty() && u.sex.equals("F")));

        click(tabs.maleTab);
        assertEquals("M", order().getString("user_view", ""));
        // The male tab's child is tag index 2 and stays in grid mode.
        UserGridFragment men = grid(tabs, 2);
        indexOf(men.items, "Tae");
        assertTrue(men.items.stream().allMatch(u -> u.sex.equals("M")));
    }

    @Test
    public void scrollLoadsTheNextPageAndPullReloads() {
        List<Store.User> pals = new ArrayList<>();
        // With 21 extra women, Ned's female list is longer than one 20-row page, so the first load
        // stops at 20 and a second page exists.
        for (int i = 0; i < 21; i++) pals.add(server.store.addUser("Pal" + i, "F", "25"));
        try {
            registeredUser("Ned", "M");
            UserListFragment f = list(openTab(1), 1);
            assertEquals(20, f.users.size());
            // Calls the scroll listener directly with first 1 and 19 visible rows out of 20 loaded
            // (1 + 19 = 20), so the last loaded row counts as on screen.
            shadowOf(f.listView).getOnScrollListener().onScroll(f.listView, 1, 19, 20);
            idleUntil(() -> f.users.size() > 20 && !f.progressDialog.isShowing());
            assertEquals(2, f.page);
            // A pull refresh must return to page 1 with a single 20-row page.
            f.onRefresh();
            idleUntil(() -> f.page == 1 && f.users.size() == 20 && !f.progressDialog.isShowing());
        } finally {
            for (Store.User u : pals) u.stopped = true; // off the list for the other tests
        }
    }

    @Test
    public void keywordNeedsTwoCharacters() {
        registeredUser("Oli", "M");
        UserTabsFragment tabs = (UserTabsFragment) openTab(1);
        list(tabs, 1);
        // searchEdit is a static field, so it is set on the class and not on the tabs instance.
        UserTabsFragment.searchEdit.setText("M");
        click(tabs.searchButton);
        // A one-character keyword only raises this alert. A keyword of two or more characters
        // reloads tab 1 with the matches.
        assertEquals("검색어는 최소 2글자 이상 입력하셔야 합니다.", message(alertAfter(null)));
        UserTabsFragment.searchEdit.setText("Mina");
        click(tabs.searchButton);
        List<TalkItem> found = list(tabs, 1).users;
        assertEquals(1, found.size());
        assertEquals("Mina", found.get(0).name);
    }

    @Test
    public void noticeAdAndGpsBannersAndTheTimerStopsOnPause() {
        registeredUser("Pia", "F");
        UserTabsFragment tabs = (UserTabsFragment) openTab(1);
        // The GPS banner is visible at once, while the notice and ad banners appear only after
        // their replies arrive.
        assertEquals(View.VISIBLE, tabs.gpsLayout.getVisibility());
        idleUntil(() -> tabs.noticeLayout.getVisibility() == View.VISIBLE);
        assertEquals("Notice Attend every day for free points", tabs.noticeText.getText().toString());
        idleUntil(tabs.adLayout::hasOnClickListeners);
        clearStarted();
        click(tabs.adLayout);
        assertEquals(NoticeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Pausing the main activity must null refreshTimer. The resume call returns the activity
        // to the running state.
        main.pause();
        assertNull(tabs.refreshTimer);
        main.resume();
    }

    @Test
    public void aMessageFromTheListSavesTextAndPointsAndTheUserCanBeReported() {
        Store.User me = registeredUser("Quin", "M");
        UserListFragment f = list(openTab(1), 1);
        // Builds Mina's row through the adapter without a convertView, so clicks on its children
        // run the row's own listeners.
        View row = f.adapter.getView(indexOf(f.users, "Mina"), null, f.listView);
        clearStarted();
        click(row.findViewById(R.id.imgProfile));
        Intent photo = nextStarted();
        assertEquals(PhotoViewAc.class.getName(), photo.getComponent().getClassName());
        // The photo viewer gets a URL ending in the member's photo path, /files/member/ plus
        // photoKey.
        assertTrue(photo.getStringExtra("image_url").endsWith("/files/member/" + server.store.userByName("Mina").photoKey));

        click(row.findViewById(R.id.btnChat));
        // The report icon in the talk dialog opens PoliceReport naming the chosen user.
        click(f.talkDialog.findViewById(R.id.imgPoli));
        Intent report = nextStarted();
        assertEquals(PoliceReport.class.getName(), report.getComponent().getClassName());
        assertEquals("Mina", report.getStringExtra("user_name"));

        ((EditText) f.talkDialog.findViewById(R.id.edtMessage)).setText("Hi Mina, from the list");
        // Sending must close the dialog, show info_mess_ok and keep the typed text as last_talk.
        click(f.talkDialog.findViewById(R.id.bt_right));
        idleUntil(() -> !f.talkDialog.isShowing());
        assertEquals(f.getString(R.string.info_mess_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("Hi Mina, from the list", context().getSharedPreferences("chat_talk", 0).getString("last_talk", ""));
        // After the message is charged, the local user_point pref and the Store record must agree
        // on 900.
        assertEquals(900, AppUtil.getPrefInt(context(), "user_point"));
        assertEquals(900, me.point);
    }

    @Test
    public void aMessageFromTheGridSavesTheTypedText() {
        registeredUser("Sam", "M");
        // A saved view_grid of "Y" makes the tab open in grid mode, so grid() finds its child on
        // tab 1.
        order().edit().putString("view_grid", "Y").commit();
        UserGridFragment f = grid(openTab(1), 1);
        click(f.adapter.getView(indexOf(f.items, "Jisoo"), null, f.gridView).findViewById(R.id.btnChat));
        ((EditText) f.talkDialog.findViewById(R.id.edtMessage)).setText("Hello Jisoo, from the grid");
        click(f.talkDialog.findViewById(R.id.bt_right));
        idleUntil(() -> !f.talkDialog.isShowing());
        assertEquals("Hello Jisoo, from the grid", context().getSharedPreferences("chat_talk", 0).getString("last_talk", ""));
    }

    @Test
    public void inTheGridShortOfPointsWithoutAStoreExplainsWhy() {
        // A zero balance makes sending fail with the server's "You need … points" reply, which the
        // app shows as an offer.
        registeredUser("Rex", "M").point = 0;
        order().edit().putString("view_grid", "Y").commit();
        UserGridFragment f = grid(openTab(1), 1);
        View cell = f.adapter.getView(indexOf(f.items, "Jisoo"), null, f.gridView);
        clearStarted();
        click(cell.findViewById(R.id.imgFile));
        assertEquals(PhotoViewAc.class.getName(), nextStarted().getComponent().getClassName());
        click(cell.findViewById(R.id.btnChat));
        click(f.talkDialog.findViewById(R.id.imgPoli));
        assertEquals("Jisoo", nextStarted().getStringExtra("user_name"));
        ((EditText) f.talkDialog.findViewById(R.id.edtMessage)).setText("Hello Jisoo");
        click(f.talkDialog.findViewById(R.id.bt_right));
        AlertDialog offer = alertAfter(null);
        assertTrue(message(offer).startsWith("You need"));
        // Accepting the offer leads to a second alert whose text is info_google.
        click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(f.getString(R.string.info_google), message(alertAfter(offer)));
    }

    @Test
    public void aVisitorIsAskedToJoin() {
        // No registeredUser call here, so the tab opens as a visitor and its list is tag index 0.
        UserListFragment f = list(openTab(1), 0);
        click(f.adapter.getView(indexOf(f.users, "Mina"), null, f.listView).findViewById(R.id.btnChat));
        AlertDialog join = alertAfter(null);
        // A visitor's chat click asks them to join, and the positive button opens ProfileActivity.
        assertEquals(f.getString(R.string.info_join_go), message(join));
        clearStarted();
        click(join.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
