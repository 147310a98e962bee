/*
 * Robolectric tests of the chat-room tab (tab_2) of MainActivity and its BangFragment, run against
 * the stub server's store. roomWithMessage() seeds a registered user, a peer, a room the peer
 * opened and one message from the peer, so the list starts with one room and one unread message.
 * bangTab() taps the tab and waits until the fragment has stopped loading. Tests then change the
 * store, tap controls, confirm dialogs and wait for the list, badge, banner or started screens to
 * follow. Tests that change shared store fields (banners, update mode) restore them in finally.
 */
package me.calrivik.chat.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import app.chat.ui.BangFragment;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.ChatActivity;
import me.calrivik.chat.activity.WebContents;
import stubserver.Store;

/** Issue 8, chat-room tab jobs 1-4 (MainActivity tab_2, BangFragment). */
public class BangTabTest extends MoreAreaTest {

    private Store.User me, peer;
    private Store.Room room;

    /**
     * The name prefix keeps each test's users apart in the store.
     */
    private void roomWithMessage(String name) {
        me = registeredUser(name + "Me", "M");
        peer = server.store.addUser(name + "Peer", "F", "25");
        room = server.store.openRoom(peer.sno, me.sno);
        // One message from the peer leaves me with one unread, which the row's txtNoread shows as
        // "1".
        server.store.send(room, peer.sno, "T", "Hello from " + name, "");
    }

    private BangFragment bangTab(MainActivity main) {
        BangFragment bang = tab(main, R.id.tab_2, "tName2");
        // Waiting on both flags makes sure the progress dialog is gone and the room list has
        // arrived.
        idleUntil(() -> !bang.showProgress && !bang.loading);
        return bang;
    }

    @Test
    public void listsRoomsReloadsOnBroadcastAndOpensOne() {
        roomWithMessage("Ara");
        MainActivity main = openMain();
        BangFragment bang = bangTab(main);
        assertEquals(1, bang.bangList.size());
        View row = row(bang.listView, 0);
        assertEquals("Hello from Ara", ((TextView) row.findViewById(R.id.txtMemo)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.txtNoread)).getText().toString());
        assertEquals("AraPeer", ((TextView) row.findViewById(R.id.txtName)).getText().toString());

        // A chat push broadcasts me.calrivik.chat.view with a calrivik: URI; the list reloads
        server.store.send(room, peer.sno, "T", "Are you there?", "");
        // The second message raises unread to 2 in the same room; the list still holds one entry,
        // so the check proves a reload and not an added row.
        context().sendBroadcast(new Intent("me.calrivik.chat.view", Uri.parse("calrivik:")));
        idleUntil(() -> bang.bangList.size() == 1 && bang.bangList.get(0).noread == 2);

        // Clicking the first row must open ChatActivity with an INFO bundle naming the peer, the
        // room and the peer's name.
        bang.listView.performItemClick(row, 0, 0);
        Intent chat = started(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        Bundle info = chat.getBundleExtra("INFO");
        assertEquals("" + peer.sno, info.getString("gcm_fuser_sno"));
        assertEquals("" + room.sno, info.getString("gcm_bang_sno"));
        assertEquals("AraPeer", info.getString("gcm_fuser_name"));
    }

    @Test
    public void incompleteNoticeReplyShowsNoBanner() throws InterruptedException {
        roomWithMessage("Cy");
        // The bang_notice reply loses its backColor field; afterAnswer waits until it was served,
        // so the hidden banner is checked only after the reply could have shown it.
        AtomicInteger served = alter("bang_notice", answer -> answer.remove("backColor"));
        BangFragment bang = bangTab(openMain());
        afterAnswer(served);
        assertEquals(View.GONE, bang.noticeLayout.getVisibility());
    }

    @Test
    public void visitorSeesLoginPanel() {
        MainActivity main = openMain();
        // With no registered user the tab shows the login panel and hides the list and top bar.
        tab(main, R.id.tab_2, "tName2");
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_login).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lay_list).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layTop).getVisibility());
    }

    @Test
    public void longPressDeletesRoom() {
        roomWithMessage("Bo");
        BangFragment bang = bangTab(openMain());
        // The long-press listener is called directly for position 0; the null view is passed as
        // is.
        bang.listView.getOnItemLongClickListener().onItemLongClick(bang.listView, null, 0, 0);
        confirm(dialogAfter(null));
        idleUntil(() -> room.delB && bang.bangList.isEmpty());
        assertEquals(bang.getString(R.string.str_del_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readAllThenDeleteAll() {
        roomWithMessage("Cy");
        MainActivity main = openMain();
        BangFragment bang = bangTab(main);
        // The static badge is visible while a room has unread messages; read-all must clear both
        // the store's count and the badge.
        assertEquals(View.VISIBLE, MainActivity.badge.getVisibility());
        main.findViewById(R.id.layReadAll).performClick();
        AlertDialog ask = dialogAfter(null);
        assertEquals(bang.getString(R.string.str_read_all_bang), message(ask));
        confirm(ask);
        idleUntil(() -> room.unreadB == 0 && bang.bangList.get(0).noread == 0);
        assertEquals(bang.getString(R.string.str_real_all), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, MainActivity.badge.getVisibility());

        main.findViewById(R.id.layDelAll).performClick();
        // Passing the read-all dialog makes dialogAfter wait for the new delete-all dialog and not
        // return the old one.
        confirm(dialogAfter(ask));
        idleUntil(() -> room.delB && bang.bangList.isEmpty());
    }

    @Test
    public void friendsOnlyFilterToggles() {
        roomWithMessage("Dan");
        Store.User stranger = server.store.addUser("DanOther", "F", "30");
        server.store.send(server.store.openRoom(stranger.sno, me.sno), stranger.sno, "T", "Hi", "");
        // Only the peer is a friend, so the friends-only filter leaves one of the two rooms.
        server.store.friends.add(me.sno + ">" + peer.sno);
        MainActivity main = openMain();
        BangFragment bang = bangTab(main);
        assertEquals(2, bang.bangList.size());

        main.findViewById(R.id.layReadFriend).performClick();
        idleUntil(() -> !bang.loading && bang.bangList.size() == 1);
        assertEquals("DanPeer", bang.bangList.get(0).userName);
        // With the filter on, friendText offers str_bang_all to switch back; a second tap brings
        // both rooms back.
        assertEquals(bang.getString(R.string.str_bang_all), bang.friendText.getText().toString());

        main.findViewById(R.id.layReadFriend).performClick();
        idleUntil(() -> !bang.loading && bang.bangList.size() == 2);
    }

    @Test
    public void noticeBannerOpensItsLink() {
        // The seeded banner is kept and put back in finally, so later tests see it again whatever
        // this one does.
        String[] seed = server.store.banners.get("bang_notice");
        server.store.banners.put("bang_notice", new String[]{"Read the <b>guide</b>", "#FFF3C4", "https://guide.example/rooms", "Guide", "Y"});
        try {
            roomWithMessage("Eli");
            MainActivity main = openMain();
            BangFragment bang = bangTab(main);
            idleUntil(() -> bang.noticeLayout.getVisibility() == View.VISIBLE);
            // The banner text is HTML, so the bold tags are dropped when shown: "Read the guide".
            assertEquals("Read the guide", bang.noticeText.getText().toString());
            bang.noticeLayout.performClick();
            Intent web = started(main);
            assertEquals(WebContents.class.getName(), web.getComponent().getClassName());
            assertEquals("https://guide.example/rooms", web.getStringExtra("goUrl"));
            assertEquals("Guide", web.getStringExtra("goTitle"));
        } finally {
            server.store.banners.put("bang_notice", seed);
        }
    }

    @Test
    public void forcedUpdateCancelClosesTheApp() {
        roomWithMessage("Fay");
        MainActivity main = openMain();
        // settle() lets start-up calls finish before the forced update is set, so the update
        // dialog comes from the tab tap; before lets dialogAfter skip any earlier dialog.
        settle();
        server.store.updateMode = "F";
        server.store.updateMess = "Version <b>2</b> is out";
        try {
            AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            main.findViewById(R.id.tab_2).performClick();
            AlertDialog update = dialogAfter(before);
            assertEquals("Version 2 is out", message(update));
            // On a forced update the negative button closes the whole app screen.
            update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idleUntil(main::isFinishing);
        } finally {
            server.store.updateMode = "";
            server.store.updateMess = "";
        }
    }

    @Test
    public void stoppedMemberGetsExitDialog() {
        roomWithMessage("Gus");
        MainActivity main = openMain();
        settle();
        // The account is stopped after start-up, so the tab load must show an exit dialog that
        // can't be cancelled, leave the list empty and close MainActivity on confirm.
        me.stopped = true;
        AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        BangFragment bang = bangTab(main);
        AlertDialog stop = dialogAfter(before);
        assertEquals("This account has been stopped.", message(stop));
        assertFalse(org.robolectric.Shadows.shadowOf(stop).isCancelable());
        assertEquals(0, bang.bangList.size());
        confirm(stop);
        idleUntil(main::isFinishing);
    }
}
