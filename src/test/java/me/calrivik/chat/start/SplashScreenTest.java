/*
 * Drives the SplashScreen launch against the stub server from ServerTest and checks three
 * outcomes: which screen opens next, what is written to preferences, and which dialog appears for
 * each server answer. Each test seeds server.store (a registered user, splash events, update or
 * version fields) and launches the splash through launch(). It then waits through next() or
 * dialog() from StartTest, which idle the main looper until an activity start or an alert shows
 * up. Store fields a test changes are reset in a finally block so the next test gets the default
 * answer, and those changes are made while holding the store's lock.
 */
package me.calrivik.chat.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import common.util.AppUtil;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.SplashScreen;
import me.calrivik.chat.activity.Permission6;
import me.calrivik.chat.activity.ProfileActivity;
import stubserver.Store;

/** Job 1 (launch) and job 2 (first-run permissions). */
public class SplashScreenTest extends StartTest {

    private SplashScreen launch() {
        // setup() runs the activity through create, start and resume, so the splash's startup
        // request is already under way when the helper returns.
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    @Test
    public void newDeviceIsRegisteredThenPermissionsLeadToProfile() {
        // No registeredUser call precedes the launch, so the server sees a device it does not know
        // yet.
        SplashScreen splash = launch();
        Intent intent = next();
        assertEquals(Permission6.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // No Play services on this host: a recoverable error, so a warning and no exit
        assertEquals(context().getString(R.string.info_google_alarm), ShadowToast.getTextOfLatestToast());
        // splash.php gave this device a user_sno and no profile yet
        Store.User device = server.store.user(Integer.parseInt(AppUtil.getPref(context(), "user_sno")));
        // The uuid kept on the device must match the server record that the saved user_sno points
        // to, which shows both values came from the same registration.
        assertEquals(device.uuid, AppUtil.getPref(context(), "user_uuid"));
        assertFalse(device.androidId.isEmpty());
        // An empty user_name means the server created the user without a profile, which is why the
        // flow later ends at ProfileActivity.
        assertEquals("", AppUtil.getPref(context(), "user_name"));

        Permission6 permit = Robolectric.buildActivity(Permission6.class, intent).setup().get();
        permit.findViewById(R.id.btnSave).performClick();
        // Tapping save records permit "Y" in the chat_permit preferences before the system request
        // goes out.
        assertEquals("Y", context().getSharedPreferences("chat_permit", Context.MODE_PRIVATE).getString("permit", ""));
        // The requested list must be Permission6.permissions in the same order, sent with request
        // code 100.
        assertEquals(Arrays.asList(Permission6.permissions), Arrays.asList(shadowOf(permit).getLastRequestedPermission().requestedPermissions));
        assertEquals(100, shadowOf(permit).getLastRequestedPermission().requestCode);
        // The system answers the permission request
        permit.onRequestPermissionsResult(100, Permission6.permissions, new int[Permission6.permissions.length]);
        // The result array built just above is all zeros, which is
        // PackageManager.PERMISSION_GRANTED for every permission, so Permission6 treats all of
        // them as granted and moves on to the profile screen.
        assertEquals(ProfileActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(permit.isFinishing());
    }

    @Test
    public void registeredMemberOpensMainWithSplashEvents() {
        Store.User user = registeredUser("Ara", "F");
        // The seeded event "7" must come back unchanged as the "event" string list extra of
        // MainActivity.
        synchronized (server.store) { server.store.events.add("7"); }
        try {
            launch();
            Intent intent = next();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(Arrays.asList("7"), intent.getStringArrayListExtra("event"));
            assertEquals("", intent.getStringExtra("gcmGubun"));
            // These three preferences are copied from the splash answer for a registered member:
            // the age flag, the name and the server's point balance.
            assertEquals("Y", AppUtil.getPref(context(), "user_auth_age"));
            assertEquals("Ara", AppUtil.getPref(context(), "user_name"));
            assertEquals(user.point, AppUtil.getPrefInt(context(), "user_point"));
        } finally {
            // The events list is cleared even when an assertion fails, so later launches get no
            // events.
            synchronized (server.store) { server.store.events.clear(); }
        }
    }

    @Test
    public void registeredWithoutAgeCheckGoesToSms() {
        Store.User user = registeredUser("Ben", "M");
        // With authAge "N" on the server, the splash sends the member to CheckSMS instead of
        // MainActivity.
        user.authAge = "N";
        launch();
        assertEquals("me.calrivik.chat.activity.CheckSMS", next().getComponent().getClassName());
    }

    @Test
    public void stoppedAccountGetsBlockingDialogThatCloses() {
        registeredUser("Bo", "M").stopped = true;
        SplashScreen splash = launch();
        AlertDialog dialog = dialog();
        assertEquals("This account has been stopped.", shadowOf(dialog).getMessage().toString());
        // The dialog is not cancelable, so the only way out is its positive button, which finishes
        // the splash without starting any screen.
        assertFalse(shadowOf(dialog).isCancelable());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateConfirmOpensStoreUrl() {
        registeredUser("Cy", "F");
        synchronized (server.store) {
            server.store.updateMode = "F";
            // The message carries HTML tags, and the dialog must show only the text, "Version 2 is
            // out".
            server.store.updateMess = "<b>Version 2</b> is out";
            server.store.storeUrl = "https://store.example/chat";
        }
        try {
            SplashScreen splash = launch();
            AlertDialog dialog = dialog();
            assertEquals("Version 2 is out", shadowOf(dialog).getMessage().toString());
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            Intent intent = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse("https://store.example/chat"), intent.getData());
            assertTrue(splash.isFinishing());
        } finally {
            synchronized (server.store) { server.store.updateMode = ""; server.store.updateMess = ""; server.store.storeUrl = ""; }
        }
    }

    @Test
    public void newerVersionCancelGoesOnWhenOpenAppIsY() {
        registeredUser("Dee", "F");
        // A recentVersion of 99 triggers the newer-version dialog, and openApp "Y" lets its cancel
        // button continue to MainActivity.
        synchronized (server.store) { server.store.recentVersion = 99; server.store.openApp = "Y"; }
        try {
            launch();
            press(dialog(), DialogInterface.BUTTON_NEGATIVE);
            assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        } finally {
            synchronized (server.store) { server.store.recentVersion = 0; server.store.openApp = ""; }
        }
    }

    @Test
    public void noServerAnswerShowsNetworkAlertAndStays() {
        // Nothing listens on port 1 of the loopback address, so every splash request fails to
        // connect.
        System.setProperty(AppUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
        SplashScreen splash = launch();
        AlertDialog dialog = dialog();
        assertEquals(context().getString(R.string.internet_nogood), shadowOf(dialog).getMessage().toString());
        // After the failure the splash stays open and starts nothing, and the network alert offers
        // a positive button.
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
