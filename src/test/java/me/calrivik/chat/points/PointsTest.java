/*
 * Drives the point history, the purchase gate and the two purchase screens through Robolectric
 * against the shared test server store, checking both screen widgets and the server-side balance.
 * Helpers build each screen and wait for its first server load, and they pick out the visible
 * alert while skipping the payment progress dialog. Other helpers forge billing-library purchases
 * and results that tests feed straight into a screen's purchaseListener. Buy tests click a product
 * first so the server records a pre-order, then report a purchase and check the credit in
 * server.store, and tests that change shared store fields put them back in finally blocks.
 */
package me.calrivik.chat.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.chat.ui.PointFragment;
import app.chat.ui.PointScrollListener;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.ServerTest;
import me.calrivik.chat.activity.ChatActivity;
import me.calrivik.chat.activity.PointAc;
import me.calrivik.chat.activity.PointBuy;
import me.calrivik.chat.activity.PointBuy3;
import me.calrivik.chat.activity.WebContents;
import stubserver.Store;

/** Issue 10: point history, the store check, buying points and the PointBuy redirect. */
public class PointsTest extends ServerTest {

    /**
     * Builds the history activity through setup and returns the fragment placed in
     * R.id.fragmentContainer; callers still have to wait for the list to load from the server.
     */
    private PointFragment pointScreen() {
        PointAc ac = Robolectric.buildActivity(PointAc.class).setup().get();
        return (PointFragment) ac.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The latest alert that is not the payment progress dialog, or null. */
    private static AlertDialog alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so without the instanceof check the payment progress
        // spinner could be returned instead of the message dialog; a dialog that is no longer
        // showing also counts as none.
        return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
    }

    private static String message(AlertDialog d) {
        // String.valueOf turns a null message into the text "null", so a dialog without a message
        // fails the equality check instead of throwing.
        return String.valueOf(shadowOf(d).getMessage());
    }

    private PointBuy3 buyScreen(Store.User user) {
        PointBuy3 buy = Robolectric.buildActivity(PointBuy3.class).setup().get();
        // The balance is expected with US grouping, so a user holding 1000 points is waited for as
        // "1,000"; the screen counts as ready only when that text and the notice layout both show.
        String balance = java.text.NumberFormat.getNumberInstance(java.util.Locale.US).format(user.point);
        idleUntil(() -> buy.pointText.getText().toString().equals(balance) && buy.noticeLayout.getVisibility() == View.VISIBLE);
        return buy;
    }

    private static Purchase purchase(String productId, int state, String token) throws Exception {
        // Builds the purchase from raw JSON with a dummy signature; the billing library reads
        // purchaseState 4 as PENDING and 0 as PURCHASED, and the token lets the server tell
        // reports apart.
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"me.calrivik.chat\",\"productId\":\"" + productId
                + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token + "\"}", "sig");
    }

    private static BillingResult result(int code) {
        // Response code 0 is BillingResponseCode.OK and 1 is USER_CANCELED, the two codes these
        // tests pass.
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void historyShowsRowsAndBalanceAndPagesAtTheEnd() {
        Store.User user = registeredUser("Ana", "M");
        // 24 charges of -10 on top of the 1000-point join bonus leave 1000 - 240 = 760 and make 25
        // rows in all, newest first.
        for (int i = 0; i < 24; i++) server.store.addPoint(user, -10, "Message " + i, 0);
        PointFragment points = pointScreen();
        // Only the first page of 20 rows arrives before any scrolling.
        idleUntil(() -> points.items != null && points.items.size() == 20);
        assertEquals("760", points.pointText.getText().toString());
        // The screen also stores the balance in preferences under user_point.
        assertEquals(760, common.util.AppUtil.getPrefInt(context(), "user_point"));
        assertEquals("Message 23", points.items.get(0).memo);
        assertEquals(-10, points.items.get(0).point);
        assertEquals(View.VISIBLE, points.listLayout.getVisibility());

        // First visible 5 plus 15 visible rows equals the 20 loaded, so the listener treats the
        // list as scrolled to its end and asks for the next page.
        new PointScrollListener(points).onScroll(points.listView, 5, 15, 20);
        // The second page brings the remaining 5 rows, ending with the join bonus, and the test
        // expects pageEnd to read 1 once this short page arrives.
        idleUntil(() -> points.items.size() == 25);
        assertEquals("Join bonus", points.items.get(24).memo);
        assertEquals(1, points.pageEnd);
    }

    @Test
    public void pointsTabAndHeaderLinkShowTheHistory() {
        registeredUser("Ara", "M");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking tab_3 commits a fragment transaction; idling the main looper lets it run before
        // the fragment is looked up by its tag tName4.
        main.findViewById(R.id.tab_3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PointFragment tab = (PointFragment) main.getSupportFragmentManager().findFragmentByTag("tName4");
        // A fresh member has only the join bonus row, hence one item and a balance of 1,000.
        idleUntil(() -> tab.items != null && tab.items.size() == 1);
        assertEquals("1,000", tab.pointText.getText().toString());

        main.findViewById(R.id.img_link5).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PointAc.class.getName(), next.getComponent().getClassName());
        PointAc ac = Robolectric.buildActivity(PointAc.class, next).setup().get();
        assertEquals(main.getString(R.string.point_list), ((android.widget.TextView) ac.findViewById(R.id.txt_page_title)).getText().toString());
    }

    @Test
    public void loggedOutSeesLoginPanelAndBuyAsksToJoin() {
        PointFragment points = pointScreen();
        assertEquals(View.VISIBLE, points.loginLayout.getVisibility());
        // With no member logged in, the history is never loaded, so items stays null.
        assertNull(points.items);
        points.billButton.performClick();
        assertEquals(context().getString(R.string.info_join), message(alert()));
    }

    @Test
    public void storeCheckGatesThePurchaseScreen() {
        registeredUser("Ben", "M");
        PointFragment points = pointScreen();
        points.billButton.performClick();
        // Before the store package is installed, the button shows info_google and starts nothing.
        assertEquals(context().getString(R.string.info_google), message(alert()));
        assertNull(shadowOf(points.getActivity()).getNextStartedActivity());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Registering the package the store check looks for with the shadow package manager lets
        // the second click through to PointBuy3.
        shadowOf(context().getPackageManager()).installPackage(store);
        points.cashButton.performClick();
        assertEquals(PointBuy3.class.getName(), shadowOf(points.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyPreOrdersThenAReportedPurchaseIsCredited() throws Exception {
        Store.User user = registeredUser("Cho", "M");
        PointBuy3 buy = buyScreen(user);
        // The price label starts empty.
        assertEquals("", buy.price30000Text.getText().toString());

        buy.findViewById(R.id.buy30000).performClick();
        // Clicking a product records one pre-order on the server before the billing flow starts.
        // Here the flow fails with the error alert, and the screen stays in its paying state.
        idleUntil(() -> alert() != null);
        assertEquals("결제 처리중 오류가 발생 하였습니다.", message(alert()));
        assertEquals(1, orders(user));
        assertTrue(buy.paying);

        // While paying, back asks for confirmation with exit_bill; the negative button keeps the
        // screen open.
        buy.onBackPressed();
        assertEquals(context().getString(R.string.exit_bill), message(alert()));
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(buy.isFinishing());

        // Reports a completed ht30 purchase; the server credits 18000 points, so the balance goes
        // from 1000 to 19000.
        buy.purchaseListener.onPurchasesUpdated(result(0), List.of(purchase("ht30", 0, "tok-cho")));
        idleUntil(() -> alert() != null && shadowOf(alert()).getTitle().toString().equals(context().getString(R.string.pay_ok)));
        assertEquals(19000, server.store.points(user.sno));
        // Confirming the pay_ok alert finishes the screen, and idling lets the finish run before
        // the check.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(buy.isFinishing());
    }

    private static int orders(Store.User user) {
        int n = 0;
        // Counts orders whose first field is the user's sno written as text.
        for (String[] o : server.store.orders.values()) if (o[0].equals("" + user.sno)) n++;
        return n;
    }

    @Test
    public void pendingUnknownAndCancelledPurchasesCreditNothing() throws Exception {
        Store.User user = registeredUser("Dae", "M");
        PointBuy3 buy = buyScreen(user);
        buy.findViewById(R.id.buy3000).performClick();
        idleUntil(() -> alert() != null);

        // purchaseState 4 is a pending purchase, which only shows a message and credits nothing.
        buy.purchaseListener.onPurchasesUpdated(result(0), List.of(purchase("ht2", 4, "tok-pending")));
        assertTrue(message(alert()).contains("보류"));
        // An unknown product id is ignored, so its token never reaches payTokens.
        buy.purchaseListener.onPurchasesUpdated(result(0), List.of(purchase("gold", 0, "tok-unknown")));
        // Code 1 with a null list is a user cancel, reported by a toast.
        buy.purchaseListener.onPurchasesUpdated(result(1), null);
        assertEquals("사용자에 의해 결제가 취소 되었습니다.", ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After all three reports the balance is still the 1000-point join bonus.
        assertEquals(1000, server.store.points(user.sno));
        assertFalse(server.store.payTokens.contains("tok-unknown"));
    }

    @Test
    public void flowLaunchesOnlyWithSkuDetailsAndFailsWithoutAStore() throws Exception {
        Store.User user = registeredUser("Eun", "M");
        PointBuy3 buy = buyScreen(user);
        // Once the first product has SkuDetails, the click tries to launch the billing flow. That
        // fails without a store and shows a toast rather than an alert, crediting nothing.
        buy.products.get(0).skuDetails = new SkuDetails("{\"productId\":\"ht2\",\"type\":\"inapp\",\"price\":\"2,400\"}");
        buy.findViewById(R.id.buy3000).performClick();
        idleUntil(() -> "결제 처리중 오류가 발생 하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(alert());
        assertEquals(1000, server.store.points(user.sno));
    }

    @Test
    public void noticeLinkAndQuestionButtonOpenTheirScreens() {
        Store.User user = registeredUser("Gus", "M");
        // server.store is shared across tests, so the old bill_notice banner is kept here and put
        // back in finally.
        String[] old = server.store.banners.get("bill_notice");
        server.store.banners.put("bill_notice", new String[]{"<b>Sale</b>", "#FFEEEE", "https://pay.example/sale", "Sale", "Y"});
        try {
            PointBuy3 buy = buyScreen(user);
            buy.noticeLayout.performClick();
            Intent web = shadowOf(buy).getNextStartedActivity();
            assertEquals(WebContents.class.getName(), web.getComponent().getClassName());
            // Tapping the notice opens WebContents with the banner's third field as goUrl.
            assertEquals("https://pay.example/sale", web.getStringExtra("goUrl"));

            buy.findViewById(R.id.btnQna).performClick();
            Intent qna = shadowOf(buy).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), qna.getComponent().getClassName());
            // The question button opens a chat whose INFO bundle names member sno 88, with
            // FLAG_ACTIVITY_CLEAR_TOP set.
            assertEquals("88", qna.getBundleExtra("INFO").getString("gcm_fuser_sno"));
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, qna.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } finally {
            server.store.banners.put("bill_notice", old);
        }
    }

    @Test
    public void noOtherStoreOpensPointBuyWhichStaysOpen() throws Exception {
        Store.User user = registeredUser("Fay", "M");
        // An empty otherStore makes PointBuy3 hand over to PointBuy; finally restores "N" so later
        // tests get PointBuy3 itself.
        server.store.otherStore = "";
        try {
            PointBuy3 buy = Robolectric.buildActivity(PointBuy3.class).setup().get();
            // PointBuy3 finishes itself after the server answers, so the test waits on isFinishing
            // before reading the intent it started.
            idleUntil(buy::isFinishing);
            Intent next = shadowOf(buy).getNextStartedActivity();
            assertEquals(PointBuy.class.getName(), next.getComponent().getClassName());

            PointBuy plain = Robolectric.buildActivity(PointBuy.class, next).setup().get();
            // PointBuy stays open and loads the balance and notice on its own.
            idleUntil(() -> plain.noticeLayout.getVisibility() == View.VISIBLE && plain.pointText.length() > 0);
            assertFalse(plain.isFinishing());
            assertEquals("1,000", plain.pointText.getText().toString());

            // Its own tasks pre-order and report the same way and close the screen on success.
            plain.findViewById(R.id.buy3000).performClick();
            idleUntil(() -> alert() != null);
            plain.purchaseListener.onPurchasesUpdated(result(0), List.of(purchase("ht2", 0, "tok-plain")));
            idleUntil(() -> alert() != null && shadowOf(alert()).getTitle().toString().equals(context().getString(R.string.pay_ok)));
            alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(plain.isFinishing());
            // Buying ht2 adds 1400, taking the 1000 balance to 2400.
            assertEquals(2400, server.store.points(user.sno));
        } finally {
            server.store.otherStore = "N";
        }
    }
}
