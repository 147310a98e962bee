package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Agora RTC SDK 3.x (io.agora.rtc.RtcEngine), which no registry here serves.
 * No camera, microphone or network: channels live in this process. The engine is one per app, as in the SDK.
 * It keeps the state the calls set and reports to the handler, on its own event thread, what a real call
 * reports: joining gives onJoinChannelSuccess, every other user in the channel that sends video gives
 * onFirstRemoteVideoDecoded, and their video mute and leaving give onUserMuteVideo and onUserOffline.
 * The other users are on other phones; {@link #remoteJoin}, {@link #remoteMuteVideo} and {@link #remoteLeave}
 * are where such a far user enters, so a test or the start command can play the other side of a call.
 * Methods return 0 on success or a negative SDK error code. One lock (the class) guards all state.
 */
public class RtcEngine {

    public static final int ERR_INVALID_ARGUMENT = -2;
    public static final int ERR_NOT_READY = -3;
    public static final int ERR_NOT_INITIALIZED = -7;
    public static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    public static final int ERR_LEAVE_CHANNEL_REJECTED = -18;
    public static final int USER_OFFLINE_QUIT = 0;

    /** One far user in a channel. */
    private static final class RemoteUser {
        boolean videoMuted;
    }

    private static RtcEngine instance;
    /** channel name -> far users in it (uid -> state), in joining order. */
    private static final Map<String, Map<Integer, RemoteUser>> channels = new HashMap<>();
    private static final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtc-events");
        t.setDaemon(true);
        return t;
    });
    private static final Random random = new Random();

    private final Context context;
    private final String appId;
    private IRtcEngineEventHandler handler;
    private volatile boolean destroyed;

    private boolean videoEnabled;
    private VideoEncoderConfiguration encoderConfiguration;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    /** Far users whose first frame was reported in the current channel. */
    private final Set<Integer> decoded = new HashSet<>();
    private String channel;
    private int localUid;
    private long joinTime;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean frontCamera = true;

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("context and appId are required");
        }
        if (instance == null) {
            instance = new RtcEngine(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                    appId, handler);
        } else {
            instance.handler = handler;
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance == null) return;
        instance.leaveChannel();
        instance.destroyed = true;
        instance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            videoEnabled = true;
            return 0;
        }
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (config == null) return ERR_INVALID_ARGUMENT;
            encoderConfiguration = config;
            return 0;
        }
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            localCanvas = canvas;
            return 0;
        }
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (canvas == null) return ERR_INVALID_ARGUMENT;
            if (canvas.view == null) remoteCanvases.remove(canvas.uid);
            else remoteCanvases.put(canvas.uid, canvas);
            return 0;
        }
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (channelName == null || channelName.isEmpty() || uid < 0) return ERR_INVALID_ARGUMENT;
            if (channel != null) return ERR_JOIN_CHANNEL_REJECTED;
            channel = channelName;
            localUid = uid != 0 ? uid : 1 + random.nextInt(Integer.MAX_VALUE - 1);
            joinTime = SystemClock.elapsedRealtime();
            final String joined = channel;
            final int me = localUid;
            post(h -> h.onJoinChannelSuccess(joined, me, elapsed()));
            Map<Integer, RemoteUser> others = channels.get(channelName);
            if (others != null && videoEnabled) {
                for (Map.Entry<Integer, RemoteUser> e : others.entrySet()) {
                    if (!e.getValue().videoMuted) firstFrame(e.getKey());
                }
            }
            return 0;
        }
    }

    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            channel = null;
            remoteCanvases.clear();
            decoded.clear();
            return 0;
        }
    }

    public int muteLocalAudioStream(boolean muted) {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            audioMuted = muted;
            return 0;
        }
    }

    public int muteLocalVideoStream(boolean muted) {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            videoMuted = muted;
            return 0;
        }
    }

    public int switchCamera() {
        synchronized (RtcEngine.class) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (!videoEnabled) return ERR_NOT_READY;
            frontCamera = !frontCamera;
            return 0;
        }
    }

    /** A far user with this uid joins the channel; a local user in it sees the first frame. */
    public static void remoteJoin(String channelName, int uid) {
        synchronized (RtcEngine.class) {
            Map<Integer, RemoteUser> others = channels.get(channelName);
            if (others == null) channels.put(channelName, others = new LinkedHashMap<>());
            if (others.containsKey(uid)) return;
            others.put(uid, new RemoteUser());
            RtcEngine local = inChannel(channelName);
            if (local != null && local.videoEnabled) local.firstFrame(uid);
        }
    }

    /** The far user uid stops (true) or resumes sending video. */
    public static void remoteMuteVideo(String channelName, final int uid, final boolean muted) {
        synchronized (RtcEngine.class) {
            Map<Integer, RemoteUser> others = channels.get(channelName);
            RemoteUser user = others == null ? null : others.get(uid);
            if (user == null || user.videoMuted == muted) return;
            user.videoMuted = muted;
            RtcEngine local = inChannel(channelName);
            if (local != null) {
                local.post(h -> h.onUserMuteVideo(uid, muted));
                if (!muted && local.videoEnabled && !local.decoded.contains(uid)) local.firstFrame(uid);
            }
        }
    }

    /** The far user uid leaves the channel. */
    public static void remoteLeave(String channelName, final int uid) {
        synchronized (RtcEngine.class) {
            Map<Integer, RemoteUser> others = channels.get(channelName);
            if (others == null || others.remove(uid) == null) return;
            if (others.isEmpty()) channels.remove(channelName);
            RtcEngine local = inChannel(channelName);
            if (local != null) {
                local.remoteCanvases.remove(uid);
                local.decoded.remove(uid);
                local.post(h -> h.onUserOffline(uid, USER_OFFLINE_QUIT));
            }
        }
    }

    private static RtcEngine inChannel(String channelName) {
        RtcEngine local = instance;
        return local != null && channelName != null && channelName.equals(local.channel) ? local : null;
    }

    /** Frame size of a far user: this app's encoder size, VD_1280x720 held in portrait. */
    private void firstFrame(final int uid) {
        decoded.add(uid);
        post(h -> h.onFirstRemoteVideoDecoded(uid, VideoEncoderConfiguration.VD_1280x720.height,
                VideoEncoderConfiguration.VD_1280x720.width, elapsed()));
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinTime);
    }

    private interface Event {
        void deliver(IRtcEngineEventHandler handler);
    }

    private void post(final Event event) {
        final IRtcEngineEventHandler target = handler;
        if (target == null) return;
        events.execute(() -> {
            if (!destroyed) event.deliver(target);
        });
    }
}
