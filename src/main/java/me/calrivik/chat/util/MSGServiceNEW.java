/*
 * Receives Firebase Cloud Messaging pushes and turns them into local broadcasts, background tasks
 * and system notifications for chat, video-call, gift and event messages. onMessageReceived
 * handles the notification part itself, with a local broadcast and the default sound when the app
 * is in the foreground. It passes any data payload to handleDataMessage, which dispatches on the
 * "gcm_gubun" field to showChatNotification, showVideoNotification or showEventNotification. Those
 * three methods share the notificationBuilder field, assign a fresh builder on each call, and take
 * their small icon from getNotificationIcon. onNewToken stores each non-empty registration token
 * and hands it to RegisterTokenTask.
 */
package me.calrivik.chat.util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.firebase.messaging.RemoteMessage;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.chat.remote.task.ChatRefreshTask;
import app.chat.remote.task.RegisterTokenTask;
import app.chat.VideoAlertTask;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Random;

import common.util.AppUtil;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.SplashScreen;
import me.calrivik.chat.activity.ChatActivity;
import me.calrivik.chat.activity.VideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MSGServiceNEW extends FirebaseMessagingService {

    public static final String logTag = MSGServiceNEW.class.getSimpleName();
    /**
     * Set from the "Chat" preferences at the start of every handleDataMessage call, where it
     * supplies "CURRENT_ACTIVE" to compare with the pushed room sno.
     */
    public SharedPreferences chatPrefs;
    /**
     * Shared by the three show methods; each assigns a new builder before setting anything, so no
     * setting from an earlier notification carries over.
     */
    public NotificationCompat.Builder notificationBuilder;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(logTag, "From: " + remoteMessage.getFrom());
        // Only pushes carrying a notification part reach this block; its body is what gets
        // broadcast when the app is in the foreground.
        if (null != remoteMessage.getNotification()) {
            String message = remoteMessage.getNotification().getBody();
            final Context context = getApplicationContext();
            // Starts as background and becomes false only if this package is found in a foreground
            // process (API 21 and up) or owns the top activity of the newest task (older
            // versions).
            boolean isInBackground = true;
            ActivityManager activityManager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) { // Build.VERSION_CODES.KITKAT_WATCH is 20
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
                // A match in any foreground process's package list is enough; later entries never
                // set the flag back to true.
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {    // Use the old way
                // Asks for a single task, the most recent one, and treats the app as foreground if
                // its top activity belongs to this package.
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    isInBackground = false;
                }
            }
            // In the foreground, in-app receivers of the "pushNotification" action get the body
            // and the default notification sound plays here; in the background this block does
            // nothing.
            if (isInBackground == false) {   // Is app is in foreground?
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                Context mContext = getApplicationContext();
                try {
                    // A failure to fetch or play the ringtone is only printed, so the data payload
                    // below is still handled.
                    Uri defaultRingtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    Ringtone ringtone = RingtoneManager.getRingtone(mContext, defaultRingtoneUri);
                    ringtone.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // The data map is parsed from its string form; a parse failure is logged under
            // "devlog" and the payload is dropped.
            try {
                // handleDataMessage expects this object to hold a nested "data" object; without it
                // the JSONException is logged there and nothing else happens.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e("devlog", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Called when the registration token is updated.
     *
     * @param newToken The new token.
     */
    @Override
    public void onNewToken(String newToken) {
        // Null or empty tokens are ignored, so neither the stored "regId" nor the registration
        // task is touched.
        if (newToken != null && !newToken.isEmpty()) {
            SharedPreferences.Editor editor = getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
            editor.putString("regId", newToken);
            // commit writes synchronously, so "regId" is saved before RegisterTokenTask starts
            // with the same token.
            editor.commit();
            new RegisterTokenTask(this).execute(newToken);
        }
    }

    // Create chat notification.
    public final void showChatNotification(String title, String message, String fseq, String fname, String bsno, String type) {
        // Pass the fuser's info to Intent Extras.
        Bundle fuserBundle = new Bundle();
        // The receiving activity gets the sender's sno, name and room sno; the age, sex, action,
        // asset and distance keys are present but always empty.
        fuserBundle.putString("gcm_fuser_sno", fseq);
        fuserBundle.putString("gcm_fuser_name", fname);
        fuserBundle.putString("gcm_fuser_age", "");
        fuserBundle.putString("gcm_fuser_sex", "");
        fuserBundle.putString("gcm_fuser_action", "");
        fuserBundle.putString("gcm_fuser_asset", "");
        fuserBundle.putString("gcm_fuser_distance", "");
        fuserBundle.putString("gcm_bang_sno", bsno);

        Intent chatIntent = new Intent(this, ChatActivity.class);
        // Clear the activities above an existing ChatActivity.
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chatIntent.putExtra("INFO", fuserBundle);
        chatIntent.putExtra("gcmGubun", type);  // Set type.
        // "gcmSno" is always "0" for chat taps, whereas event notifications pass the pushed sno.
        chatIntent.putExtra("gcmSno", "0"); // Set sno.

        // Build notification
        notificationBuilder = new NotificationCompat.Builder(this, "alarm_chat");
        // Gather all notification properties.
        notificationBuilder.setContentTitle(title);
        // The title also serves as the ticker text, and auto-cancel removes the notification once
        // it is tapped.
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setTicker(title);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        notificationBuilder.setWhen(System.currentTimeMillis());
        int notificationId;
        Random rand = new Random();
        // nextInt(2) returns 0 or 1, so n becomes 1 or 2: n = 1 picks id 14504 and n = 2 picks
        // 14506. A new chat notification replaces whichever earlier one drew the same id, so this
        // method shows at most two at once.
        int n = rand.nextInt(2);

        n += 1;
        if(n == 1) {
            notificationId = 14504;
        } else {
            notificationId = 14506;
        }
        // The notification id doubles as the request code, and FLAG_CANCEL_CURRENT cancels any
        // earlier PendingIntent with that code, so a tap opens ChatActivity with the newest extras
        // for that id.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId,
                chatIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);

        AudioManager am;
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        NotificationManagerCompat notifManager = NotificationManagerCompat.from(this);
        // From API 26 (O) sound, vibration and lights come from the "alarm_chat" channel, so they
        // are set on the builder only for older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                // Sound needs the normal ringer mode and "user_bell" = "Y"; vibration below needs
                // any non-silent mode, vibrate included, and "user_vib" = "Y". The pattern waits 0
                // ms, vibrates 100 ms, pauses 50 ms, then vibrates 700 ms.
                if(AppUtil.getPreference(getApplicationContext(),"user_bell").equals("Y")) {
                    Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    notificationBuilder.setSound(soundUri);
                }
            }
            if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                if(AppUtil.getPreference(getApplicationContext(),"user_vib").equals("Y")) {
                    long[] pattern = {0, 100, 50, 700};
                    notificationBuilder.setVibrate(pattern);
                }
            }
            // The light blinks 3000 ms on and 2000 ms off in the parsed color.
            int color = Color.parseColor("#FFF200");
            notificationBuilder.setLights(color, 3000, 2000);
        }
        notifManager.notify(notificationId, notificationBuilder.build());
        AppUtil.onNotified(getApplicationContext(), 3000);
    }

    // Create event notification.
    public final void showEventNotification(String title, String message, String imageUrl, String sno, String type) {
        // Math.random() is in [0, 1), so the id ranges from 1 to 99999999; for example 0.5 gives
        // 49999999.5 + 1, cast to 50000000. Each event notification therefore nearly always gets
        // its own slot instead of replacing an earlier one.
        int notificationId = (int)(Math.random() * 99999999 + 1);
        notificationBuilder = new NotificationCompat.Builder(this, "alarm_event");
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);

        // Expandable notification showing the full message text.
        NotificationCompat.BigTextStyle style  = new NotificationCompat.BigTextStyle();
        // This big-text style stays only when imageUrl is empty; otherwise the picture style below
        // replaces it.
        style.bigText(message);
        notificationBuilder.setStyle(style);

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setTicker(title);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        // Event image shown in the expanded notification.
        Bitmap noti_img = null;
        // An empty URL skips both the download and the picture style. The image is fetched on the
        // calling thread before the notification is posted, so a slow server delays the
        // notification.
        if (!imageUrl.equals("")) {
            try {
                URL url = new URL(imageUrl);
                //Open a HTTP connection to the URL and obtain a stream
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection)url.openConnection();
                    conn.connect();
                    // Only an HTTP 200 response is decoded; any other status code or I/O error
                    // leaves noti_img null.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //decode the stream into a bitmap
                        noti_img = BitmapFactory.decodeStream(conn.getInputStream());
                    }
                } catch (Exception e) {
                    // Without the image, the notification is shown anyway.
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } catch (MalformedURLException e) {
                // A malformed URL also leaves the image null, and the picture style is still
                // attached below.
                noti_img = null;
            }

            // Event image on inside of the notification.
            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle(notificationBuilder);
            // The constructor ties this style to notificationBuilder, and the setStyle call then
            // replaces the big-text style; the title and message become the expanded title and
            // summary.
            s.setBigContentTitle(title);
            s.setSummaryText(message); // summary, used
            s.bigPicture(noti_img);
            notificationBuilder.setStyle(s);
        }

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));

        notificationBuilder.setWhen(System.currentTimeMillis());

        // Taps go through SplashScreen rather than straight to a chat screen, carrying the type,
        // message and sno pushed with the event.
        Intent intent = new Intent(this, SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("gcmGubun", type);  // Set type
        intent.putExtra("gcmMessage", message);   // Set message
        intent.putExtra("gcmSno", sno); // Set sno
        // The notification id is also the request code, so each event notification keeps its own
        // PendingIntent and extras.
        PendingIntent pIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pIntent);
        notificationBuilder.setAutoCancel(true);
        NotificationManagerCompat notifManager = NotificationManagerCompat.from(this);
        // Before API 26 event notifications always vibrate 700 ms, play the default sound and
        // blink green 3000 ms on and off, with none of the ringer-mode or preference checks used
        // for chat and video.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            long[] pattern = {0, 700};
            notificationBuilder.setVibrate(pattern);
            Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            notificationBuilder.setSound(soundUri);
            notificationBuilder.setLights(Color.GREEN, 3000, 3000);
        }
        notifManager.notify(notificationId, notificationBuilder.build());
        AppUtil.onNotified(getApplicationContext(), 3000);
    }

    // Create video notification.
    public final void showVideoNotification(String title, String message, String fseq, String fname, String bsno, String type) {
        // Pass the fuser's info to Intent Extras.
        Bundle fuserBundle = new Bundle();
        fuserBundle.putString("gcm_fuser_sno", fseq);
        fuserBundle.putString("gcm_fuser_name", fname);
        fuserBundle.putString("gcm_fuser_age", "");
        fuserBundle.putString("gcm_fuser_sex", "");
        fuserBundle.putString("gcm_fuser_action", "");
        fuserBundle.putString("gcm_fuser_asset", "");
        fuserBundle.putString("gcm_fuser_distance", "");
        fuserBundle.putString("gcm_bang_sno", bsno);

        Intent videoIntent = new Intent(this, VideoActivity.class);
        videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        videoIntent.putExtra("INFO", fuserBundle);
        videoIntent.putExtra("gcmGubun", type);  // Set type.
        videoIntent.putExtra("gcmSno", "0"); // Set sno.
        // The room sno is passed twice, inside the "INFO" bundle and as "ch_id".
        videoIntent.putExtra("ch_id", bsno);  // Set channel id.

        // Build notification
        notificationBuilder = new NotificationCompat.Builder(this, "alarm_chat");
        // Uses the same "alarm_chat" channel as chat notifications, so from API 26 both share that
        // channel's sound and vibration settings.
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setTicker(title);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        notificationBuilder.setWhen(System.currentTimeMillis());
        // A fixed id, so each new video notification replaces the previous one.
        int notifyID = 6982;
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the PendingIntent of the previous video
        // notification, so only the newest one's extras are delivered.
        PendingIntent videoPendingIntent = PendingIntent.getActivity(this, 0, videoIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(videoPendingIntent);
        notificationBuilder.setAutoCancel(true);
        AudioManager am;
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        NotificationManagerCompat notifManager = NotificationManagerCompat.from(this);
        // Same ringer and preference rules as chat notifications; only the light color differs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if(AppUtil.getPreference(getApplicationContext(),"user_bell").equals("Y")) {
                    Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    notificationBuilder.setSound(soundUri);
                }
            }
            if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                if(AppUtil.getPreference(getApplicationContext(),"user_vib").equals("Y")) {
                    long[] pattern = {0, 100, 50, 700};
                    notificationBuilder.setVibrate(pattern);
                }
            }
            int color = Color.parseColor("#00A2E8");
            notificationBuilder.setLights(color, 3000, 2000);
        }
        notifManager.notify(notifyID, notificationBuilder.build());
        AppUtil.onNotified(getApplicationContext(), 3000);
    }

    // Get an appropriate Notification icon
    public final int getNotificationIcon() {
        // Only API 21 exactly gets icon_ticker; every other version, including 22 and later, gets
        // noti_icon.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_ticker : R.drawable.noti_icon;
    }

    /**
     * Handle push message and display notification.
     *
     * @param data JSONObject
     */
    public final void handleDataMessage(JSONObject data) {
        chatPrefs = getSharedPreferences("Chat", MODE_PRIVATE);
        try {
            JSONObject gcmData = data.getJSONObject("data");
            // "mess", "video", "gift" and "check" have their own branches; any other value is
            // treated as an event and shown from the keys "til", "msg", "img" and "sno". A missing
            // "data" object or type key ends the method at the JSONException log.
            String gcmGubun = gcmData.getString("gcm_gubun");
            // Process packet based on the current message.
            if (gcmGubun.equals("mess")) {
                // No chat notification when the pushed room equals the stored "CURRENT_ACTIVE" or
                // "user_push" is not "Y"; the broadcast and refresh after this block run in either
                // case.
                if (!chatPrefs.getString("CURRENT_ACTIVE", "").equals(gcmData.getString("gcm_bang_sno"))
                        && AppUtil.getPreference(getApplicationContext(), "user_push").equals("Y")) {
                    // (사용자테스트) 단, 백그라운드 상태가 아니고, 완전 종료 상태가 아닌 경우에는 별도의 상태바 메시지는 띄우지 않는다.
                    // Check the current activity.
                    if (!MainActivity.resumed && !ChatActivity.chatVisible && !MainActivity.skipRefresh) {
                        // Check user's age condition.
                        if (AppUtil.getPreference(getApplicationContext(),"user_auth_age").equals("Y") || gcmData.getString("gcm_fuser_sno").equals("88")) {
                            // Protocol body
                            String gcm_title = gcmData.getString("gcm_title");
                            // Each getString throws if its key is absent, which skips the
                            // notification and also the "HtMsg" broadcast and refresh that follow.
                            String gcm_content = gcmData.getString("gcm_content");
                            String gcm_fuser_sno = gcmData.getString("gcm_fuser_sno");
                            String gcm_fuser_name = gcmData.getString("gcm_fuser_name");
                            String gcm_fuser_age = gcmData.getString("gcm_fuser_age");
                            String gcm_bang_sno = gcmData.getString("gcm_bang_sno");

                            // Push notification.
                            showChatNotification(gcm_title, gcm_content, gcm_fuser_sno, gcm_fuser_name, gcm_bang_sno, gcmGubun);
                        }
                    }
                }
                // Refresh Fmessage.
                Intent pushNotification = new Intent("HtMsg");
                // Sent for every "mess" push that gets this far, so in-app receivers can refresh
                // the given sender and room.
                pushNotification.putExtra("gcm_fuser_sno", gcmData.getString("gcm_fuser_sno"));
                pushNotification.putExtra("gcm_bang_sno", gcmData.getString("gcm_bang_sno"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                // Refresh feed list if it already exists.
                if (AppUtil.isConnected(getApplicationContext()) && MainActivity.active == true) {
                    // The refresh runs only when connected and MainActivity.active is true. The
                    // "calrivik:" broadcast goes through sendBroadcast, not the local
                    // broadcaster.
                    ChatRefreshTask mTask = new ChatRefreshTask(getApplicationContext());
                    mTask.execute(AppUtil.getPreference(getApplicationContext(), "user_sno"));
                    Intent viewIntent = new Intent("me.calrivik.chat.view");
                    Uri viewUri = Uri.parse("calrivik:");
                    viewIntent.setData(viewUri);
                    sendBroadcast(viewIntent);
                }
            }
            // Video call push message handler
            else if (gcmGubun.equals("video")) {
                // 백그라운드 상태가 아니고, 또한 완전 종료 상태가 아닌 경우에는 별도의 상태바 메시지는 띄우지 않는다.
                // Check the current activity.
                if (!MainActivity.resumed && !ChatActivity.chatVisible && !MainActivity.skipRefresh) {
                    // Check Preference and age condition.
                    if (AppUtil.getPreference(getApplicationContext(), "user_push").equals("Y")
                            && AppUtil.getPreference(getApplicationContext(), "user_video").equals("Y")) {
                        // The notification needs all three activity flags unset, "user_push" and
                        // "user_video" both "Y", and either the age flag "Y" or a sender sno of
                        // exactly "88".
                        if (AppUtil.getPreference(getApplicationContext(), "user_auth_age").equals("Y") || gcmData.getString("gcm_fuser_sno").equals("88")) {
                            // Protocol body
                            String gcm_title = gcmData.getString("gcm_title");
                            String gcm_content = gcmData.getString("gcm_content");
                            String gcm_fuser_sno = gcmData.getString("gcm_fuser_sno");
                            String gcm_fuser_name = gcmData.getString("gcm_fuser_name");
                            String gcm_fuser_age = gcmData.getString("gcm_fuser_age");
                            String gcm_bang_sno = gcmData.getString("gcm_bang_sno");

                            // Push notification.
                            showVideoNotification(gcm_title, gcm_content, gcm_fuser_sno, gcm_fuser_name, gcm_bang_sno, gcmGubun);
                        }
                    }
                } else {
                    // When any of the three activity flags is set, no notification is posted;
                    // VideoAlertTask runs instead with the user sno, room sno and "gcm_invite",
                    // provided the device is connected and "user_video" is "Y". "user_push" is not
                    // checked on this path.
                    if (AppUtil.isConnected(getApplicationContext()) && AppUtil.getPreference(getApplicationContext(), "user_video").equals("Y")) {
                        VideoAlertTask im = new VideoAlertTask();
                        im.execute(AppUtil.getPreference(getApplicationContext(), "user_sno"), gcmData.getString("gcm_bang_sno"), gcmData.getString("gcm_invite"));
                    }
                }
            }
            else if (gcmGubun.equals("gift")) {
                // gift message handler
                Intent giftPushIntent = new Intent("GIFT");
                // Gift pushes post no notification; the content and gift value go only to local
                // receivers of the "GIFT" action.
                giftPushIntent.putExtra("gcm_content", gcmData.getString("gcm_content"));
                giftPushIntent.putExtra("gcm_gift", gcmData.getString("gcm_gift"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(giftPushIntent);
            }
            else if (gcmGubun.equals("check")) {
                // "check" pushes end here with no broadcast, task or notification.
                return;
            }
            else {
                // Event and Evaluation Notifications.
                // Push notification
                showEventNotification(gcmData.getString("til"), gcmData.getString("msg"), gcmData.getString("img"), gcmData.getString("sno"), gcmGubun);
            }
        } catch (JSONException e) { // JSONException check
            // JSON errors are logged apart from other failures; neither is rethrown, so one
            // malformed push leaves later ones unaffected.
            Log.e(logTag, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(logTag, "Exception: " + e.getMessage());
        }
    }
}
