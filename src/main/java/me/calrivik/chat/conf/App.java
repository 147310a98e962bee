package me.calrivik.chat.conf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import b.o.e_2;

import app.lock.LockAwareActivity;
import app.lock.LockManager;
import app.lock.LockMonitor;

import java.io.File;
import java.util.Set;

public class App extends Application {

    // Installs the secondary dex files on VMs without native multidex support.
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        Set<File> installedApks = e_2.a;
        Log.i("MultiDex", "Installing application");
        String result;
        if (e_2.b) {
            result = "VM has multidex support, MultiDex support library is disabled.";
        } else {
            try {
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = getApplicationInfo();
                } catch (RuntimeException e) {
                    Log.w("MultiDex",
                            "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                            e);
                    applicationInfo = null;
                }
                if (applicationInfo == null) {
                    Log.i("MultiDex",
                            "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                    return;
                }
                e_2.c(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir), "secondary-dexes",
                        "", true);
                result = "install done";
            } catch (Exception e) {
                Log.e("MultiDex", "MultiDex installation failure", e);
                throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
            }
        }
        Log.i("MultiDex", result);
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
