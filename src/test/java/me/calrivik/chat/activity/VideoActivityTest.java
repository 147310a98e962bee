/*
 * Robolectric tests of the video-call screen, run against the stub server's store and the test
 * RtcEngine. Before each test, "me" is made with registeredUser() and "peer" is only added to the
 * store. A test then plays the caller (call() grants permissions, opens the screen with user_sno2
 * and waits for a room or an alert) or the callee (ringing() puts a ringing call into the store,
 * then the screen opens with ch_id). From there the tests change store state, run pollTask by
 * hand, fire remote RtcEngine events or press dialog buttons, and wait with idleUntil for the
 * screen or the store to react. close() tears down every screen a test opened, then the engine.
 */
package me.calrivik.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import com.google.firebase.messaging.RemoteMessage;

import common.util.AppUtil;
import io.agora.rtc.RtcEngine;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.util.MSGServiceNEW;
import me.calrivik.chat.ServerTest;
import stubserver.Store;

public class VideoActivityTest extends ServerTest {

    /**
     * Null until start() runs; close() skips it then, and also when a test has already destroyed
     * the screen itself.
     */
    private ActivityController<VideoActivity> controller;
    /**
     * Controllers of the extra screens opened through other(), so close() can tear them down as
     * well.
     */
    private final List<ActivityController<?>> others = new ArrayList<>();
    private VideoActivity video;
    private Store.User me, peer;

    @Before
    public void users() {
        me = registeredUser("Me", "M");
        peer = server.store.addUser("Peer", "F", "23");
    }

    @After
    public void close() {
        // The isDestroyed() checks keep close() from driving a screen through pause, stop and
        // destroy a second time, as closedCallScreenTakesNoMoreGifts already destroys its own.
        if (controller != null && !video.isDestroyed()) controller.pause().stop().destroy();
        for (ActivityController<?> c : others) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        // Runs after the screens are closed, so no test starts with an engine left over from the
        // one before.
        RtcEngine.destroy();
    }

    private void grant() {
        // These are the three permissions the screen asks for; without them it requests them and
        // builds no engine, as withoutPermissionsItAsksFirst shows.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void start(Intent intent) {
        // setup() takes the screen through create, start and resume, so its start-up work has been
        // posted by the time start() returns.
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        video = controller.get();
    }

    /** The caller side, as ChatVideoClickListener opens it; waits until the room is made. */
    private Store.Video call() {
        grant();
        start(new Intent(context(), VideoActivity.class).putExtra("user_sno2", "" + peer.sno));
        // Waits for either outcome: a channel id once the room is made, or an alert such as the
        // purchase offer when me has no points. Waiting only for the id would hang
        // callWithoutPointsOffersPurchaseAndCancelCloses.
        idleUntil(() -> !video.channelId.isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return server.store.videos.get(video.channelId);
    }

    /** A ringing call from peer to me, as make_room_agora.php leaves it. */
    private Store.Video ringing() {
        Store.Video v = new Store.Video();
        // seq++ gives each ringing call its own channel id; the key is built from that id so
        // answerJoinsRingingCallAndLearnsCaller can check the screen took the store's key.
        v.ch = "ch" + server.store.seq++;
        v.key = "k" + v.ch;
        v.caller = peer.sno;
        v.callee = me.sno;
        v.invite = "";
        server.store.videos.put(v.ch, v);
        return v;
    }

    private <T extends Activity> T other(Class<T> type, Intent intent) {
        // The controller is kept in others so close() also destroys this screen.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        others.add(c);
        return c.get();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper lets the work the click posts run before the test asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callMakesRoomJoinsAndShowsRemoteVideo() {
        // Once the room is made, the local preview holds one view; each remote event then needs
        // idleUntil because the engine reports it off the main thread.
        Store.Video v = call();
        assertEquals("ringing", v.state);
        assertEquals(me.sno, v.caller);
        assertEquals(1, video.localVideoContainer.getChildCount());
        RtcEngine.remoteJoin(v.ch, peer.sno);
        idleUntil(() -> video.remoteVideoContainer.getChildCount() == 1);
        assertEquals(View.GONE, video.findViewById(R.id.quick_tips_when_use_agora_sdk).getVisibility());
        RtcEngine.remoteMuteVideo(v.ch, peer.sno, true);
        idleUntil(() -> video.remoteSurfaceView.getVisibility() == View.GONE);
        RtcEngine.remoteLeave(v.ch, peer.sno);
        idleUntil(() -> video.remoteVideoContainer.getChildCount() == 0);
    }

    @Test
    public void peerWhoseVideoWasOffBeforeAnyFrameShowsOnceItTurnsOn() {
        // The peer joins and turns video off before the callee screen opens, so no remote frame
        // ever arrives; turning it on later must still add the remote view.
        Store.Video v = ringing();
        RtcEngine.remoteJoin(v.ch, peer.sno);
        RtcEngine.remoteMuteVideo(v.ch, peer.sno, true);
        grant();
        start(new Intent(context(), VideoActivity.class).putExtra("ch_id", v.ch));
        // An "active" state means the callee's answer has reached the store, so the engine has
        // joined the channel.
        idleUntil(() -> v.state.equals("active"));
        RtcEngine.remoteMuteVideo(v.ch, peer.sno, false);
        idleUntil(() -> video.remoteVideoContainer.getChildCount() == 1);
    }

    @Test
    public void withoutPermissionsItAsksFirst() {
        // Without grant() the screen must stop before making an engine and request all three
        // permissions.
        start(new Intent(context(), VideoActivity.class).putExtra("user_sno2", "" + peer.sno));
        assertNull(video.rtcEngine);
        assertTrue(shadowOf(video).getLastRequestedPermission().requestedPermissions.length == 3);
        grant();
        // Request code 22 with three zeros (PERMISSION_GRANTED is 0) stands for the user allowing
        // everything; the screen then goes on and makes the room.
        video.onRequestPermissionsResult(22, VideoActivity.PERMISSIONS, new int[]{0, 0, 0});
        idleUntil(() -> !video.channelId.isEmpty());
    }

    @Test
    public void callWithoutPointsOffersPurchaseAndCancelCloses() {
        // Adding minus the current balance brings me to zero points, so making the room fails and
        // call() returns on the purchase alert instead.
        server.store.addPoint(me, -me.point, "spent", 0);
        call();
        assertTrue(video.channelId.isEmpty());
        press(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(video.isFinishing());
    }

    @Test
    public void pollChargesCallerAndStoresBalance() {
        Store.Video v = call();
        // The poll only charges for an active call, so the state is set by hand; pollTask is run
        // directly instead of waiting for the timer.
        v.state = "active";
        int before = me.point;
        video.pollTask.run();
        // Both flags are needed: the request must be finished and the new balance written to the
        // user_point preference, videoCost lower than before.
        idleUntil(() -> !video.requesting && AppUtil.getPrefInt(video, "user_point") == before - server.store.videoCost);
        assertEquals(before - server.store.videoCost, me.point);
    }

    @Test
    public void pollWithNoServerAnswerEndsCallAndCloses() {
        Store.Video v = call();
        v.state = "active";
        // Points the app at an address where the poll request fails, so the screen takes its
        // no-answer path: internet_nogood toast, engine released, screen finishing.
        System.setProperty(AppUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
        video.pollTask.run();
        idleUntil(video::isFinishing);
        assertNull(video.rtcEngine);
        assertEquals(video.getString(R.string.internet_nogood), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pollOutOfPointsEndsCallAndOffersPurchase() {
        Store.Video v = call();
        v.state = "active";
        // Points run out during an active call: the poll must end the call in the store, stop and
        // clear its timer and offer a purchase.
        server.store.addPoint(me, -me.point, "spent", 0);
        video.pollTask.run();
        idleUntil(() -> video.rtcEngine == null && latest() != null);
        assertEquals("ended", v.state);
        assertNull(video.pollTimer);
    }

    @Test
    public void pollOnEndedCallShowsAlertAndConfirmFinishes() {
        Store.Video v = call();
        // Any ended state from the store, here "rejected", must release the engine and show an
        // alert whose confirm button closes the screen.
        v.state = "rejected";
        video.pollTask.run();
        idleUntil(() -> video.rtcEngine == null && latest() != null);
        press(latest(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(video.isFinishing());
    }

    @Test
    public void answerJoinsRingingCallAndLearnsCaller() {
        Store.Video v = ringing();
        grant();
        start(new Intent(context(), VideoActivity.class).putExtra("ch_id", v.ch));
        // The callee learns who calls only from the store's answer, so waiting on peerSno proves
        // that answer arrived; the call is then active and the screen holds the store's key.
        idleUntil(() -> video.peerSno.equals("" + peer.sno));
        assertEquals("active", v.state);
        assertEquals(v.key, video.channelKey);
    }

    @Test
    public void answerOnEndedCallShowsAlertAndFinishes() {
        Store.Video v = ringing();
        // Answering a call the store already marks ended must show an alert instead of joining.
        v.state = "ended";
        grant();
        start(new Intent(context(), VideoActivity.class).putExtra("ch_id", v.ch));
        idleUntil(() -> latest() != null);
        press(latest(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(video.isFinishing());
    }

    @Test
    public void inCallControlsMuteAndSwitch() {
        call();
        video.findViewById(R.id.btn_mute).performClick();
        assertTrue(video.audioMuted);
        ImageView camera = video.findViewById(R.id.btn_video_mute);
        camera.performClick();
        assertTrue(camera.isSelected());
        // Turning the camera off selects its button and hides the local preview; a second tap
        // shows it again. The switch-camera tap only has to run without an error.
        assertEquals(View.GONE, video.localSurfaceView.getVisibility());
        camera.performClick();
        assertEquals(View.VISIBLE, video.localSurfaceView.getVisibility());
        video.findViewById(R.id.btn_switch_camera).performClick();
    }

    @Test
    public void giftInCallPaysPeerAndPushesGift() {
        call();
        int peerBefore = peer.point;
        video.findViewById(R.id.imgGift).performClick();
        // btnChon picks a gift in the gift dialog and bt_right sends it; the test then waits for
        // the peer's points to rise by 1000 and the loading dialog to be cleared.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        idleUntil(() -> peer.point == peerBefore + 1000 && video.loadingDialog == null);
        // The last push the store recorded must be of type "gift".
        Map<String, String> push = server.store.pushes.get(server.store.pushes.size() - 1);
        assertEquals("gift", push.get("gcm_gubun"));
        assertEquals(video.getString(R.string.gift_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void giftAmountTooLongForANumberOnlyPrompts() {
        call();
        video.findViewById(R.id.imgGift).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtMessage)).setText("99999999999");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        assertEquals(video.getString(R.string.point_no_input), shadowOf(latest()).getMessage().toString());
    }

    @Test
    public void closedCallScreenTakesNoMoreGifts() {
        call();
        // Destroying the screen must unregister its GIFT receiver; the toast count taken
        // afterwards must then stay the same.
        controller.pause().stop().destroy();
        int shown = ShadowToast.shownToastCount();
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent("GIFT").putExtra("gcm_content", "A rose").putExtra("gcm_gift", "3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void giftBroadcastShowsToastOnce() {
        call();
        Intent gift = new Intent("GIFT").putExtra("gcm_content", "You got a gift").putExtra("gcm_gift", "gift_1000.png");
        LocalBroadcastManager.getInstance(video).sendBroadcast(gift);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You got a gift", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        // A second broadcast with the same extras adds no toast, so repeats of one gift show only
        // once.
        LocalBroadcastManager.getInstance(video).sendBroadcast(gift);   // the same gift again: dropped
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void endCallConfirmsThenExitsRoom() {
        Store.Video v = call();
        video.findViewById(R.id.btn_call).performClick();
        // The end-call button only asks; the store keeps the call ringing until the exit dialog is
        // confirmed.
        assertEquals("ringing", v.state);
        press(video.exitDialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(video.isFinishing());
        // The screen finishes at once while the store's state changes later, so the check waits.
        idleUntil(() -> v.state.equals("ended"));
    }

    /** Peer's "video" push for the call, as FCM hands it to MSGServiceNEW. */
    private void deliverVideoPush(Store.Video v) throws Exception {
        // The payload goes as a JSON string under the "data" key, wrapped in a RemoteMessage and
        // handed straight to the service; gcm_bang_sno carries the channel id.
        JSONObject data = new JSONObject().put("gcm_gubun", "video").put("gcm_title", "Peer").put("gcm_content", "Peer is calling you")
                .put("gcm_fuser_sno", "" + peer.sno).put("gcm_fuser_name", "Peer").put("gcm_fuser_age", "23")
                .put("gcm_bang_sno", v.ch).put("gcm_invite", "");
        Bundle push = new Bundle();
        push.putString("data", data.toString());
        Robolectric.setupService(MSGServiceNEW.class).onMessageReceived(new RemoteMessage(push));
    }

    @Test
    public void videoPushWhileAppShowsOpensPopupAndAcceptOpensCall() throws Exception {
        Store.Video v = ringing();
        // With user_video set to "Y" and MainActivity shown, the push must make MainActivity start
        // the VideoAlert popup.
        AppUtil.setPref(context(), "user_video", "Y");
        MainActivity main = other(MainActivity.class, new Intent(context(), MainActivity.class));
        deliverVideoPush(v);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoAlert.class.getName(), popup.getComponent().getClassName());
        VideoAlert alert = other(VideoAlert.class, popup);
        assertEquals("Peer", ((TextView) alert.findViewById(R.id.tv_content)).getText().toString());
        // Accepting starts the call screen with the channel id as ch_id and closes the popup.
        alert.findViewById(R.id.bt_right).performClick();
        Intent next = shadowOf(alert).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(v.ch, next.getStringExtra("ch_id"));
        assertTrue(alert.isFinishing());
    }

    @Test
    public void videoPushWithAnIncompleteAlertReplyOpensNoPopup() throws Exception {
        Store.Video v = ringing();
        AppUtil.setPref(context(), "user_video", "Y");
        // The vtalk_alert reply loses its name field; afterAnswer waits until that reply was
        // served, then every intent MainActivity started is drained and none may be a VideoAlert.
        AtomicInteger served = alter("vtalk_alert", answer -> answer.remove("name"));
        MainActivity main = other(MainActivity.class, new Intent(context(), MainActivity.class));
        deliverVideoPush(v);
        afterAnswer(served);
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; )
            assertFalse(VideoAlert.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void incomingCallPopupDeclineRejects() {
        Store.Video v = ringing();
        Intent popup = new Intent(context(), VideoAlert.class).putExtra("name", "Peer").putExtra("message", "<b>Peer</b> is calling")
                .putExtra("ch_id", v.ch).putExtra("user_thum", "").putExtra("invite", "");
        VideoAlert alert = other(VideoAlert.class, popup);
        // Declining from the popup must move the stored call from ringing to rejected.
        alert.findViewById(R.id.bt_left).performClick();
        idleUntil(() -> v.state.equals("rejected"));
        assertFalse(server.store.videos.get(v.ch).state.equals("ringing"));
    }
}
