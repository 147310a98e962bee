/*
 * Covers cash-out history, the cash request form, SMS confirmation, the gifticon phone and the
 * customer centre. Each test builds the screen under test directly with Robolectric, seeds the
 * stub store, clicks through, and checks alerts, started intents and the store's state. Alerts are
 * found through alert, which sees only a showing dialog, and press waits for one by text, clicks
 * it and then runs the main looper. Screens chain by handing the intent one screen started to the
 * next build, so the steps must run in order.
 */
package me.calrivik.chat.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import app.chat.ui.PointFragment;
import app.ui.listeners.CashInfoScrollListener;
import common.util.AppUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.ServerTest;
import me.calrivik.chat.activity.CashFormJumin;
import me.calrivik.chat.activity.CashFormKoreaSms;
import me.calrivik.chat.activity.CashInfo;
import me.calrivik.chat.activity.CustomerCenter;
import me.calrivik.chat.activity.PhoneNumber;
import me.calrivik.chat.activity.PhoneNumberPre;
import me.calrivik.chat.activity.PointAc;
import stubserver.Store;

/** Issue 11: cash-out history, request and SMS confirmation, the gifticon phone and the customer centre. */
public class CashOutTest extends ServerTest {

    private static AlertDialog alert() {
        // Only a showing dialog counts, so a dismissed one cannot satisfy a later wait.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : d;
    }

    private static String message(AlertDialog d) {
        // String.valueOf turns a missing message into "null" instead of throwing, so comparisons
        // simply fail.
        return String.valueOf(shadowOf(d).getMessage());
    }

    private String title(AlertDialog d) {
        return String.valueOf(shadowOf(d).getTitle());
    }

    /** Waits for a showing alert with this title or message, then presses its button. */
    private void press(String text, int button) {
        idleUntil(() -> alert() != null && (title(alert()).equals(text) || message(alert()).equals(text)));
        alert().getButton(button).performClick();
        // Runs work the click posted to the main looper, so the next step sees its result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String str(int id) {
        return context().getString(id);
    }

    /** Opens the Points tab's "use" chooser (women) and picks an entry; returns the started screen's intent. */
    private Intent useEntry(int which) {
        // setup runs the activity through create, start and resume before the fragment is looked
        // up.
        PointAc ac = Robolectric.buildActivity(PointAc.class).setup().get();
        PointFragment points = (PointFragment) ac.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // For the woman registered here, the use button is visible.
        assertEquals(View.VISIBLE, points.useButton.getVisibility());
        points.useButton.performClick();
        // Item 0 leads to the cash history, item 1 to the phone screen.
        shadowOf(alert()).clickOnItem(which);
        return shadowOf(ac).getNextStartedActivity();
    }

    private static Store.Cash cash(Store.User user, int point) {
        Store.Cash c = new Store.Cash();
        // Writes straight into the store, taking the next seq number and marking the entry as
        // requested.
        c.sno = server.store.seq++; c.user = user.sno; c.point = point; c.state = "requested";
        server.store.cash.add(c);
        return c;
    }

    @Test
    public void cashHistoryPagesAndLeadsToTheForm() {
        Store.User user = registeredUser("Gina", "F");
        // Twenty-five entries with points 3000 to 3024.
        for (int i = 0; i < 25; i++) cash(user, 3000 + i);
        Intent intent = useEntry(0);
        assertEquals(CashInfo.class.getName(), intent.getComponent().getClassName());

        CashInfo info = Robolectric.buildActivity(CashInfo.class, intent).setup().get();
        // Only the first page of 20 is loaded at first.
        idleUntil(() -> info.items.size() == 20 && !info.loading);
        assertEquals("1,000", info.pointText.getText().toString());
        // The newest entry comes first, shown as a deduction: the last one added, 3024, reads as
        // -3024.
        assertEquals(-3024, info.items.get(0).point);
        // First visible 5 plus 15 visible reaches the total of 20, the end of the list, so the
        // next page of five loads.
        new CashInfoScrollListener(info).onScroll(info.listView, 5, 15, 20);
        idleUntil(() -> info.items.size() == 25);

        info.cashButton.performClick();
        assertEquals(CashFormJumin.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cashHistoryFailureClosesTheScreen() {
        // No user is registered, so loading fails with the not-a-member alert, and confirming it
        // closes the screen.
        CashInfo info = Robolectric.buildActivity(CashInfo.class).setup().get();
        press("Not a member", AlertDialog.BUTTON_POSITIVE);
        assertTrue(info.isFinishing());
    }

    @Test
    public void cashRequestChecksInOrderThenConfirmsBySms() {
        Store.User user = registeredUser("Hana", "F");
        // Adding 9000 brings the balance that pointAll shows to 10000.
        server.store.addPoint(user, 9000, "Gift", 0);
        CashFormJumin form = Robolectric.buildActivity(CashFormJumin.class).setup().get();
        idleUntil(() -> form.pointAll == 10000);
        assertEquals(View.VISIBLE, form.layId.getVisibility());

        // Checks run in order: amount chosen, amount within balance, bank, account, then address.
        // Each click stops at the first gap.
        form.btnCall.performClick();
        assertEquals(str(R.string.str_money_not), message(alert()));
        // Entry 14 is more than the 10000 balance allows.
        form.spnMoney.setSelection(14);
        form.btnCall.performClick();
        assertEquals(str(R.string.str_money_over), message(alert()));
        form.spnMoney.setSelection(1);
        // Idling lets the spinner's selection callback update the fee text.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2,559 won\n(" + str(R.string.str_susu) + ")", form.txtFee.getText().toString());
        form.btnCall.performClick();
        assertEquals(str(R.string.str_bank_not), message(alert()));
        form.edtBank.setText("Shinhan");
        form.btnCall.performClick();
        assertEquals(str(R.string.str_account_not), message(alert()));
        form.edtAccount.setText("110123456789");
        form.edtOwner.setText("Hana Kim");
        form.edtBirth1.setText("990101");
        form.edtBirth2.setText("2");
        form.btnCall.performClick();
        assertEquals(str(R.string.str_real_address), message(alert()));
        form.edtAddress.setText("Seoul");
        form.btnCall.performClick();
        // Confirming and then closing the completion alert finishes the form and starts the SMS
        // screen.
        press(str(R.string.cash_go_ok), AlertDialog.BUTTON_POSITIVE);
        press(str(R.string.str_complete), AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(CashFormKoreaSms.class.getName(), next.getComponent().getClassName());

        CashFormKoreaSms sms = Robolectric.buildActivity(CashFormKoreaSms.class, next).setup().get();
        sms.callButton.performClick();
        press("A code was sent by SMS.", AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, sms.authLayout.getVisibility());
        // The store keys the code by "cash" plus the request number.
        sms.inputEdit.setText(server.store.smsCode(user.sno, "cash" + sms.cashSno));
        sms.authButton.performClick();
        press(str(R.string.str_complete), AlertDialog.BUTTON_POSITIVE);
        // The review prompt is turned down with the negative button.
        press(str(R.string.store_review), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(sms.isFinishing());
        // Once the code is confirmed, the balance falls from 10000 to 7000.
        assertEquals(7000, server.store.points(user.sno));
    }

    @Test
    public void wrongSmsCodeKeepsTheRequestOpen() {
        Store.User user = registeredUser("Iris", "F");
        Store.Cash c = cash(user, 500);
        c.state = "sms";
        CashFormKoreaSms sms = Robolectric.buildActivity(CashFormKoreaSms.class,
                new Intent().putExtra("cash_sno", "" + c.sno)).setup().get();
        sms.callButton.performClick();
        press("A code was sent by SMS.", AlertDialog.BUTTON_POSITIVE);
        sms.inputEdit.setText("x");
        sms.authButton.performClick();
        press(str(R.string.fail), AlertDialog.BUTTON_POSITIVE);
        assertFalse(sms.isFinishing());
        // A wrong code leaves the screen open and the request in its sms state.
        assertEquals("sms", c.state);
    }

    @Test
    public void requestWithRegisteredBankSkipsTheIdentityRows() {
        Store.User user = registeredUser("Ivy", "F");
        // The registered bank is stored with bold markup.
        user.bank = "<b>Shinhan</b> 110 (Ivy)";
        server.store.addPoint(user, 9000, "Gift", 0);
        CashFormJumin form = Robolectric.buildActivity(CashFormJumin.class).setup().get();
        // The cancel row shows that a registered bank was loaded.
        idleUntil(() -> form.layCancel.getVisibility() == View.VISIBLE && form.pointAll == 10000);
        form.spnMoney.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No identity fields are filled, yet the request goes through to the SMS screen.
        form.btnCall.performClick();
        press(str(R.string.cash_go_ok), AlertDialog.BUTTON_POSITIVE);
        press(str(R.string.str_complete), AlertDialog.BUTTON_POSITIVE);
        assertEquals(CashFormKoreaSms.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredBankShowsAndCanBeDeleted() {
        Store.User user = registeredUser("Jin", "F");
        user.bank = "<b>Shinhan</b> 110 (Jin)";
        CashFormJumin form = Robolectric.buildActivity(CashFormJumin.class).setup().get();
        idleUntil(() -> form.layCancel.getVisibility() == View.VISIBLE);
        // The bold markup is rendered away, so the text shows without tags.
        assertEquals("Shinhan 110 (Jin)", form.txtBank.getText().toString());
        form.btnCancel.performClick();
        press(str(R.string.cash_delete_confirm), AlertDialog.BUTTON_POSITIVE);
        press("Your account was removed.", AlertDialog.BUTTON_POSITIVE);
        // After deletion the identity rows return, and the store's bank is cleared.
        idleUntil(() -> form.layId.getVisibility() == View.VISIBLE);
        assertEquals("", user.bank);

        // Leaving an open form asks for confirmation before finishing.
        form.onBackPressed();
        press(str(R.string.info_input_out), AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
    }

    @Test
    public void gifticonPhoneIsRegisteredBySmsCode() {
        Store.User user = registeredUser("Kay", "F");
        Intent intent = useEntry(1);
        assertEquals(PhoneNumberPre.class.getName(), intent.getComponent().getClassName());
        PhoneNumberPre pre = Robolectric.buildActivity(PhoneNumberPre.class, intent).setup().get();
        // With no phone registered, the save row is shown.
        assertEquals(View.VISIBLE, pre.saveLayout.getVisibility());
        pre.saveButton.performClick();
        Intent next = shadowOf(pre).getNextStartedActivity();
        assertEquals(PhoneNumber.class.getName(), next.getComponent().getClassName());

        PhoneNumber phone = Robolectric.buildActivity(PhoneNumber.class, next).setup().get();
        // With nine digits the call button stays disabled; eleven digits enable it.
        phone.phoneInput.setText("010123456");
        assertFalse(phone.callButton.isEnabled());
        phone.phoneInput.setText("01012345678");
        phone.callButton.performClick();
        assertEquals("개인정보 활용 동의를 해주셔야 진행 가능합니다.", message(alert()));
        // Until the consent box is ticked, the call button only shows an alert.
        phone.neverCheckBox.setChecked(true);
        phone.callButton.performClick();
        press("A code was sent to 01012345678.", AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, phone.authLayout.getVisibility());
        // The countdown starts at 179 seconds, which the button shows as two minutes and
        // fifty-nine seconds.
        assertEquals(179, phone.remainingSeconds);
        assertEquals("입력 유효시간 : 2분 59초", phone.callButton.getText().toString());
        // A non-empty code enables the confirm button.
        phone.authInput.setText(server.store.smsCode(user.sno, "phone"));
        assertTrue(phone.authButton.isEnabled());
        phone.authButton.performClick();
        press("인증 완료", AlertDialog.BUTTON_POSITIVE);
        assertTrue(phone.isFinishing());
        // The number is saved both in preferences and on the server's user.
        assertEquals("01012345678", AppUtil.getPref(context(), "user_auth"));
        assertEquals("01012345678", user.auth);
    }

    @Test
    public void registeredPhoneIsDeleted() {
        Store.User user = registeredUser("Lee", "F");
        // The phone is registered in both the store and preferences, so the screen opens in its
        // cancel state.
        user.auth = "01098765432";
        AppUtil.setPref(context(), "user_auth", user.auth);
        PhoneNumberPre pre = Robolectric.buildActivity(PhoneNumberPre.class).setup().get();
        assertEquals(View.VISIBLE, pre.cancelLayout.getVisibility());
        assertEquals("01098765432", pre.phoneText.getText().toString());
        pre.cancelButton.performClick();
        // The confirmation alert is pressed at once, without waiting, before the removal notice.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        press("Your phone was removed.", AlertDialog.BUTTON_POSITIVE);
        assertTrue(pre.isFinishing());
        assertEquals("", AppUtil.getPref(context(), "user_auth"));
        assertEquals("", user.auth);
    }

    @Test
    public void customerCentreSendsTheFormAndCloses() {
        Store.User user = registeredUser("Min", "M");
        // Mode S selects the report form.
        CustomerCenter center = Robolectric.buildActivity(CustomerCenter.class,
                new Intent().putExtra("mode", "S")).setup().get();
        // Empty content is refused with the input prompt.
        center.submitButton.performClick();
        assertEquals(str(R.string.customer_input), message(alert()));
        center.contentsText.setText("Someone sent me spam");
        center.submitButton.performClick();
        press("Thank you. We will answer in the help desk chat.", AlertDialog.BUTTON_POSITIVE);
        assertTrue(center.isFinishing());
        // The newest report holds the mode, the user's number and the text sent.
        Map<String, String> report = server.store.reports.get(server.store.reports.size() - 1);
        assertEquals("S", report.get("mode"));
        assertEquals("" + user.sno, report.get("user_sno"));
        assertEquals("Someone sent me spam", report.get("content"));
    }
}
