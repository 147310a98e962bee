/*
 * Exercises MainActivity: bottom tabs swapping fragments, the title and the search button, the
 * header links, and the stopped-account and back-press exits. It also checks how extras on the
 * launching intent open event popups, notice posts or a blocking message. Each test builds the
 * activity from an intent and idles the main looper, so posted fragment work and started
 * activities are in place before the checks. Several checks reach views through static fields of
 * MainActivity and TalkFragment rather than through the activity instance.
 */
package me.calrivik.chat.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.chat.ui.MoreFragment;
import app.chat.ui.TalkFragment;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.ChatGroup;
import me.calrivik.chat.activity.EventPopup;
import me.calrivik.chat.activity.NoticeWeb;

/** Job 3 (tabs, title, search, header links), job 4 (launch extras), job 5 (back twice). */
public class MainActivityTest extends StartTest {

    private MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs what setup posted to the main looper, such as the first tab's fragment
        // transaction and any activity started from launch extras.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    private Intent launch() {
        // A plain launch intent with no extras; the push and splash tests add their own.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    @Test
    public void tabsSwapFragmentsTitleAndSearch() {
        registeredUser("Eun", "F");
        MainActivity main = open(launch());
        // The talk tab is tagged tName0 and shows the search button.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tName0") instanceof TalkFragment);
        assertEquals(main.getString(R.string.menu_talk), MainActivity.titleText.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.Search.getVisibility());

        // The search button toggles the talk tab's search bar
        MainActivity.Search.performClick();
        assertEquals(View.VISIBLE, TalkFragment.searchLayout.getVisibility());
        MainActivity.Search.performClick();
        assertEquals(View.GONE, TalkFragment.searchLayout.getVisibility());

        // tab_4 leads to the fragment tagged tName5, the MoreFragment profile screen, which hides
        // search.
        main.findViewById(R.id.tab_4).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tName5") instanceof MoreFragment);
        assertEquals(main.getString(R.string.menu_profile), MainActivity.titleText.getText().toString());
        assertEquals(View.GONE, MainActivity.Search.getVisibility());
        // The selected tab's icon is drawn at alpha 250 and the others at 70.
        assertEquals(250, MainActivity.menuIcon5.getImageAlpha());
        assertEquals(70, MainActivity.menuIcon1.getImageAlpha());
    }

    @Test
    public void searchShowsServerNoticeWhenSet() {
        registeredUser("Gil", "M");
        open(launch());
        // Once alertMessage is set, the search button shows that text in a dialog.
        MainActivity.alertMessage = "Search opens at level 2";
        MainActivity.Search.performClick();
        AlertDialog dialog = dialog();
        assertEquals("Search opens at level 2", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void headerLinksOpenGroupChatForMembersOnly() {
        registeredUser("Han", "M");
        MainActivity main = open(launch());
        // A member goes straight to ChatGroup from img_link4.
        main.findViewById(R.id.img_link4).performClick();
        assertEquals(ChatGroup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headerLinksAskVisitorsToJoin() {
        MainActivity main = open(launch());
        // A visitor gets the info_join dialog, and no activity starts.
        main.findViewById(R.id.img_link5).performClick();
        assertEquals(main.getString(R.string.info_join), shadowOf(dialog()).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void stoppedMemberIsShutOutOnResume() {
        // A stopped account is met on resume with a dialog that cannot be cancelled, and its
        // positive button finishes the activity.
        registeredUser("Ira", "M").stopped = true;
        MainActivity main = open(launch());
        AlertDialog dialog = dialog();
        assertEquals("This account has been stopped.", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        MainActivity main = open(launch());
        // The first back press only shows the info_kill toast; a second press right after finishes
        // the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.info_kill), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void splashEventsOpenPopupsNotDismissedForGood() {
        // Event 5 is marked as dismissed for good, so of the splash events 5 and 6 only 6 gets a
        // popup.
        context().getSharedPreferences("chat_event", Context.MODE_PRIVATE).edit().putString("pref_event_5", "Y").commit();
        MainActivity main = open(launch().putStringArrayListExtra("event", new ArrayList<>(Arrays.asList("5", "6"))));
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(EventPopup.class.getName(), popup.getComponent().getClassName());
        assertEquals("6", popup.getStringExtra("eventSno"));
        Intent after = shadowOf(main).getNextStartedActivity();
        // Either nothing else was started, or it is not a second EventPopup.
        assertTrue(after == null || !EventPopup.class.getName().equals(after.getComponent().getClassName()));
    }

    @Test
    public void noticePushOpensThePost() {
        // A notice push carries its post number in gcmSno, which becomes wr_id on the notice
        // board.
        MainActivity main = open(launch().putExtra("gcmGubun", "notice").putExtra("gcmSno", "2"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeWeb.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("wr_id"));
        assertEquals("notice", intent.getStringExtra("bo_table"));
    }

    @Test
    public void eventPushOpensPopupEvenIfDismissed() {
        // Unlike a splash event, an event push opens its popup despite the stored "Y" and marks it
        // with eventPush 1.
        context().getSharedPreferences("chat_event", Context.MODE_PRIVATE).edit().putString("pref_event_8", "Y").commit();
        MainActivity main = open(launch().putExtra("gcmGubun", "event").putExtra("gcmSno", "8"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EventPopup.class.getName(), intent.getComponent().getClassName());
        assertEquals("8", intent.getStringExtra("eventSno"));
        assertEquals(1, intent.getIntExtra("eventPush", 0));
    }

    @Test
    public void mainPushShowsBlockingMessage() {
        // A main push shows gcmMessage in a dialog that cannot be cancelled.
        open(launch().putExtra("gcmGubun", "main").putExtra("gcmMessage", "Server maintenance at 2am"));
        AlertDialog dialog = dialog();
        assertEquals("Server maintenance at 2am", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
