package io.agora.rtc;

/**
 * Stand-in for the Agora RTC SDK 3.x (io.agora.rtc.IRtcEngineEventHandler), which no registry here serves.
 * The callbacks VideoActivity overrides; RtcEngine calls them from its own event thread, as the SDK does.
 */
public abstract class IRtcEngineEventHandler {

    /** The local user joined channel with uid; elapsed is ms since joinChannel. */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** The first video frame of remote user uid was decoded. */
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    /** Remote user uid stopped (muted true) or resumed sending video. */
    public void onUserMuteVideo(int uid, boolean muted) {
    }

    /** Remote user uid left the channel (reason 0: quit). */
    public void onUserOffline(int uid, int reason) {
    }
}
