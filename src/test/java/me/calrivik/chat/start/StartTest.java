package me.calrivik.chat.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.ServerTest;
import me.calrivik.chat.activity.ChatActivity;

/** Helpers of the start-area tests. */
public abstract class StartTest extends ServerTest {

    /** The app-wide screen flags are statics; each test starts as a fresh process would. */
    @Before
    public void resetScreenFlags() {
        MainActivity.active = false;
        MainActivity.resumed = false;
        MainActivity.skipRefresh = false;
        MainActivity.badge = null;
        MainActivity.lastBackPressTime = 0;
        ChatActivity.chatVisible = false;
    }

    /** The next screen the app opens, waiting for server answers meanwhile. */
    protected Intent next() {
        Intent[] found = new Intent[1];
        idleUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Presses a dialog button; the dialog hands the click to its listener through the main looper. */
    protected void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected AlertDialog dialog() {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
