package me.calrivik.chat.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.ServerTest;
import me.calrivik.chat.activity.ChatActivity;

/** Helpers of the chat-room, video board, More tab and friends/blocks tests. */
public abstract class MoreAreaTest extends ServerTest {
    protected ActivityController<?> controller;

    @Before
    public void freshProcess() {
        MainActivity.active = false;
        MainActivity.resumed = false;
        MainActivity.skipRefresh = false;
        MainActivity.badge = null;
        ChatActivity.chatVisible = false;
    }

    /** Pausing cancels the banner timers the More and video tabs start. */
    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    protected MainActivity openMain() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (MainActivity) controller.get();
    }

    /** Lets the screen's own start-up calls (talk tab, login check) answer first. */
    protected void settle() {
        long until = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > until);
    }

    /** Taps a bottom tab of MainActivity and returns the fragment it shows under tag tName<code>. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T tab(MainActivity main, int tabId, String tag) {
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A dialog shown after {@code before} (null: any). */
    protected AlertDialog dialogAfter(AlertDialog before) {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Row {@code position} of a list as its adapter binds it. */
    protected View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected Intent started(android.app.Activity activity) {
        Intent[] found = new Intent[1];
        idleUntil(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }
}
