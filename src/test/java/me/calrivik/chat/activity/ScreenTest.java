package me.calrivik.chat.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import me.calrivik.chat.ServerTest;

/** Helpers for the profile area's screen tests: dialogs and the screens the app opens. */
public abstract class ScreenTest extends ServerTest {

    /** A member as registeredUser() makes one, under a nickname no other test uses. */
    protected stubserver.Store.User member(String name, String sex) {
        return registeredUser(name + server.store.nextUser, sex);
    }

    /** Opens a screen with the intent the app built for it. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the app started (null if none). */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets shown dialogs, so that alert() waits for the next one. */
    protected void clearDialogs() {
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
    }

    /** Waits for a message dialog (not a progress dialog) to show and returns it. */
    protected AlertDialog alert() {
        idleUntil(() -> {
            Dialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for the next message dialog and presses its confirm button. */
    protected String confirm() {
        AlertDialog dialog = alert();
        String text = message(dialog);
        clearDialogs();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    protected String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
