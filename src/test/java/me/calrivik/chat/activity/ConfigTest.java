/*
 * Robolectric tests for the settings screen and the app passcode lock, run against the stub
 * server's Store. Each test opens ConfigActivity, or the lock screen it starts for a result, and
 * checks three things: what the screen shows, what it writes to preferences and what reached the
 * Store. The lock lives in LockManager's singleton, so setup gives it a fresh LockMonitor bound to
 * this test's context and points LockAwareActivity at that same object. Teardown removes the
 * stored passcode so the next test starts unlocked. Lock results are carried back by hand:
 * lockScreen opens the intent ConfigActivity started, and returnResult feeds the lock's result
 * code back.
 */
package me.calrivik.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.lock.LockAwareActivity;
import app.lock.LockListener;
import app.lock.LockManager;
import app.lock.LockMonitor;
import common.util.AppUtil;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.lock.AppLockActivity;
import stubserver.Store;

/** Issue 13: settings (ConfigActivity) and the app lock. */
public class ConfigTest extends ScreenTest {

    /**
     * Member made in setup; the toggle and withdraw tests compare its fields, the server-side
     * copy, against the screen.
     */
    private Store.User me;

    @Before
    public void member() {
        // App keeps the lock of the first run in a static; each test's application gets its own, as at a fresh start.
        LockManager.getInstance().appLock = new LockMonitor(context());
        // The activities' lock listener must be the monitor just replaced, or a screen coming to
        // the front would consult the previous test's lock.
        LockAwareActivity.lockMonitor = (LockListener) LockManager.getInstance().appLock;
        me = member("Rian", "M");
        // All four notification flags start on, so one click can be seen turning several of them
        // off.
        AppUtil.setPref(context(), "user_push", "Y");
        AppUtil.setPref(context(), "user_bell", "Y");
        AppUtil.setPref(context(), "user_vib", "Y");
        AppUtil.setPref(context(), "user_video", "Y");
    }

    @After
    public void noPasscodeLeft() {
        // the static lock outlives this test's application: later tests must not meet a passcode
        LockManager.getInstance().appLock.prefs.edit().remove("passcode82").commit();
    }

    @Test
    public void togglesPostTheWholeSetAndShowTheServersCopy() {
        ConfigActivity c = open(ConfigActivity.class);
        assertEquals(View.VISIBLE, c.findViewById(R.id.layAsset).getVisibility());
        assertTrue(c.pushCheck.isChecked() && c.bellCheck.isChecked());

        // Unchecking push is expected to switch bell and vibration off too and to post the whole
        // set, so three Store fields change at once.
        c.pushCheck.performClick();
        // The post is asynchronous; waiting until the push preference reads N lets its reply land
        // before the Store and checkboxes are read.
        idleUntil(() -> "N".equals(AppUtil.getPref(context(), "user_push")));
        assertEquals("N", me.push);
        assertEquals("N", me.bell);
        assertEquals("N", me.vib);
        assertFalse(c.bellCheck.isChecked() || c.vibCheck.isChecked());
        assertEquals(string(R.string.config_ok), ShadowToast.getTextOfLatestToast());

        // Video is posted with the whole set, so push must still read N on the server rather than
        // being reset by this second post.
        c.videoCheck.performClick();
        idleUntil(() -> "N".equals(me.video));
        assertEquals("N", me.push);

        // No wait here: the enter preference is expected to be set on the click itself.
        c.enterCheck.performClick();
        assertEquals("Y", AppUtil.getPref(context(), "user_enter"));
    }

    @Test
    public void assetRowIsForMenOnly() {
        // Overrides the sex stored for the setup member, so the screen sees a woman and hides the
        // asset row.
        AppUtil.setPref(context(), "user_sex", "F");
        ConfigActivity c = open(ConfigActivity.class);
        assertEquals(View.GONE, c.findViewById(R.id.layAsset).getVisibility());
    }

    /**
     * Checks that the lock was started for a result whose request code equals its type extra, then
     * opens that intent; the tests use type 0 to set, 1 to release, 2 to change and 3 to unlock on
     * return.
     */
    private AppLockActivity lockScreen(Activity from, int type) {
        ShadowActivity.IntentForResult call = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type, call.requestCode);
        assertEquals(type, call.intent.getIntExtra("type", -1));
        return open(AppLockActivity.class, call.intent);
    }

    private void enter(AppLockActivity lock, String... codes) {
        // Each code is one whole entry set as text; the lock screen reacts to the text, so no key
        // presses are simulated.
        for (String code : codes) lock.inputView.setText(code);
    }

    private void returnResult(ConfigActivity c, AppLockActivity lock) {
        // Results are not passed between activities here by themselves, so the lock's result code
        // is handed to ConfigActivity with the lock's own intent.
        shadowOf(c).receiveResult(lock.getIntent(), shadowOf(lock).getResultCode(), null);
    }

    @Test
    public void passcodeIsSetChangedAndReleased() {
        ConfigActivity c = open(ConfigActivity.class);
        c.pinCheck.performClick();
        AppLockActivity lock = lockScreen(c, 0);
        // Backing out of a first setup must leave the switch unchecked.
        lock.onBackPressed();
        returnResult(c, lock);
        assertFalse(c.pinCheck.isChecked());

        c.pinCheck.performClick();
        lock = lockScreen(c, 0);
        // Setting takes the code twice; a different second entry gives the mismatch toast and
        // keeps asking.
        enter(lock, "1234", "1235");
        assertEquals(string(R.string.lock_mismatch), ShadowToast.getTextOfLatestToast());
        // A matching pair finishes the lock, but ConfigActivity shows the set toast and the change
        // row only after the result is returned.
        enter(lock, "1234", "1234");
        assertTrue(lock.isFinishing());
        returnResult(c, lock);
        assertEquals(string(R.string.lock_set), ShadowToast.getTextOfLatestToast());
        assertTrue(c.pinCheck.isChecked());
        assertEquals(View.VISIBLE, c.layoutChange.getVisibility());

        c.changeText.performClick();
        // Changing first asks for the current code: 9999 is refused, 1234 is accepted, then 5678
        // is entered twice as the new code.
        lock = lockScreen(c, 2);
        enter(lock, "9999");
        assertEquals(string(R.string.lock_wrong), ShadowToast.getTextOfLatestToast());
        enter(lock, "1234", "5678", "5678");
        returnResult(c, lock);
        assertEquals(string(R.string.lock_change), ShadowToast.getTextOfLatestToast());

        c.pinCheck.performClick();
        // Release checks against the changed code: the old 1234 keeps the screen open, 5678
        // finishes it and removes the stored passcode.
        lock = lockScreen(c, 1);
        enter(lock, "1234");
        assertFalse(lock.isFinishing());
        enter(lock, "5678");
        returnResult(c, lock);
        assertEquals(string(R.string.lock_free), ShadowToast.getTextOfLatestToast());
        assertFalse(c.pinCheck.isChecked());
        assertFalse(LockManager.getInstance().appLock.prefs.contains("passcode82"));
    }

    @Test
    public void lockedAppAsksForThePasscodeWhenItComesToTheFront() {
        // Stores the hashed code the way the lock keeps it, so the app is locked before any screen
        // starts.
        LockManager.getInstance().appLock.prefs.edit().putString("passcode82", AppLockActivity.hash("2468")).commit();
        // Bringing the screen to the front is what makes a locked app start the unlock screen,
        // type 3.
        ActivityController<ConfigActivity> config = Robolectric.buildActivity(ConfigActivity.class).setup();
        Intent unlock = nextStarted();
        assertEquals(AppLockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(3, unlock.getIntExtra("type", -1));

        ActivityController<AppLockActivity> lockScreen = Robolectric.buildActivity(AppLockActivity.class, unlock).setup();
        AppLockActivity lock = lockScreen.get();
        // In unlock mode back must not dismiss the screen, or the passcode could be skipped.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        enter(lock, "1357");
        assertEquals(string(R.string.lock_wrong), ShadowToast.getTextOfLatestToast());
        enter(lock, "2468");
        assertTrue(lock.isFinishing());
        lockScreen.pause().stop().destroy();

        // Going to the background starts nothing; after a minute away, restarting and resuming
        // must ask for the passcode again.
        config.pause().stop();
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        config.restart().resume();
        assertEquals(3, nextStarted().getIntExtra("type", -1));
    }

    @Test
    public void withdrawClearsTheUserAndClosesTheApp() {
        // MainActivity is opened first and its started intent consumed, so the test can check that
        // withdrawing finishes it as well.
        Activity main = open(MainActivity.class);
        nextStarted();
        ConfigActivity c = open(ConfigActivity.class);
        c.findViewById(R.id.btnOut).performClick();
        // The first dialog asks for confirmation, the second carries the server's reply.
        assertEquals(string(R.string.user_out_word), confirm());
        assertEquals("Your account has been deleted.", confirm());
        assertTrue(c.isFinishing());
        assertTrue(main.isFinishing());
        // The member is gone from the Store, and the local user_sno preference is emptied.
        assertNull(server.store.user(me.sno));
        assertEquals("", AppUtil.getPref(context(), "user_sno"));
    }

    @Test
    public void blockResetClearsBlocks() {
        // Blocks are stored as blocker>blocked strings; this one has the member blocking user 101.
        server.store.blocks.add(me.sno + ">101");
        ConfigActivity c = open(ConfigActivity.class);
        c.findViewById(R.id.btnReset).performClick();
        assertEquals(string(R.string.user_block_reset), confirm());
        assertEquals("Your block list has been cleared.", confirm());
        assertTrue(c.isFinishing());
        assertFalse(server.store.isBlocked(me.sno, 101));
    }

    @Test
    public void linksOpenTermsSettingsChannelAndStore() {
        ConfigActivity c = open(ConfigActivity.class);
        c.findViewById(R.id.btnTerm).performClick();
        assertEquals(TermsActivity.class.getName(), nextStarted().getComponent().getClassName());
        c.findViewById(R.id.btnRight).performClick();
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + c.getPackageName(), details.getDataString());
        // The notification row opens the system settings of the alarm_chat channel.
        c.findViewById(R.id.layNEW).performClick();
        Intent channel = nextStarted();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("alarm_chat", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        // The version button's label starts with the app_ver text; clicking it opens the store
        // page for this package.
        Button app = c.findViewById(R.id.btnApp);
        assertTrue(app.getText().toString().startsWith(string(R.string.app_ver)));
        app.performClick();
        assertEquals("market://details?id=" + c.getPackageName(), nextStarted().getDataString());
    }
}
