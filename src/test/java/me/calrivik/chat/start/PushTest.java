/*
 * Feeds FCM data messages straight into MSGServiceNEW and checks what comes out: posted
 * notifications, the intents their taps would send, and local broadcasts. A receiver registered
 * before each test catches the broadcasts on the HtMsg and GIFT actions. The push helper turns
 * alternating keys and values into the JSON text the service reads under the data key. One test
 * replays a push that the server store itself built, and another follows an event tap through
 * SplashScreen and MainActivity to the popup. The token test checks both the locally stored token
 * and the copy the server receives.
 */
package me.calrivik.chat.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import common.util.AppUtil;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.SplashScreen;
import me.calrivik.chat.activity.ChatActivity;
import me.calrivik.chat.activity.EventPopup;
import me.calrivik.chat.activity.VideoActivity;
import me.calrivik.chat.util.MSGServiceNEW;
import stubserver.Store;

/** Job 7: pushes delivered to MSGServiceNEW, and token refresh. */
public class PushTest extends StartTest {
    private MSGServiceNEW service;
    /**
     * Holds every local broadcast with action HtMsg or GIFT, in arrival order.
     */
    private final List<Intent> local = new ArrayList<>();

    @Before
    public void startService() {
        // Each test gets a freshly created service.
        service = Robolectric.setupService(MSGServiceNEW.class);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("HtMsg");
        filter.addAction("GIFT");
        LocalBroadcastManager.getInstance(context()).registerReceiver(receiver, filter);
    }

    /** A data push as FCM hands it over: data = {"data": "<JSON text>"}. */
    private void push(Object... keysAndValues) throws Exception {
        JSONObject data = new JSONObject();
        // Arguments are read as key, value pairs. Keys must be Strings, and an odd count throws
        // because the last key has no value.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender-id");
        bundle.putString("data", data.toString());
        service.onMessageReceived(new RemoteMessage(bundle));
        // Idling runs any work the service posted to the main looper before the test checks the
        // results.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private Intent tap(Notification notification) {
        // Reads the intent a tap would send from the notification's PendingIntent without firing
        // it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private Store.User member() {
        Store.User user = registeredUser("Ivy", "F");
        // Turns on the push and video preferences for the registered member.
        AppUtil.setPref(context(), "user_push", "Y");
        AppUtil.setPref(context(), "user_video", "Y");
        return user;
    }

    @Test
    public void chatMessageNotifiesAndTapOpensTheRoom() throws Exception {
        member();
        // A chat push from member 101 in room 55; both numbers reach the room intent through its
        // INFO bundle.
        push("gcm_gubun", "mess", "gcm_title", "Mina", "gcm_content", "Hello there", "gcm_fuser_sno", "101",
                "gcm_fuser_name", "Mina", "gcm_fuser_age", "24", "gcm_bang_sno", "55");
        Notification notification = notifications().get(0);
        assertEquals("Hello there", shadowOf(notification).getContentText().toString());
        Intent intent = tap(notification);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("55", intent.getBundleExtra("INFO").getString("gcm_bang_sno"));
        assertEquals("101", intent.getBundleExtra("INFO").getString("gcm_fuser_sno"));
        // The same push is also broadcast locally as HtMsg, carrying the room number.
        assertEquals("HtMsg", local.get(0).getAction());
        assertEquals("55", local.get(0).getStringExtra("gcm_bang_sno"));
    }

    @Test
    public void chatMessageWhileAppShowsOnlyRefreshes() throws Exception {
        member();
        // resumed is a static flag; with it true, the chat push posts no notification and only
        // sends the HtMsg broadcast.
        MainActivity.resumed = true;
        push("gcm_gubun", "mess", "gcm_title", "Mina", "gcm_content", "Hi", "gcm_fuser_sno", "101",
                "gcm_fuser_name", "Mina", "gcm_fuser_age", "24", "gcm_bang_sno", "55");
        assertTrue(notifications().isEmpty());
        assertEquals("HtMsg", local.get(0).getAction());
    }

    @Test
    public void videoInviteNotifiesAndTapOpensTheCall() throws Exception {
        member();
        // The gcm_bang_sno field of a video push becomes the call's ch_id.
        push("gcm_gubun", "video", "gcm_title", "Tae", "gcm_content", "Video call", "gcm_fuser_sno", "104",
                "gcm_fuser_name", "Tae", "gcm_fuser_age", "28", "gcm_bang_sno", "ch-9", "gcm_invite", "Y");
        Intent intent = tap(notifications().get(0));
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ch-9", intent.getStringExtra("ch_id"));
    }

    @Test
    public void giftIsPassedToTheOpenCall() throws Exception {
        // A gift is forwarded as a GIFT broadcast with its text and gift number, and no
        // notification is posted.
        push("gcm_gubun", "gift", "gcm_content", "A rose for you", "gcm_gift", "3");
        assertEquals("GIFT", local.get(0).getAction());
        assertEquals("A rose for you", local.get(0).getStringExtra("gcm_content"));
        assertEquals("3", local.get(0).getStringExtra("gcm_gift"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void eventPushTapGoesThroughSplashToThePopup() throws Exception {
        member();
        // Event pushes use the til, msg, img and sno fields rather than the gcm_ ones.
        push("gcm_gubun", "event", "til", "Weekend event", "msg", "Double points", "img", "", "sno", "12");
        Notification notification = notifications().get(0);
        assertEquals("Weekend event", shadowOf(notification).getContentTitle().toString());
        Intent tap = tap(notification);
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());

        // The tap starts SplashScreen, which leads to MainActivity. MainActivity may start other
        // activities too, so intents are skipped until the EventPopup one.
        Robolectric.buildActivity(SplashScreen.class, tap).setup();
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent popup = next();
        while (!popup.getComponent().getClassName().equals(EventPopup.class.getName())) popup = next();
        // The event number reaches the popup, which is marked as opened from a push.
        assertEquals("12", popup.getStringExtra("eventSno"));
        assertEquals(1, popup.getIntExtra("eventPush", 0));
    }

    @Test
    public void earlierEventNotificationKeepsItsOwnTap() throws Exception {
        member();
        push("gcm_gubun", "event", "til", "First event", "msg", "One", "img", "", "sno", "12");
        push("gcm_gubun", "event", "til", "Second event", "msg", "Two", "img", "", "sno", "13");
        Notification first = notifications().stream()
                .filter(n -> shadowOf(n).getContentTitle().toString().equals("First event")).findFirst().get();
        // The second event notification must leave the first one's PendingIntent live, and that
        // intent must still carry sno 12 as gcmSno.
        assertFalse(shadowOf(first.contentIntent).isCanceled());
        assertEquals("12", tap(first).getStringExtra("gcmSno"));
    }

    @Test
    public void chatMessageWhileMainIsOpenShowsUnreadCountOnBadge() throws Exception {
        Store.User me = member();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<Object> sent = new ArrayList<>();
        synchronized (server.store) {
            server.store.pushes.clear();
            // The store builds the push it would send for a message from member 101 in a room with
            // this member. Every field except "to" is copied out while the store is locked.
            server.store.send(server.store.openRoom(101, me.sno), 101, "T", "Hi there", "");
            server.store.pushes.get(0).forEach((key, value) -> { if (!key.equals("to")) { sent.add(key); sent.add(value); } });
        }
        // Replays those fields through push, so the service gets exactly what the server sends.
        push(sent.toArray());
        // With MainActivity open, the message raises the unread badge to 1 and posts no
        // notification.
        idleUntil(() -> MainActivity.badge.getVisibility() == View.VISIBLE);
        assertEquals("1", MainActivity.badge.getText().toString());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newTokenIsStoredAndSentToTheServer() {
        Store.User user = registeredUser("Jay", "M");
        service.onNewToken("token-42");
        // The token is saved as regId in the ah_firebase preferences right away. The server copy
        // is updated later, so it is polled under the store lock.
        assertEquals("token-42", context().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", ""));
        idleUntil(() -> { synchronized (server.store) { return user.gcmId.equals("token-42"); } });
    }
}
