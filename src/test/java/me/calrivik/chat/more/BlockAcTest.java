/*
 * Robolectric tests of BlockAc, whose pager shows friends on page 0 and blocked users on page 1,
 * each in a FriendListFragment. open() builds the screen into MoreAreaTest's controller, so the
 * base class tears it down. page() waits until the fragment on a page has loaded the expected
 * number of rows and its progress dialog is gone. Tests seed friend or block links as "me>other"
 * strings in the store, act on a list row and check both the list and the store.
 */
package me.calrivik.chat.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.chat.ui.FriendListFragment;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.BlockAc;
import me.calrivik.chat.activity.PointBuy3;
import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** Issue 12 job 4: BlockAc, opened from the More tab's friends/block entry, page 0 friends, page 1 blocks. */
public class BlockAcTest extends MoreAreaTest {

    private BlockAc screen;
    private Store.User me, other;

    private BlockAc open() {
        // The shared controller field is set so closeScreen() in MoreAreaTest destroys this screen
        // after the test.
        controller = Robolectric.buildActivity(BlockAc.class, new Intent(context(), BlockAc.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen = (BlockAc) controller.get();
    }

    /** Page {@code position} once its list holds {@code rows} rows. */
    private FriendListFragment page(int position, int rows) {
        // A one-element array lets the waiting lambda keep the fragment it finds.
        FriendListFragment[] f = new FriendListFragment[1];
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages; friends stays null until the list answer arrives, so the row count is checked
        // only after that.
        idleUntil(() -> (f[0] = (FriendListFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)) != null
                && f[0].friends != null && f[0].friends.size() == rows
                && (f[0].progressDialog == null || !f[0].progressDialog.isShowing()));
        return f[0];
    }

    private void users(String name) {
        me = registeredUser(name + "Me", "M");
        other = server.store.addUser(name + "Pal", "F", "24");
    }

    @Test
    public void friendPageMessagesAndRemoves() {
        users("Fr");
        server.store.friends.add(me.sno + ">" + other.sno);
        open();
        // The friends tab is selected when the screen opens.
        assertTrue(BlockAc.tab0Button.isSelected());
        FriendListFragment friends = page(0, 1);
        View row = row(friends.listView, 0);
        assertEquals("FrPal", ((TextView) row.findViewById(R.id.txtName)).getText().toString());

        row.findViewById(R.id.btnChat).performClick();
        Dialog talk = friends.talkDialog;
        ((EditText) talk.findViewById(R.id.edtMessage)).setText("Hello friend");
        talk.findViewById(R.id.bt_right).performClick();
        idleUntil(() -> !talk.isShowing());
        assertEquals(screen.getString(R.string.info_mess_ok), ShadowToast.getTextOfLatestToast());
        // The message must land in the room between the two users and be saved as last_talk in the
        // chat_talk preferences.
        assertEquals("Hello friend", server.store.messages(server.store.roomOf(me.sno, other.sno).sno).get(0).text);
        assertEquals("Hello friend", context().getSharedPreferences("chat_talk", 0).getString("last_talk", ""));

        row.findViewById(R.id.btnEx).performClick();
        // Removing a friend asks first; after confirming, the row leaves the list and the link
        // leaves the store.
        confirm(dialogAfter(null));
        idleUntil(() -> friends.friends.isEmpty());
        assertFalse(server.store.isFriend(me.sno, other.sno));
    }

    @Test
    public void shortPointsOpenThePurchaseWhenAStoreIsInstalled() {
        users("Pt");
        // Zero points makes sending the message fail for lack of points; the installed
        // com.android.vending package is what this test makes present for the purchase offer.
        me.point = 0;
        server.store.friends.add(me.sno + ">" + other.sno);
        android.content.pm.PackageInfo store = new android.content.pm.PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(context().getPackageManager()).installPackage(store);
        open();
        FriendListFragment friends = page(0, 1);
        row(friends.listView, 0).findViewById(R.id.btnChat).performClick();
        ((EditText) friends.talkDialog.findViewById(R.id.edtMessage)).setText("Hello there");
        friends.talkDialog.findViewById(R.id.bt_right).performClick();
        android.app.AlertDialog offer = dialogAfter(null);
        // The offer names 100 points as the price of a message; confirming it must start
        // PointBuy3.
        assertEquals("You need 100 points.\nBuy points now?", message(offer));
        confirm(offer);
        assertEquals(PointBuy3.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void blockPageUnblocksAndTabsReload() {
        users("Bl");
        server.store.blocks.add(me.sno + ">" + other.sno);
        open();
        // Page 0 is awaited empty first, so its load is finished before switching tabs.
        page(0, 0);
        screen.findViewById(R.id.tab_1).performClick();
        assertTrue(BlockAc.tab1Button.isSelected());
        FriendListFragment blocked = page(1, 1);
        assertEquals(screen.getString(R.string.info_block_list),
                ((TextView) blocked.getView().findViewById(R.id.txtInfo)).getText().toString());
        View row = row(blocked.listView, 0);
        assertEquals(screen.getString(R.string.str_unblock), ((Button) row.findViewById(R.id.btnEx)).getText().toString());
        // On the block page each row's button reads str_unblock and the chat button is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.btnChat).getVisibility());

        row.findViewById(R.id.btnEx).performClick();
        confirm(dialogAfter(null));
        idleUntil(() -> blocked.friends.isEmpty());
        assertFalse(server.store.isBlocked(me.sno, other.sno));

        // Showing a page again reloads it
        server.store.friends.add(me.sno + ">" + other.sno);
        screen.findViewById(R.id.tab_0).performClick();
        page(0, 1);
    }
}
