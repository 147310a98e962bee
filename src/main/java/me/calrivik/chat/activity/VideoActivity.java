/*
 * Runs a one-to-one video call screen. It reads the user number from preferences and the peer,
 * channel and invite values from the intent, then asks for microphone, camera and storage
 * permissions. Once all three are granted, it creates the RTC engine, starts the local preview and
 * asks the server either to make a room or to join a channel. A successful reply makes the engine
 * join the returned channel and starts a 7-second timer task. Ending the call, through the confirm
 * dialog or a server answer, leaves the channel, reports the exit through ExitRoomTask and sets
 * callStopped so onDestroy does not report it again. The inner AsyncTasks write shared fields in
 * the background and read them back on the UI thread.
 */
package me.calrivik.chat.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import common.util.AppUtil;

import app.chat.LoadingDialog;

import app.ui.listeners.VideoToastRunnable;
import app.ui.listeners.VideoActivityShareListener;
import app.ui.listeners.VideoActivityAdd10000Listener;
import app.ui.listeners.VideoActivityAdd1000Listener;
import app.ui.listeners.VideoClearTextListener;
import app.ui.listeners.VideoDismissDialogListener;
import app.ui.listeners.VideoPointCheckListener;
import app.ui.listeners.VideoNoOpListener;
import app.ui.listeners.VideoBuyListener;
import app.ui.listeners.VideoGiftErrorDialogListener;
import app.ui.listeners.VideoTimerTask;
import app.ui.listeners.VideoFinishListener;
import app.ui.listeners.PointBuyDialogListener;
import app.ui.listeners.VideoMakeRoomFailListener;
import app.ui.listeners.VideoCallEndedListener;
import app.ui.listeners.VideoPurchaseCancelListener;
import app.ui.listeners.VideoPurchaseDialogListener;
import app.ui.listeners.VideoRefreshTask;
import app.ui.listeners.VideoExitClickListener;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are public so the listener and timer classes, which receive this activity or one of
 * its tasks, can reach them.
 */
public class VideoActivity extends AppCompatActivity {

    /**
     * The order matters: onCreate checks indices 0 to 2 in turn, and onRequestPermissionsResult
     * expects exactly three results in the same order.
     */
    public static final String[] PERMISSIONS = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"};

    public Context context;
    public String userSno;
    public String peerSno;
    public String inviteCode;
    /**
     * An empty string means "no channel"; startCall tests for it, and the make-room or join reply
     * overwrites it.
     */
    public String channelId="";
    public String channelKey = "";
    /**
     * PointCheckTask sets this to TRUE before its request and back to FALSE after handling a
     * non-null reply.
     */
    public Boolean requesting = Boolean.FALSE;

    /**
     * MakeRoomTask, JoinRoomTask, ExitRoomTask and GiftSendTask all overwrite these three fields
     * in doInBackground and read them in onPostExecute, so a later task's reply replaces an
     * earlier one.
     */
    public JSONObject response;
    public int resultCode;
    public String resultMessage;
    public Timer pollTimer;   // Periodic timer started after joining the channel
    public TimerTask pollTask;

    public LoadingDialog loadingDialog = null;
    /**
     * Starts empty and holds the gift extra of the last toasted broadcast; giftReceiver uses it to
     * suppress repeats.
     */
    public String lastGiftContent = "";

    /**
     * Null until initRtcEngine runs. The PointCheckTask teardown paths set it back to null, which
     * is why leaveRoom checks it.
     */
    public RtcEngine rtcEngine;
    public FrameLayout localVideoContainer;
    public RelativeLayout remoteVideoContainer;
    public SurfaceView localSurfaceView;
    public SurfaceView remoteSurfaceView;

    public ImageView btnCall;
    public ImageView btnMute;
    public ImageView btnSwitchCamera;

    /**
     * Set to true by the confirm dialog, the make-room failure branch and the PointCheckTask
     * end-of-call paths; onCallClicked and onDestroy read it.
     */
    public boolean callStopped;     // Used to track whether call was manually ended
    public boolean audioMuted;

    public Dialog giftDialog;
    public AlertDialog exitDialog; // Dialog confirming the end of the call

    /**
     * The engine delivers these callbacks off the UI thread, so each one posts its work through
     * runOnUiThread before touching views.
     */
    public final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        // Listen for the first remote video frame
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        // Listen for the local user joining the channel
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            // A successful join needs no UI change here, so the posted runnable is empty.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        // Listen for remote user stops sending video
        public void onUserMuteVideo(final int uid, final boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserVideoStopped(uid, muted);
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserLeft();
                }
            });
        }
    };

    /**
     * Shows the gift broadcast's content as a long toast, but only when its gift value differs
     * from the previous one. For example, gifts "A", "A", "B" show two toasts.
     */
    public BroadcastReceiver giftReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra("gcm_content");
            String gift = intent.getStringExtra("gcm_gift");

            if(!lastGiftContent.equals(gift)){
                Toast.makeText(VideoActivity.this.getBaseContext(), content, Toast.LENGTH_LONG).show();
                lastGiftContent = gift;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_view);

        // Status bar colouring needs API 21; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#000000"));
        }

        // The inner tasks and dialogs use this context, so it must be set before any of them runs.
        context=this;

        // Keeps the screen on for as long as this window is shown, so the call is not interrupted
        // by the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        //사용자번호
        userSno= AppUtil.getPrefString(context, "user_sno");

        //인텐트정보얻기
        Intent getIntent = getIntent();
        // Missing extras become empty strings so that the equals("") tests in startCall and the
        // request maps never see null.
        peerSno = getIntent.getStringExtra("user_sno2");
        channelId = getIntent.getStringExtra("ch_id");
        if(channelId == null) channelId = "";
        if(peerSno == null) peerSno = "";

        inviteCode = getIntent.getStringExtra("invite");
        if(inviteCode == null) inviteCode = "";

        // Sets up UI elements
        localVideoContainer = findViewById(R.id.local_video_view_container);
        remoteVideoContainer = findViewById(R.id.remote_video_view_container);
        btnCall = findViewById(R.id.btn_call);
        btnMute = findViewById(R.id.btn_mute);
        btnSwitchCamera = findViewById(R.id.btn_switch_camera);

        // Checks permissions
        if(checkPermission(PERMISSIONS[0], 22) && checkPermission(PERMISSIONS[1], 22)
                && checkPermission(PERMISSIONS[2], 22)){
            // Runs only if all three permissions are already granted. Otherwise the first missing
            // one makes checkPermission request the whole set, and the && stops further checks.
            // onRequestPermissionsResult then calls initRtcEngine.
            initRtcEngine();
        }

        //기프트생성
        ImageView imgGift = findViewById(R.id.imgGift);
        // The gift dialog is rebuilt on every tap. giftDialog keeps the newest one so that
        // GiftSendTask can dismiss it after a successful send.
        imgGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout dialog = (LinearLayout)View.inflate(context, R.layout.custom_dialog_gift, null);

                final EditText edtMessage = dialog.findViewById(R.id.edtMessage);
                final TextView txtPoint = dialog.findViewById(R.id.txtPoint);

                Button btnLeft = dialog.findViewById(R.id.bt_left);
                Button btnRight = dialog.findViewById(R.id.bt_right);
                Button btnMan = dialog.findViewById(R.id.btnMan);
                Button btnChon = dialog.findViewById(R.id.btnChon);
                Button btnReset2 = dialog.findViewById(R.id.btnReset2);


                // Each button's listener receives this activity and, where needed, the amount
                // field it edits.
                edtMessage.setOnClickListener(new VideoActivityShareListener(VideoActivity.this));
                btnMan.setOnClickListener(new VideoActivityAdd10000Listener(VideoActivity.this, edtMessage));
                btnChon.setOnClickListener(new VideoActivityAdd1000Listener(VideoActivity.this, edtMessage));
                btnReset2.setOnClickListener(new VideoClearTextListener(VideoActivity.this, edtMessage));

                btnLeft.setOnClickListener(new VideoDismissDialogListener(VideoActivity.this));
                btnRight.setOnClickListener(new VideoPointCheckListener(VideoActivity.this, edtMessage));

                // Groups thousands with commas; for example, a stored point value of 1234567 is
                // shown as "1,234,567".
                DecimalFormat myFormatter = new DecimalFormat("#,###,###");
                String point = myFormatter.format(AppUtil.getPrefInt(context, "user_point"));

                // Builds HTML for Html.fromHtml: two bullet lines separated by <br>, with the
                // point count bold and coloured between the two text resources.
                String content = new StringBuilder()
                        .append("* ").append(getResources().getString(R.string.point_1000)).append("<br>")
                        .append("* ").append(getResources().getString(R.string.info_26)).append(" ")
                        .append("<font color='#12988D'><b>").append(point).append("</b></font> ")
                        .append(getResources().getString(R.string.info_27))
                        .toString();

                txtPoint.setText(Html.fromHtml(content));

                // A plain Dialog with a transparent window background, so only the inflated
                // layout's own drawing is visible.
                giftDialog = new Dialog(context);
                giftDialog.setCancelable(true);
                // It must be requested before setContentView, or the platform throws.
                giftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                giftDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                giftDialog.setContentView(dialog);
                giftDialog.show();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 22 matches the one checkPermission uses. All three permissions must be
        // granted; otherwise, or when the request was cancelled with empty results, the activity
        // shows a toast and closes without a call.
        if(requestCode == 22){
            if(grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED){
                initRtcEngine();
            } else{
                // The toast lists all three permission names, whichever one was refused.
                runOnUiThread(new VideoToastRunnable(this, "권한이 필요합니다 : " + PERMISSIONS[0] + "/" + PERMISSIONS[1] + "/" + PERMISSIONS[2]));
                finish();
            }
        }
    }

    /**
     * Returns true only when this permission is already granted. Otherwise it requests the full
     * PERMISSIONS array, not just the one checked, and returns false; the answer arrives later in
     * onRequestPermissionsResult.
     */
    public final boolean checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
            return false;
        } else
            return true;
    }

    // Initializes the RtcEngine that is used for SDK API calls
    public final void initRtcEngine() {
        // Creates an RtcEngine instance
        try {
            // A failed engine creation becomes an unchecked exception carrying the stack trace
            // text, which ends the activity instead of continuing without an engine.
            rtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), rtcEventHandler);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }

        rtcEngine.enableVideo();

        // Encodes the local video at 1280x720 and 24 frames per second with orientation fixed to
        // portrait.
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        // The preview is attached before startCall so the local view is in place before any
        // channel join.
        startLocalPreview();
        startCall();
    }

    // starts the call by creating the room or joining it
    public final void startCall() {
        // A peer number takes precedence over a channel id. For example, peer "15" makes a room,
        // peer "" with channel "abc" joins "abc", and both empty shows the error message and
        // closes.
        if(!peerSno.equals("")) {
            new MakeRoomTask().execute();
        }
        else if(!channelId.equals("")){
            new JoinRoomTask().execute(channelId);
        }
        else {
            AppUtil.showMessage(this, "연결중 오류가 발생하였습니다. 고객센터로 문의바랍니다.");
            finish();
        }
    }

    /**
     * When the call is stopped, this restarts the preview and the call and restores the end-call
     * icon. Otherwise it only asks for confirmation, and callStopped changes inside the dialog.
     */
    public void onCallClicked(View view) {
        if (callStopped) {
            startLocalPreview();
            startCall();

            callStopped = false;
            btnCall.setImageResource(R.drawable.btn_endcall);
        } else {
            showEndCallDialog();
        }

        // Hides the mute and switch-camera buttons while the call is stopped.
        btnMute.setVisibility(callStopped ? View.GONE : View.VISIBLE);
        btnSwitchCamera.setVisibility(callStopped ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it goes through the same confirm dialog as the
        // end-call button.
        showEndCallDialog();
    }

    @Override
    public void onDestroy() {
        // If the call already ended, by the user's confirm or by the server's answer, leaveRoom
        // has run, and this check avoids a second exit report. The engine and poll timer are
        // released in every case.
        super.onDestroy();

        if (!callStopped) {
            leaveRoom();
        }

        RtcEngine.destroy();

        if(pollTimer!=null){
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    public void onLocalAudioMuteClicked(View view) {
        // audioMuted starts false, and each click flips it. The engine mute and the button image
        // follow the new value.
        audioMuted = !audioMuted;

        rtcEngine.muteLocalAudioStream(audioMuted);

        int res = audioMuted ? R.drawable.btn_mute : R.drawable.btn_unmute;
        btnMute.setImageResource(res);
    }

    public void onLocalVideoMuteClicked(View view) {
        // The button's selected state doubles as the local video mute flag, and a colour tint
        // shows it.
        ImageView iv = (ImageView) view;

        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }

        rtcEngine.muteLocalVideoStream(iv.isSelected());

        // Relies on the container's first child being the preview surface that startLocalPreview
        // added.
        FrameLayout container = findViewById(R.id.local_video_view_container);
        SurfaceView surfaceView = (SurfaceView) container.getChildAt(0);
        // While video is muted, the preview is hidden and no longer drawn as a media overlay;
        // unmuting restores both.
        surfaceView.setZOrderMediaOverlay(!iv.isSelected());
        surfaceView.setVisibility(iv.isSelected() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver takes only local broadcasts with the action "GIFT", while this screen is
        // in front; onPause unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(giftReceiver, new IntentFilter("GIFT"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(giftReceiver);
    }

    public void onSwitchCameraClicked(View view) {
        // Each call switches to the other camera.
        rtcEngine.switchCamera();
    }

    // Shows a dialog to confirm ending call
    public final void showEndCallDialog() {
        // A new dialog is built on each request; exitDialog keeps a reference to the most recent
        // one.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.confirm);
        builder.setMessage(R.string.str_video_end);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Removes video views from the layout
                if (localSurfaceView != null) {
                    // Views are removed and the references cleared, so a later onRemoteUserLeft or
                    // confirm finds nothing to remove.
                    localVideoContainer.removeView(localSurfaceView);
                }
                localSurfaceView = null;

                if (remoteSurfaceView != null) {
                    remoteVideoContainer.removeView(remoteSurfaceView);
                }
                remoteSurfaceView = null;

                // The exit is reported before callStopped is set; onDestroy then sees true and
                // skips a second leaveRoom.
                leaveRoom();

                // Marks the call as stopped
                callStopped = true;

                // If the main screen is not active, it is started in a fresh task that clears the
                // old one, so closing this screen still leaves a screen to show.
                if(!MainActivity.active){
                    Intent intent = new Intent(VideoActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);
                }

                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    // Leaves the channel and reports the exit to the server
    public final void leaveRoom() {
        // The engine can be null after a PointCheckTask teardown, or if permissions were never
        // granted. The exit report is sent either way, with the current channelId, which may still
        // be empty.
        if(rtcEngine != null) rtcEngine.leaveChannel();
        new ExitRoomTask().execute(channelId);
    }

    // Shows or hides the remote video view when the remote user toggles video
    private void onRemoteUserVideoStopped(int uid, boolean muted) {
        RelativeLayout container = findViewById(R.id.remote_video_view_container);
        // getChildAt returns null when the container has no children, which the check below
        // handles.
        SurfaceView surfaceView = (SurfaceView) container.getChildAt(0);
        // No remote view yet: its first frame has not arrived, so there is nothing to show or hide.
        if (surfaceView == null) return;

        Object tag = surfaceView.getTag();
        // setupRemoteVideo sets the tag, so only a view belonging to the same uid is shown or
        // hidden.
        if (tag != null && (Integer) tag == uid) {
            surfaceView.setVisibility(muted ? View.GONE : View.VISIBLE);
        }
    }

    // Manages remote users leaving the channel
    private void onRemoteUserLeft(){
        // Removes the remote video view
        if (remoteSurfaceView != null) {
            remoteVideoContainer.removeView(remoteSurfaceView);
        }
        remoteSurfaceView = null;
    }

    /**
     * Creates a renderer surface, stacks it as a media overlay above the remote video and binds it
     * to the engine as the local canvas, with uid 0 for the local user.
     */
    public final void startLocalPreview() {
        localSurfaceView = RtcEngine.CreateRendererView(getBaseContext());
        localSurfaceView.setZOrderMediaOverlay(true);
        localVideoContainer.addView(localSurfaceView);
        rtcEngine.setupLocalVideo(new VideoCanvas(localSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    /**
     * Makes each uid's view once: a repeated first-frame callback for the same uid finds the
     * tagged view and returns. A different uid adds another view, and remoteSurfaceView then
     * points to the newest one.
     */
    private void setupRemoteVideo(int uid) {
        // Checks whether a surface view tagged with this uid already exists.
        int count = remoteVideoContainer.getChildCount();
        View view = null;
        for (int i = 0; i < count; i++) {
            View v = remoteVideoContainer.getChildAt(i);
            if (v.getTag() instanceof Integer && ((Integer) v.getTag()) == uid) {
                view = v;
            }
        }

        if (view != null) {
            return;
        }

        // Creates a renderer view and adds it to the remote view container
        remoteSurfaceView = RtcEngine.CreateRendererView(getBaseContext());
        remoteVideoContainer.addView(remoteSurfaceView);
        // The canvas links this surface to the given uid, and hidden render mode fills the view
        // and crops the overflow.
        rtcEngine.setupRemoteVideo(new VideoCanvas(remoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));

        // Tags the remote video view with the uid
        remoteSurfaceView.setTag(uid);
        // Hides the tips
        findViewById(R.id.quick_tips_when_use_agora_sdk).setVisibility(View.GONE);
    }

    // 포인트를 체크한다.
    public class PointCheckTask extends AsyncTask {
        /**
         * Posts the user and channel and reacts to the reply's success code: 1 stores the returned
         * point count, 2 ends the media and offers a purchase dialog, and 99 ends the call. The
         * listeners get this task, and through activity they reach the screen.
         */
        public final VideoActivity activity = VideoActivity.this;

        public int success;
        public int userPoint;
        public String message;

        @Override
        public void onPreExecute(){
            super.onPreExecute();
            requesting = Boolean.TRUE;
        }

        @Override
        public Object doInBackground(Object[] params) {
            HashMap<String, String> con = new HashMap<String, String>();
            con.put("user_sno", AppUtil.getPrefString(context, "user_sno"));
            con.put("user_uuid", AppUtil.getPrefString(context, "user_uuid"));
            con.put("ch_id", channelId);
            // A null result is taken below as a network failure.
            JSONObject result = AppUtil.postJson("https://app.service.example/vchat/vtalk_point_check.php", con);

            // The fields are read in order, so a missing key throws partway through and leaves the
            // later fields at their previous values; for example, a missing user_point keeps
            // success and message set.
            if(result != null) {
                try {
                    success = result.getInt("success");
                    message = result.getString("message");
                    userPoint = result.getInt("user_point");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(Object result) {
            // With no reply, the call is torn down and the screen closes with the network
            // message. callStopped keeps onDestroy from reporting the exit a second time.
            if(result == null){
                leaveRoom();
                callStopped = true;
                RtcEngine.destroy();
                rtcEngine = null;

                if(pollTimer!=null){
                    pollTimer.cancel();
                    pollTimer = null;
                }
                AppUtil.showToast(context, getString(R.string.internet_nogood));
                finish();
            }
            else {
                // Code 99 ends everything. The dialog appears only if the activity is not already
                // finishing, so no window is shown for a closing screen.
                if (success == 99) {
                    leaveRoom();
                    callStopped = true;
                    RtcEngine.destroy();
                    rtcEngine = null;

                    if(pollTimer!=null){
                        pollTimer.cancel();
                        pollTimer = null;
                    }

                    if(!isFinishing()){
                        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle(R.string.alert)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.confirm, new VideoCallEndedListener(this))
                                .show();
                    }
                }
                else if (success == 2) {
                    // Code 2 stops polling and the media, then shows the server's HTML message
                    // with confirm and cancel choices.
                    if(pollTimer!=null){
                        pollTimer.cancel();
                        pollTimer = null;
                    }

                    leaveRoom();
                    RtcEngine.destroy();
                    rtcEngine = null;

                    AlertDialog.Builder adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    adb.setTitle(R.string.infor);
                    adb.setMessage(Html.fromHtml(message));
                    adb.setPositiveButton(R.string.confirm, new VideoPurchaseDialogListener(this));
                    adb.setNegativeButton(R.string.cancel, new VideoPurchaseCancelListener(this));
                    adb.show();
                }
                else if (success == 1) {
                    // Code 1 only refreshes the stored point count shown in the gift dialog.
                    AppUtil.putPrefInt(context, "user_point", userPoint);
                }
                // Reached only for a non-null reply.
                requesting = Boolean.FALSE;
            }
        }
    }

    // 화상체팅방을 차친다.
    public class MakeRoomTask extends AsyncTask {
        /**
         * Creates a room with the peer and, on success, joins the returned channel. The outcome is
         * read from the shared response fields, not from the doInBackground result, which is null.
         */
        public final VideoActivity activity = VideoActivity.this;

        @Override
        public void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            HashMap<String, String> con = new HashMap<String, String>();
            con.put("user_sno", AppUtil.getPrefString(context, "user_sno"));
            con.put("user_uuid", AppUtil.getPrefString(context, "user_uuid"));
            con.put("user_sno2", peerSno);
            con.put("invite", inviteCode);
            // The device and app values are fixed constants sent with every room request.
            con.put("user_device", "A");
            con.put("user_app", "HT1");
            response = AppUtil.postJson("https://app.service.example/vchat/make_room_agora.php", con);

            // A failed request leaves response null. A missing key throws JSONException partway
            // through, so resultCode and resultMessage may keep values from an earlier task.
            if(response != null) {
                try {
                    resultCode = response.getInt("success");
                    resultMessage = response.getString("message");

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            // With no reply at all, nothing happens: the preview stays up and no channel is
            // joined.
            if(response!=null){
                if (resultCode == 1) {
                    try{
                        channelId = response.getString("ch_id");
                        channelKey = response.getString("ch_key");
                        // The stored user number is read as an integer uid; for example, "1042"
                        // joins as uid 1042, using the token and channel returned by the server.
                        rtcEngine.joinChannel(channelKey, channelId, "", Integer.valueOf(userSno));

                        pollTask = new VideoTimerTask(this);
                        pollTimer = new Timer();
                        // The first run comes after 7000 ms and then repeats every 7000 ms until
                        // pollTimer is cancelled.
                        pollTimer.schedule(pollTask, 7*1000, 7*1000); //(작업, 지연시간, 주기시간)

                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if (resultCode == 2) {
                    // Code 2 shows the server's HTML message; confirm and cancel go to the
                    // point-buy and finish listeners.
                    AlertDialog.Builder adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    adb.setTitle(R.string.infor);
                    adb.setMessage(Html.fromHtml(resultMessage));
                    adb.setPositiveButton(R.string.confirm, new PointBuyDialogListener(this));
                    adb.setNegativeButton(R.string.cancel, new VideoFinishListener(this));
                    adb.show();

                    if(pollTimer!=null){
                        pollTimer.cancel();
                        pollTimer = null;
                    }
                }
                else {
                    // Any other code leaves the room, marks the call stopped so onDestroy does not
                    // report it again, and shows a dialog that cannot be cancelled.
                    leaveRoom();
                    callStopped = true;

                    AlertDialog.Builder adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    adb.setTitle(R.string.alert);
                    adb.setMessage(resultMessage);
                    adb.setCancelable(false);
                    adb.setPositiveButton(R.string.confirm, new VideoMakeRoomFailListener(this));
                    adb.show();

                    if(pollTimer!=null){
                        pollTimer.cancel();
                        pollTimer = null;
                    }
                }

            }
        }
    }

    // 화상채팅방에 들어간다.
    public class JoinRoomTask extends AsyncTask {
        /**
         * Joins the channel given as params[0] and, on success, joins the engine to it and starts
         * the refresh timer. Codes other than 1 and 99 are ignored.
         */
        public final VideoActivity activity = VideoActivity.this;

        @Override
        public void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            //룸에 들어간다.
            HashMap<String, String> con = new HashMap<String, String>();
            con.put("user_sno", AppUtil.getPrefString(context, "user_sno"));
            con.put("user_uuid", AppUtil.getPrefString(context, "user_uuid"));
            // The channel comes from the execute argument, which startCall fills from the intent's
            // channel id.
            con.put("ch_id", (String)params[0]);
            con.put("user_device", "A");
            con.put("user_app", "HT1");
            response = AppUtil.postJson("https://app.service.example/vchat/join_room_agora.php", con);

            if(response != null) {
                try {
                    resultCode = response.getInt("success");
                    resultMessage = response.getString("message");

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            if(response!=null){
                if (resultCode == 1) {
                    try{
                        channelId = response.getString("ch_id");
                        channelKey = response.getString("ch_key");
                        // peerSno is taken from the reply so that the later exit report names the
                        // other user, even though the intent gave none.
                        peerSno = response.getString("user_sno2");
                        rtcEngine.joinChannel(channelKey, channelId, "", Integer.valueOf(userSno));

                        // The joining side polls with VideoRefreshTask, while the room maker uses
                        // VideoTimerTask; both run on the same 7-second schedule.
                        pollTask = new VideoRefreshTask(this);
                        pollTimer = new Timer();
                        pollTimer.schedule(pollTask, 7*1000, 7*1000); //(작업, 지연시간, 주기시간)
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if(resultCode==99){
                    // Code 99 shows the server's message in a dialog that cannot be cancelled, and
                    // stops any running poll timer.
                    new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.alert)
                            .setMessage(resultMessage)
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm, new VideoExitClickListener(this))
                            .show();

                    if(pollTimer!=null){
                        pollTimer.cancel();
                        pollTimer = null;
                    }
                }
            }

        }
    }

    // 화상채팅을 끝낸다.
    public class ExitRoomTask extends AsyncTask {
        /**
         * Reports leaving the channel given as params[0], together with the peer number. It also
         * runs from onDestroy, after the screen has closed.
         */
        @Override
        public void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            HashMap<String, String> con = new HashMap<String, String>();
            con.put("user_sno", AppUtil.getPrefString(context, "user_sno"));
            con.put("user_uuid", AppUtil.getPrefString(context, "user_uuid"));
            con.put("user_sno2", peerSno);
            con.put("ch_id", (String)params[0]);
            con.put("user_device", "A");
            con.put("user_app", "HT1");
            response = AppUtil.postJson("https://app.service.example/vchat/exit_room.php", con);
            if(response != null) {
                try {
                    resultCode = response.getInt("success");
                    resultMessage = response.getString("message");

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if(response!=null){
                // On success the server returns the updated point count, which replaces the stored
                // value.
                if (resultCode == 1) {
                    try{
                        int pnt = response.getInt("user_point");
                        AppUtil.putPrefInt(context, "user_point", pnt);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    // 기프트메세지 내역 보내기
    public class GiftSendTask extends AsyncTask {
        /**
         * Sends a gift of points to a user; args[0] is the recipient's number and args[1] the
         * amount as a string. Gift code, name and image are sent empty, and the page is marked as
         * video.
         */
        public final VideoActivity activity = VideoActivity.this;

        public int success;
        public String message;

        @Override
        public void onPreExecute(){
            super.onPreExecute();
            // A single loading dialog is shared, so a second send while one is showing does not
            // open another.
            if(loadingDialog==null) loadingDialog = LoadingDialog.show(context, true);
        }

        @Override
        public Object doInBackground(Object[] args) {
            HashMap<String, String> con = new HashMap<String, String>();
            con.put("user_sno", AppUtil.getPrefString(context, "user_sno"));
            con.put("user_uuid", AppUtil.getPrefString(context, "user_uuid"));
            con.put("to_user_sno", (String)args[0]);
            con.put("gift_code", "");
            con.put("gift_name", "");
            con.put("gift_point", (String)args[1]);
            con.put("gift_image", "");
            con.put("user_device", "A");
            con.put("user_app", "HT1");
            con.put("gift_page", "video");

            response = AppUtil.postJson("https://app.service.example/chat/gift_send.php", con);

            if(response != null) {
                try {
                    success = response.getInt("success");
                    message = response.getString("message");

                    // These reads only check that the keys exist. A missing key jumps to the catch
                    // after success and message are already set.
                    response.getString("giftCode");
                    response.getString("giftImage");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // The loading dialog is closed before the reply is checked, so it goes away on every
            // outcome.
            if(loadingDialog!=null){
                loadingDialog.dismiss();
                loadingDialog=null;
            }
            if(response==null){
                AppUtil.showToast(VideoActivity.this, getString(R.string.internet_nogood));
            }
            else {
                if (success == 1) {
                    // On success the gift dialog is closed, then a message confirms the send.
                    if(giftDialog!=null) giftDialog.dismiss();
                    AppUtil.showMessage(VideoActivity.this, getResources().getString(R.string.gift_success));
                }
                else if(success == 2){
                    // Code 2 shows the server's HTML message, with a buy choice and a cancel
                    // choice that does nothing further.
                    AlertDialog.Builder adb = new AlertDialog.Builder(VideoActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    adb.setTitle(R.string.infor);
                    adb.setMessage(Html.fromHtml(message));
                    adb.setPositiveButton(R.string.confirm, new VideoBuyListener(this));
                    adb.setNegativeButton(R.string.cancel, new VideoNoOpListener(this));
                    adb.show();
                }
                else {
                    // Any other code shows the server's message with a single confirm button
                    // handled by the error listener.
                    new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(message)
                            .setPositiveButton(R.string.confirm, new VideoGiftErrorDialogListener(this))
                            .show();
                }
            }
        }
    }
}
