/*
 * Drives the More tab of the main screen against the stub server. Each test registers a user, or
 * none for a visitor, then opens the tab and waits on the fragment's fields. It then clicks
 * entries and checks which screen or dialog follows. The main and more fields are set only by
 * openMoreTab, and every test calls it before reading them. Per test, server replies are held,
 * sent to an unreachable server or altered, to cover a reload on resume, a late answer after
 * leaving the tab, and bad ad data.
 */
package me.calrivik.chat.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import common.util.AppUtil;

import app.chat.ui.MoreFragment;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.BlockAc;
import me.calrivik.chat.activity.CashInfo;
import me.calrivik.chat.activity.ChatActivity;
import me.calrivik.chat.activity.ConfigActivity;
import me.calrivik.chat.activity.CustomerCenter;
import me.calrivik.chat.activity.PhoneNumberPre;
import me.calrivik.chat.activity.NoticeActivity;
import me.calrivik.chat.activity.PhotoViewAc;
import me.calrivik.chat.activity.ProfileActivity;
import stubserver.Store;

/** Issue 12 job 1: the More tab (MainActivity tab_4, MoreFragment). */
public class MoreTabTest extends MoreAreaTest {

    private MainActivity main;
    private MoreFragment more;

    /**
     * Builds the main screen and switches to the fourth tab, keeping both so later steps can click
     * views on main and read the fragment's fields.
     */
    private void openMoreTab() {
        main = openMain();
        more = tab(main, R.id.tab_4, "tName5");
    }

    /**
     * Clicks a view and reports where it led. An explicit intent gives its target class name; an
     * intent with no component gives its data string, which is how the web-address entry below is
     * checked.
     */
    private String open(int id) {
        main.findViewById(id).performClick();
        Intent intent = started(main);
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    @Test
    public void headerFromProfileAndEveryEntry() {
        Store.User me = registeredUser("MoreAmy", "F");
        me.thumb = "/files/member/thum_amy.jpg";
        me.image = "/files/member/amy.jpg";
        openMoreTab();
        // The profile arrives asynchronously, so the name is awaited before anything else is read.
        // The age line joins the gender string, the age 20 and the age suffix.
        idleUntil(() -> more.nameText.getText().toString().equals("MoreAmy"));
        assertEquals(main.getString(R.string.str_womansung) + " 20" + main.getString(R.string.str_age), more.ageText.getText().toString());
        assertEquals(main.getString(R.string.join_mind1), more.mindText.getText().toString());
        assertEquals(View.VISIBLE, more.phoneLayout.getVisibility());

        // The photo screen gets the full image path, not the thumbnail set just above.
        more.userPhoto.performClick();
        Intent photo = started(main);
        assertEquals(PhotoViewAc.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getStringExtra("image_url").endsWith("/files/member/amy.jpg"));

        assertEquals(ProfileActivity.class.getName(), open(R.id.btnProfile));
        // The notice entry opens a board screen chosen by the bo_table extra rather than by class,
        // so only the extra is checked.
        main.findViewById(R.id.lay_notice).performClick();
        assertEquals("notice", started(main).getStringExtra("bo_table"));
        assertEquals(BlockAc.class.getName(), open(R.id.lay_guide));
        // The centre entry opens a chat whose INFO bundle carries the fixed sender number 88.
        main.findViewById(R.id.lay_center).performClick();
        Intent center = started(main);
        assertEquals(ChatActivity.class.getName(), center.getComponent().getClassName());
        assertEquals("88", center.getBundleExtra("INFO").getString("gcm_fuser_sno"));
        assertEquals(ConfigActivity.class.getName(), open(R.id.layConfig));
        assertEquals(PhoneNumberPre.class.getName(), open(R.id.layPhone));
        // This entry's intent has no component, so open returns its web address.
        assertEquals("http://www.cyber1388.kr/", open(R.id.layYouth));
        main.findViewById(R.id.laySingo).performClick();
        Intent singo = started(main);
        assertEquals(CustomerCenter.class.getName(), singo.getComponent().getClassName());
        assertEquals("S", singo.getStringExtra("mode"));
        assertEquals(CashInfo.class.getName(), open(R.id.layCash));
    }

    @Test
    public void failedProfileLoadIsAskedAgainOnResume() {
        registeredUser("MoreDee", "F");
        // A server address on an unreachable local port makes the profile request fail.
        System.setProperty(AppUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
        openMoreTab();
        // Waiting for isLoading to drop as well as for the toast makes sure the failed request is
        // over, so the resume below starts a fresh one instead of meeting one still running.
        idleUntil(() -> main.getString(R.string.internet_nogood).equals(ShadowToast.getTextOfLatestToast()) && !more.isLoading);
        System.setProperty(AppUtil.SERVER_PROPERTY, server.baseUrl());
        // Pausing and resuming the activity makes the tab ask for the profile again, now from the
        // working server.
        controller.pause().resume();
        idleUntil(() -> more.nameText.getText().toString().equals("MoreDee"));
    }

    @Test
    public void profileAnsweredAfterLeavingTheTabIsDropped() throws InterruptedException {
        registeredUser("MoreEve", "F");
        CountDownLatch answer = new CountDownLatch(1);
        // The profile_get handler blocks on the latch for up to ten seconds, so the reply can only
        // arrive after the tab has been left.
        AtomicInteger served = alter("profile_get", reply -> {
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        try {
            openMoreTab();
            tab(main, R.id.tab_2, "tName2");
            // A null activity shows the fragment is already detached while the reply is still
            // held.
            assertNull(more.getActivity());
        } finally {
            // Released in finally so the held reply never waits out its ten seconds, even when an
            // assertion above fails.
            answer.countDown();
        }
        // Once the reply has been served, the name must still be empty: a detached fragment drops
        // the answer.
        afterAnswer(served);
        assertEquals("", more.nameText.getText().toString());
    }

    @Test
    public void attendanceCheckOncePerDay() {
        Store.User me = registeredUser("MoreBen", "M");
        int before = me.point;
        openMoreTab();
        main.findViewById(R.id.lay_attend).performClick();
        AlertDialog first = dialogAfter(null);
        // The dialog reports the store's attendance bonus, and the user's points rise by exactly
        // that amount.
        assertEquals("Attendance checked.\n+" + server.store.attendPoint + " points", message(first));
        assertEquals(before + server.store.attendPoint, me.point);
        confirm(first);

        // A second check on the same day is refused with the generic error message.
        main.findViewById(R.id.lay_attend).performClick();
        assertEquals(main.getString(R.string.str_error), message(dialogAfter(first)));
    }

    @Test
    public void visitorsGetTheJoinDialogAndNoStoreNoPurchase() {
        // No user is registered, so the app runs as a visitor.
        openMoreTab();
        main.findViewById(R.id.lay_attend).performClick();
        AlertDialog join = dialogAfter(null);
        assertEquals(main.getString(R.string.info_join), message(join));
        main.findViewById(R.id.laySingo).performClick();
        assertEquals(main.getString(R.string.info_join), message(dialogAfter(join)));
        // No screen was started, so neither member-only entry got past the join dialog.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A man's cash entry buys points, which needs the Play Store this host lacks
        AlertDialog last = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.layCash).performClick();
        assertEquals(main.getString(R.string.info_google), message(dialogAfter(last)));
    }

    @Test
    public void adBannerWithABadColourIsLeftOut() throws InterruptedException {
        registeredUser("MoreFay", "M");
        // An empty background colour in the banner reply is the bad data under test.
        AtomicInteger served = alter("ad_banner", answer -> answer.put("ad_backcolor", ""));
        openMoreTab();
        idleUntil(() -> more.adUrl != null);
        // Waiting for the reply to be served, not just for adUrl, lets the banner handling finish
        // before the listener is checked.
        afterAnswer(served);
        // No click listener means the banner was left inert.
        assertFalse(main.findViewById(R.id.layAD).hasOnClickListeners());
    }

    @Test
    public void adBannerOpensItsScreen() {
        registeredUser("MoreCid", "M");
        openMoreTab();
        // The banner's link here is a screen's class name, so clicking opens that screen.
        idleUntil(() -> more.adUrl != null);
        main.findViewById(R.id.layAD).performClick();
        assertEquals(NoticeActivity.class.getName(), started(main).getComponent().getClassName());
    }
}
