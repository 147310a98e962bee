package me.calrivik.chat.talk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.ServerTest;

/** Opens MainActivity on the talk or user tab as the app does and closes it after each test. */
public abstract class TalkBase extends ServerTest {

    protected ActivityController<MainActivity> main;

    @Before
    public void resetFlags() {
        MainActivity.skipRefresh = false;
        MainActivity.lastBackPressTime = 0;
    }

    /** Pausing stops the tabs' ad timers, which would otherwise outlive the test. */
    @After
    public void closeMain() {
        if (main != null) main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity on tab 0 (talk) or, after a tap on its tab_1, the user tab. */
    protected Fragment openTab(int tab) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        if (tab == 1) {
            main.get().findViewById(R.id.tab_1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main.get().getSupportFragmentManager().findFragmentByTag("tName" + tab);
    }

    /** The child list a tab fragment put into its ll_fragment333 under tag. */
    protected <T extends Fragment> T child(Fragment tab, String tag, Class<T> type) {
        Object[] found = new Object[1];
        idleUntil(() -> type.isInstance(found[0] = tab.getChildFragmentManager().findFragmentByTag(tag)));
        return type.cast(found[0]);
    }

    protected void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next AlertDialog shown after `before`. */
    protected AlertDialog alertAfter(AlertDialog before) {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected Intent nextStarted() {
        Intent[] found = new Intent[1];
        idleUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }

    protected void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }
}
