/*
 * Robolectric tests for the group message screen (ChatGroup) and the report screen (PoliceReport),
 * run against the stub server. Screens are built through this class's open, which records each
 * controller so close() can end any activity a test left running. Dialogs are driven through the
 * latest AlertDialog: confirm clicks its positive button and idles the main looper, so the click's
 * work has started before the next check. Server effects are then read back from the Store.
 */
package me.calrivik.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import common.util.AppUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.ServerTest;
import stubserver.Store;

public class GroupAndReportTest extends ServerTest {

    /**
     * Every controller built here, so teardown reaches screens the test did not close itself.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        // Activities that have already been destroyed are skipped.
        for (ActivityController<?> c : opened) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Null until a dialog has been shown, which is why one wait below checks for null first.
     */
    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, so any request or next dialog is under way before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the group screen and optionally picks female as the target sex. It always picks the
     * area option, enters the text and submits. Without chooseSex no target sex is set, which the
     * target check rejects.
     */
    private ChatGroup group(String text, boolean chooseSex) {
        ChatGroup group = open(ChatGroup.class, new Intent(context(), ChatGroup.class));
        if (chooseSex) ((RadioButton) group.findViewById(R.id.radioSexF)).setChecked(true);
        ((RadioButton) group.findViewById(R.id.radioArea)).setChecked(true);
        ((EditText) group.findViewById(R.id.txt_contents)).setText(text);
        group.findViewById(R.id.bt_submit).performClick();
        return group;
    }

    @Test
    public void groupMessageReachesMatchingUsersAndStoresLastTalk() {
        Store.User me = registeredUser("Me", "M");
        Store.User woman = server.store.addUser("Near", "F", "25");
        ChatGroup group = group("Hello everyone", true);
        // The first dialog confirms the send; the success text comes in a later dialog after the
        // reply, so the wait reads the newest dialog.
        confirm(latest());
        idleUntil(() -> latest() != null && latest().isShowing() && message(latest()).equals(group.getString(R.string.info_send_success)));
        assertEquals("Hello everyone", context().getSharedPreferences("chat_talk", Context.MODE_PRIVATE).getString("last_talk", ""));
        // After the charge the locally saved point balance must equal the Store's.
        assertEquals(me.point, AppUtil.getPrefInt(group, "user_point"));
        // Delivery shows up as the first message of a room between the sender and the matching
        // woman.
        Store.Room room = server.store.roomOf(me.sno, woman.sno);
        assertEquals("Hello everyone", server.store.messages(room.sno).get(0).text);
        confirm(latest());
        assertTrue(group.isFinishing());
    }

    @Test
    public void groupMessageChecksTargetThenLength() {
        registeredUser("Me", "M");
        // With no target sex the send_to message comes first; with one chosen, the text "a " is
        // stopped by the length check with send_2.
        ChatGroup group = group("Hello", false);
        assertEquals(group.getString(R.string.send_to), message(latest()));
        group = group("a ", true);
        assertEquals(group.getString(R.string.send_2), message(latest()));
    }

    @Test
    public void groupMessageWithoutPointsOpensPurchase() {
        Store.User me = registeredUser("Me", "M");
        server.store.addUser("Near", "F", "25");
        // Spends the member's whole balance, so the send is answered with a request to buy points.
        server.store.addPoint(me, -me.point, "spent", 0);
        ChatGroup group = group("Hello everyone", true);
        confirm(latest());
        idleUntil(() -> message(latest()).startsWith("You need"));
        // Confirming that answer starts the purchase screen PointBuy3.
        confirm(latest());
        assertEquals(PointBuy3.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The target's number goes in as a string; noBlock is passed as given, so tests can send Y,
     * empty or null.
     */
    private PoliceReport report(Store.User target, String noBlock) {
        Intent intent = new Intent(context(), PoliceReport.class).putExtra("user_sno2", "" + target.sno)
                .putExtra("user_name", target.name).putExtra("no_block", noBlock);
        return open(PoliceReport.class, intent);
    }

    @Test
    public void reportIsSentAndSuccessFinishes() {
        Store.User me = registeredUser("Me", "M");
        Store.User bad = server.store.addUser("Bad", "F", "30");
        PoliceReport report = report(bad, "Y");
        ((EditText) report.findViewById(R.id.txt_contents)).setText("spam links");
        report.findViewById(R.id.bt_submit).performClick();
        confirm(latest());
        idleUntil(() -> message(latest()).startsWith("Your report was received"));
        Map<String, String> stored = server.store.reports.get(server.store.reports.size() - 1);
        assertEquals("spam links", stored.get("content"));
        // With no_block Y the report keeps that flag, and the reporter does not end up blocking
        // the target.
        assertEquals("Y", stored.get("no_block"));
        assertFalse(server.store.isBlocked(me.sno, bad.sno));
        confirm(latest());
        assertTrue(report.isFinishing());
    }

    @Test
    public void reportLeftWithBackShowsNoDialogOnTheClosedScreen() throws InterruptedException {
        registeredUser("Me", "M");
        Store.User bad = server.store.addUser("Bad", "F", "30");
        PoliceReport report = report(bad, "");
        ((EditText) report.findViewById(R.id.txt_contents)).setText("spam links");
        report.findViewById(R.id.bt_submit).performClick();
        // The confirmation is kept so the test can show that no later dialog replaced it.
        AlertDialog ask = latest();
        confirm(ask);
        // The screen closes before the server answers; once the report is stored and all calls
        // end, the latest dialog must still be the confirmation.
        report.finish();
        idleUntil(() -> server.store.reports.stream().anyMatch(r -> r.get("user_sno2").equals("" + bad.sno)));
        finishServerCalls();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ask, latest());
    }

    @Test
    public void reportNeedsTwoCharacters() {
        registeredUser("Me", "M");
        // A one-character text is refused before anything is sent.
        PoliceReport report = report(server.store.addUser("Bad", "F", "30"), null);
        ((EditText) report.findViewById(R.id.txt_contents)).setText("x");
        report.findViewById(R.id.bt_submit).performClick();
        assertEquals(report.getString(R.string.singo2), message(latest()));
    }
}
