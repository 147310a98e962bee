/*
 * Exercises ChatActivity against the stub server. Most tests put a member, a peer and usually a
 * room in the server store, then open the activity with the INFO bundle a room list passes. They
 * wait until the first page is handled. Assertions then read the activity's public fields, the
 * dialogs it shows, the intents it starts and the store's state. The controller is kept so @After
 * can tear down any activity a test left running.
 */
package me.calrivik.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import app.chat.BitmapUtils;
import app.model.ChatItem;
import common.util.AppUtil;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.ServerTest;
import stubserver.Store;

public class ChatActivityTest extends ServerTest {

    private ActivityController<ChatActivity> controller;
    private ChatActivity chat;
    private Store.User me, peer;
    private Store.Room room;

    @After
    public void close() {
        // controller stays null when a test fails before opening the room. The isDestroyed check
        // skips an activity that has already been destroyed.
        if (controller != null && !chat.isDestroyed()) controller.pause().stop().destroy();
    }

    /** Me and a peer with a room holding one message from the peer; the room opened as BangFragment opens it. */
    private void openRoom(String roomSno) {
        me = registeredUser("Me", "M");
        peer = server.store.addUser("Peer", "F", "23");
        room = server.store.openRoom(me.sno, peer.sno);
        server.store.send(room, peer.sno, "T", "hello from peer", "");
        // A null roomSno opens with the real room number. Any other value is passed as given, so
        // an empty string opens the peer without naming a room.
        open(peer.sno, "Peer", roomSno == null ? "" + room.sno : roomSno);
    }

    private void open(int sno, String name, String bangSno) {
        // Every value in the bundle is a string, the peer and room numbers included. Age, sex,
        // mind, asset and distance are fixed for all tests.
        Bundle info = new Bundle();
        info.putString("gcm_fuser_sno", "" + sno);
        info.putString("gcm_fuser_name", name);
        info.putString("gcm_fuser_age", "23");
        info.putString("gcm_fuser_sex", "F");
        info.putString("gcm_fuser_mind", "1");
        info.putString("gcm_fuser_asset", "");
        info.putString("gcm_fuser_distance", "3");
        info.putString("gcm_bang_sno", bangSno);
        Intent intent = new Intent(context(), ChatActivity.class).putExtra("INFO", info);
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chat = controller.get();
        // Returns once loading and firstLoad are both false, that is, once the first page has been
        // fetched and handled. idleUntil fails the test after 10 s.
        idleUntil(() -> !chat.loading && !chat.firstLoad);
    }

    private boolean hasRow(String text, boolean mine) {
        // Matches both the text and the side, so the same text sent by the other user does not
        // count.
        for (ChatItem item : chat.messages) if (item.text.equals(text) && item.isMine == mine) return true;
        return false;
    }

    private ChatItem lastRow() {
        return chat.messages.get(chat.messages.size() - 1);
    }

    private static void press(AlertDialog dialog, int which) {
        // Drains the main looper after the click, so whatever the button handler posts has run
        // before the next assertion.
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void opensRoomWithRowsHeartsAndTitle() {
        openRoom("");
        assertTrue(hasRow("hello from peer", false));
        assertEquals("" + room.sno, chat.bangSno);
        assertEquals("Peer" + chat.getString(R.string.str_nim), ((TextView) chat.findViewById(R.id.txt_page_title)).getText().toString());
        assertEquals(5, chat.heartLayout.getChildCount());
        assertTrue(server.store.messages(room.sno).get(0).read);
    }

    @Test
    public void scrollingToTopLoadsOlderPages() {
        me = registeredUser("Me", "M");
        peer = server.store.addUser("Peer", "F", "23");
        room = server.store.openRoom(me.sno, peer.sno);
        // Forty messages do not fit the first page, so m0 is absent until the list is moved to its
        // top. That loads older pages until m0 arrives. It then sits at index 1, and pageEnd ends
        // at 1.
        for (int i = 0; i < 40; i++) server.store.send(room, peer.sno, "T", "m" + i, "");
        open(peer.sno, "Peer", "" + room.sno);
        assertFalse(hasRow("m0", false));
        chat.messageList.setSelection(0);
        idleUntil(() -> hasRow("m0", false) && !chat.loading);
        assertEquals("m0", chat.messages.get(1).text);
        assertEquals(1, chat.pageEnd);
    }

    @Test
    public void broadcastForThisRoomFetchesNewMessages() {
        openRoom(null);
        server.store.send(room, peer.sno, "T", "are you there?", "");
        // A HtMsg broadcast naming this room makes the activity fetch again, so a message added on
        // the server after opening shows up.
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("HtMsg").putExtra("gcm_bang_sno", "" + room.sno));
        idleUntil(() -> hasRow("are you there?", false));
    }

    @Test
    public void pollOnRoomLeftByPeerShowsNoticeAndConfirmLeaves() {
        openRoom(null);
        // Only the del flag of the side the peer holds is set, as if the peer alone had left. The
        // next poll must show an alert and set refreshTimer to null, and the positive button
        // finishes the screen.
        room.delB = room.b == peer.sno;
        room.delA = room.a == peer.sno;
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("HtMsg").putExtra("gcm_bang_sno", "" + room.sno));
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, chat.refreshTimer);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void sendButtonSendsTextAndChargesPoints() {
        openRoom(null);
        int before = me.point;
        chat.messageField.setText("nice to meet you");
        assertEquals(View.VISIBLE, chat.sendButton.getVisibility());
        chat.sendButton.performClick();
        idleUntil(() -> hasRow("nice to meet you", true));
        assertEquals(before - server.store.messCost, me.point);
        assertEquals(me.point, AppUtil.getPrefInt(chat, "user_point"));
        assertEquals(View.VISIBLE, chat.giftButton.getVisibility());
    }

    @Test
    public void enterSendsWhenUserEnterIsY() {
        registeredUser("Me", "M");
        AppUtil.setPref(context(), "user_enter", "Y");
        me = server.store.user(Integer.parseInt(AppUtil.getPref(context(), "user_sno")));
        peer = server.store.addUser("Peer", "F", "23");
        open(peer.sno, "Peer", "");
        chat.messageField.setText("hi");
        chat.messageField.append("\n");
        idleUntil(() -> hasRow("hi", true));
        assertFalse(chat.bangSno.isEmpty());
    }

    @Test
    public void emptyTextShowsNoMessageAlert() {
        openRoom(null);
        chat.messageField.setText("   ");
        chat.sendButton.performClick();
        assertEquals(chat.getString(R.string.no_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, server.store.messages(room.sno).size());
    }

    @Test
    public void sendWithoutPointsOffersPurchaseNotLeaving() {
        openRoom(null);
        // The member's points are brought to zero on the server before sending, so the send is
        // turned down with a purchase offer. Accepting that offer must keep the chat screen open.
        server.store.addPoint(me, -me.point, "spent", 0);
        chat.messageField.setText("hello?");
        chat.sendButton.performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(chat.isFinishing());
        // No store on this host: the purchase path shows the store notice.
        assertEquals(chat.getString(R.string.info_google),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pickedPhotoGoesOutWithNextMessage() throws Exception {
        openRoom(null);
        chat.addButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layGallery).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(chat.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(View.VISIBLE, chat.photoLayout.getVisibility());
        chat.sendButton.performClick();
        idleUntil(() -> lastRow().type.equals("M"));
        assertTrue(server.store.files.containsKey("/files/chat/" + lastRow().extra1 + "/" + lastRow().text));
        assertEquals(View.GONE, chat.photoLayout.getVisibility());
    }

    @Test
    public void cameraPhotoIsReadFromCaptureFile() throws Exception {
        openRoom(null);
        chat.addButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layCamera).performClick();
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("me.calrivik.chat.fileprovider", out.getAuthority());
        try (FileOutputStream file = new FileOutputStream(BitmapUtils.createPhotoFile(chat))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, chat.photoLayout.getVisibility());
        assertTrue(chat.photoBitmap != null);
    }

    @Test
    public void giftDialogSendsGiftMessage() {
        openRoom(null);
        int peerBefore = peer.point;
        chat.giftButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnChon).performClick();
        dialog.findViewById(R.id.bt_right).performClick();
        idleUntil(() -> lastRow().type.equals("G"));
        assertEquals(peerBefore + 1000, peer.point);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void giftUnderMinimumIsNotSent() {
        openRoom(null);
        chat.giftButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtMessage)).setText("999");
        dialog.findViewById(R.id.bt_right).performClick();
        assertEquals(chat.getString(R.string.point_1000),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void giftAmountTooLongForANumberOnlyPrompts() {
        openRoom(null);
        chat.giftButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtMessage)).setText("99999999999");
        dialog.findViewById(R.id.bt_right).performClick();
        assertEquals(chat.getString(R.string.point_no_input),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void firstPageWithoutRoomStateKeepsTheInputOpen() {
        // alter strips is_bang_del from every first-page answer. The page must still load and the
        // message field stay enabled, the same as for a room nobody has left.
        alter("bang_2message_page", answer -> answer.remove("is_bang_del"));
        openRoom(null);
        assertTrue(hasRow("hello from peer", false));
        assertTrue(chat.messageField.isEnabled());
    }

    @Test
    public void setupMenuTogglesFriendAndBlockAndIconUndoes() {
        openRoom(null);
        // Friend and block are set through the setup dialog, with blocking confirmed in an alert.
        // The favourite icon then clears the block on its first press and the friendship on its
        // second, and each step is checked against the store.
        chat.findViewById(R.id.imgSetup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layFriend).performClick();
        idleUntil(() -> chat.isFriend);
        assertTrue(server.store.isFriend(me.sno, peer.sno));

        chat.findViewById(R.id.imgSetup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layBlock).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> chat.isBlocked);
        assertTrue(server.store.isBlocked(me.sno, peer.sno));

        chat.favoriteButton.performClick();          // blocked: unblocks at once
        idleUntil(() -> !chat.isBlocked);
        chat.favoriteButton.performClick();          // friend: unfriends
        idleUntil(() -> !chat.isFriend);
        assertFalse(server.store.isFriend(me.sno, peer.sno));
    }

    @Test
    public void setupReportOpensPoliceReportAndClosesRoom() {
        openRoom(null);
        // Reporting starts PoliceReport with the peer's number as user_sno2 and no_block set to Y,
        // and finishes the chat screen at once.
        chat.findViewById(R.id.imgSetup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layPolice).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(PoliceReport.class.getName(), next.getComponent().getClassName());
        assertEquals("" + peer.sno, next.getStringExtra("user_sno2"));
        assertEquals("Y", next.getStringExtra("no_block"));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void setupDeleteRemovesRoomAndLeaves() {
        openRoom(null);
        // After the delete is confirmed the screen finishes. The room is marked deleted on the
        // member's own side, A or B depending on which slot the member holds.
        chat.findViewById(R.id.imgSetup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layDelBang).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> chat.isFinishing());
        assertTrue(room.a == me.sno ? room.delA : room.delB);
    }

    @Test
    public void videoMenuOpensCallToPeer() {
        openRoom(null);
        // The video entry in the add dialog starts VideoActivity with the peer's number as
        // user_sno2.
        chat.addButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layVideo).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("" + peer.sno, next.getStringExtra("user_sno2"));
    }

    @Test
    public void heartGraphOpensPointInfoPage() {
        openRoom(null);
        // Tapping the heart graph opens WebContents with a goUrl ending in wr_id=12.
        chat.graphLayout.performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebContents.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("goUrl").endsWith("wr_id=12"));
    }

    @Test
    public void backOpensMainWhenNotRunningAndFinishes() {
        openRoom(null);
        // With MainActivity.active false, the back control must start MainActivity as well as
        // finish the chat screen.
        MainActivity.active = false;
        chat.findViewById(R.id.lay_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void helpDeskRoomHidesSetupAndGraph() {
        me = registeredUser("Me", "M");
        // Peer number 88 is opened with no room number. The setup icon turns invisible and the
        // graph gone, yet a room number is still assigned.
        open(88, "Help desk", "");
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.imgSetup).getVisibility());
        assertEquals(View.GONE, chat.graphLayout.getVisibility());
        assertFalse(chat.bangSno.isEmpty());
    }
}
