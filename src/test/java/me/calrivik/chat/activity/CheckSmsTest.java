/*
 * Opens CheckSMS through the launcher for a member whose age flag is N both on the stub server and
 * on the device. It then drives number entry, the code request with its countdown, code checking,
 * and both ways a code can arrive by SMS. Inherited helpers build members and screens, return the
 * next started intent and read the latest dialog's text. The server store's smsCode gives the code
 * the server issued.
 */
package me.calrivik.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import common.util.AppUtil;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.SplashScreen;
import stubserver.Store;

/** Issue 5: SMS age check (CheckSMS), opened by the launcher for a member whose age is not verified. */
public class CheckSmsTest extends ScreenTest {

    private Store.User me;

    /**
     * The flag is set to N on the server user and in preferences before the launcher opens. The
     * test waits for the launcher to start a screen, requires it to be CheckSMS, and builds it
     * from that intent.
     */
    private CheckSMS openFromLauncher() {
        me = member("Rian", "M");
        me.authAge = "N";
        AppUtil.setPref(context(), "user_auth_age", "N");
        open(SplashScreen.class);
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(CheckSMS.class.getName(), next[0].getComponent().getClassName());
        return open(CheckSMS.class, next[0]);
    }

    /**
     * Dialogs are cleared before the request so confirm reads the new one. Returns the code the
     * server holds for this member under age.
     */
    private String requestCode(CheckSMS s) {
        s.phoneEdit.setText("01055550000");
        clearDialogs();
        s.callButton.performClick();
        assertEquals("A code was sent to 01055550000.", confirm());
        assertEquals(View.VISIBLE, s.authLayout.getVisibility());
        return server.store.smsCode(me.sno, "age");
    }

    @Test
    public void codeRequestShowsEntryAndCountdownThenResets() {
        CheckSMS s = openFromLauncher();
        requestCode(s);
        // After 2 s the timer text starts with str_period, the call button is gone and the number
        // is locked. A further 120 s end the countdown and restore the form. A second request
        // followed by txtRetry resets at once and empties the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(s.timeText.getText().toString().startsWith(string(R.string.str_period)));
        assertEquals(View.GONE, s.callButton.getVisibility());
        assertTrue(!s.phoneEdit.isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(View.GONE, s.authLayout.getVisibility());
        assertEquals(View.VISIBLE, s.callButton.getVisibility());
        assertTrue(s.phoneEdit.isEnabled());

        requestCode(s);
        s.findViewById(R.id.txtRetry).performClick();
        assertEquals(View.GONE, s.authLayout.getVisibility());
        assertEquals("", s.timeText.getText().toString());
    }

    @Test
    public void emptyOrShortNumberIsRefused() {
        CheckSMS s = openFromLauncher();
        clearDialogs();
        s.callButton.performClick();
        assertEquals(string(R.string.str_real_phone), confirm());
        s.phoneEdit.setText("0101");
        s.callButton.performClick();
        assertEquals("Check the phone number.", confirm());
        assertEquals(View.GONE, s.authLayout.getVisibility());
    }

    @Test
    public void rightCodeVerifiesAgeAndOpensMain() {
        CheckSMS s = openFromLauncher();
        String code = requestCode(s);
        s.authEdit.setText("0000000");
        assertTrue(s.authButton.isEnabled());
        s.authButton.performClick();
        assertEquals("The code does not match.", confirm());

        s.authEdit.setText(code);
        s.authButton.performClick();
        assertEquals("Your age has been verified.", confirm());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(s.isFinishing());
        assertEquals("Y", AppUtil.getPref(context(), "user_auth_age"));
        assertEquals("Y", me.authAge);
    }

    @Test
    public void verifyReplyWithoutSuccessCodeIsAFailure() {
        alter("check_sms_auth", answer -> answer.remove("success"));
        CheckSMS s = openFromLauncher();
        s.authEdit.setText(requestCode(s));
        s.authButton.performClick();
        AlertDialog failed = alert();
        assertEquals(string(R.string.str_cash_fail), shadowOf(failed).getTitle().toString());
        assertEquals("N", AppUtil.getPref(context(), "user_auth_age"));
        assertFalse(s.isFinishing());
    }

    @Test
    public void closedScreenTakesNoMoreCodes() {
        // A second instance is destroyed before the SMS broadcast arrives. Only the still-open
        // first screen fills its field, with 123456 taken from between the brackets.
        CheckSMS s = openFromLauncher();
        ActivityController<CheckSMS> controller = Robolectric.buildActivity(CheckSMS.class, s.getIntent()).setup();
        controller.pause().resume().pause().stop().destroy();
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent("SMS").putExtra("sms_content", "Chat code\n[123456] enter"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", controller.get().authEdit.getText().toString());
        assertEquals("123456", s.authEdit.getText().toString());
    }

    @Test
    public void retrievedSmsFillsTheCode() {
        CheckSMS s = openFromLauncher();
        String code = requestCode(s);
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Chat code\n[" + code + "] "
                + ConfigActivity.signatureHash(context().getPackageName(), "sig"));
        context().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        idleUntil(() -> code.equals(s.authEdit.getText().toString()));
        assertTrue(s.authButton.isEnabled());

        // a timeout hands nothing on
        s.authEdit.setText("");
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT));
        context().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", s.authEdit.getText().toString());
    }

    @Test
    public void customerCentreOpensHelpDeskChat() {
        CheckSMS s = openFromLauncher();
        s.findViewById(R.id.btnQna).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("88", chat.getBundleExtra("INFO").getString("gcm_fuser_sno"));
    }
}
