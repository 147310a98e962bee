package me.calrivik.chat.conf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import common.util.AppUtil;

import app.lock.LockAwareActivity;
import app.lock.LockManager;
import app.lock.LockMonitor;

import java.io.InputStream;

public class App extends Application {

    // Installs the secondary dex files on VMs without native multidex support.
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= 26) createNotificationChannel();

        LockManager lockManager = LockManager.getInstance();
        if (lockManager.appLock == null) {
            lockManager.appLock = new LockMonitor(this);
        }
        LockMonitor monitor = (LockMonitor) lockManager.appLock;
        LockAwareActivity.lockMonitor = monitor;

        hookImageUrls();
    }

    /**
     * Picasso and Glide loads follow chat.server like AppUtil's posts: AppUtil.serverUrl rewrites
     * each image URL while the property is set and leaves it as written otherwise. Hooked once per
     * process, before any screen loads an image.
     */
    private static boolean imageUrlsHooked;

    public void hookImageUrls() {
        if (imageUrlsHooked) return;
        imageUrlsHooked = true;
        Picasso.setSingletonInstance(new Picasso.Builder(this).requestTransformer(request -> request.uri == null ? request
                : request.buildUpon().setUri(Uri.parse(AppUtil.serverUrl(request.uri.toString()))).build()).build());
        Glide.get(this).getRegistry().prepend(String.class, InputStream.class, new ServerUrlLoader.Factory());
    }

    // 새 알림
    public void createNotificationChannel() {

        // Set attributes
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build();

        AudioAttributes attributes2 = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();


        // 서비스 진입점
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        /**************************************
         *                                     *
         *     채팅 알림                        *
         *                                     *
         *************************************/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("alarm_chat", "채팅 알림",
                    NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel. - 알림 채널 구성
            mChannel.setDescription("채팅과 관련된 소리 및 진동, 팝업 ON/OFF 설정이 가능합니다.");  // 채널 설명
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);   // 잠금 화면상에 표시 여부
            mChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, attributes);  // 채널의 기본 알림음 설정
            mChannel.enableVibration(true);     // 진동 사용 설정
            mChannel.setVibrationPattern(new long[]{0, 100, 50, 700});      // 진동 패턴
            mChannel.enableLights(true);        // LED 사용 설정 ( 표시등이 있는 기기만 표시 )
            mChannel.setLightColor(Color.parseColor("#00A2E8"));  // 표시등 색 지정

            notificationManager.createNotificationChannel(mChannel);
        }

        /**************************************
         *                                     *
         *     채팅 알림 - 무음                   *
         *                                     *
         *************************************/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("alarm_chat", "채팅 알림",
                    android.app.NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel. - 알림 채널 구성
            mChannel.setDescription("채팅과 관련된 소리 및 진동, 팝업 ON/OFF 설정이 가능합니다.");  // 채널 설명
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);   // 잠금 화면상에 표시 여부
            mChannel.setSound(null, null);  // 채널의 기본 알림음 설정
            mChannel.enableVibration(false);     // 진동 사용 설정
            mChannel.setVibrationPattern(null);      // 진동 패턴
            mChannel.enableLights(true);        // LED 사용 설정 ( 표시등이 있는 기기만 표시 )
            mChannel.setLightColor(Color.parseColor("#FFF200"));  // 표시등 색 지정

            notificationManager.createNotificationChannel(mChannel);
        }


        /**************************************
         *                                     *
         *        이벤트 알림                   *
         *                                     *
         *************************************/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel2 = new NotificationChannel("alarm_event", "이벤트 알림",
                    android.app.NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            mChannel2.setDescription("이벤트와 소식 관련된 소리 및 진동, 팝업 ON/OFF 설정이 가능합니다.");
            mChannel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel2.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes2);
            mChannel2.enableVibration(true);
            mChannel2.setVibrationPattern(new long[]{0, 700});
            mChannel2.enableLights(true);
            mChannel2.setLightColor(Color.parseColor("#00A2E8"));

            notificationManager.createNotificationChannel(mChannel2);
        }
    }

}
