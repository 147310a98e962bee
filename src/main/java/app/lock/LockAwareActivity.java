/*
 * Base activity that reports its lifecycle to the DefaultAppLock stored in the static lockMonitor
 * and shows the passcode screen when the app returns from the background. onCreate/onDestroy and
 * onStart/onStop keep createCount and startCount for activities that isIgnored does not exempt,
 * and each stamps lastActive when its count drops to zero. onResume uses these values, together
 * with whether a passcode is saved, to decide whether to launch AppLockActivity with type 3, and
 * then clears lastActive. When lockMonitor is null every callback does only its super call.
 */
package app.lock;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import me.calrivik.chat.lock.AppLockActivity;

/**
 * LockAwareActivity.
 *
 */
public class LockAwareActivity extends AppCompatActivity {

    /** Lock listener. */
    public static LockListener lockMonitor = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LockListener monitor = lockMonitor;
        if (monitor != null) {
            final DefaultAppLock appLock = (DefaultAppLock) monitor;
            if (!appLock.isIgnored(this)) {
                appLock.createCount++;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final LockListener monitor = lockMonitor;
        if (monitor != null) {
            final DefaultAppLock appLock = (DefaultAppLock) monitor;
            if (!appLock.isIgnored(this) && --appLock.createCount == 0) {
                appLock.lastActive = System.currentTimeMillis();
                Log.d("DefaultAppLock", "set last active " + appLock.lastActive);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        final LockListener monitor = lockMonitor;
        if (monitor != null) {
            final DefaultAppLock appLock = (DefaultAppLock) monitor;
            Log.d("DefaultAppLock", "onActivityPaused " + getClass().getName());
            appLock.isIgnored(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final LockListener monitor = lockMonitor;
        if (monitor == null) {
            return;
        }

        final DefaultAppLock appLock = (DefaultAppLock) monitor;
        Log.d("DefaultAppLock", "onActivityResumed " + getClass().getName());
        if (!appLock.isIgnored(LockAwareActivity.this)) {
            boolean needUnlock = false;
            // type 3 is the unlock screen itself
            if (this instanceof AppLockActivity &&
                    ((AppLockActivity) this).type == 3) {
                needUnlock = false;
                Log.d("DefaultAppLock", "already unlock activity");
            } else if (!appLock.prefs.contains("passcode82")) {
                needUnlock = false;
                Log.d("DefaultAppLock", "lock passcode not set.");
            } else {
                final long now = System.currentTimeMillis();
                final long lastActive = appLock.lastActive;
                final long diff = now - lastActive;
                // A lastActive that is set but not earlier than now means no time has passed, so
                // no lock is shown.
                if (lastActive > 0 && diff <= 0) {
                    Log.d("DefaultAppLock", "no enough timeout " + diff + " for 0");
                    needUnlock = false;
                } else {
                    // onStart runs before onResume, so returning from the background gives
                    // startCount 1 and asks for unlock, while moving between app activities
                    // resumes the new one before the old one stops, giving 2 and no lock. Example:
                    // the last activity stops at time T, so startCount is 0 and lastActive is T; a
                    // later restart makes startCount 1 with diff > 0, so unlock is needed.
                    needUnlock = appLock.startCount <= 1;
                }
            }
            if (needUnlock) {
                final Intent intent = new Intent(getApplicationContext(), AppLockActivity.class);
                intent.putExtra("type", 3);
                // The intent is started from the application context, which needs NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(intent);
            }

            // Cleared after each resume of a non-ignored activity, so only the next drop of a
            // counter to zero sets it again.
            appLock.lastActive = 0;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        final LockListener monitor = lockMonitor;
        if (monitor != null) {
            ((DefaultAppLock) monitor).isIgnored(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final LockListener monitor = lockMonitor;
        if (monitor != null) {
            final DefaultAppLock appLock = (DefaultAppLock) monitor;
            Log.d("DefaultAppLock", "onActivityStarted " + getClass().getName());
            if (!appLock.isIgnored(this)) {
                appLock.startCount++;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        final LockListener monitor = lockMonitor;
        if (monitor != null) {
            final DefaultAppLock appLock = (DefaultAppLock) monitor;
            Log.d("DefaultAppLock", "onActivityStopped " + getClass().getName());
            if (!appLock.isIgnored(this) && --appLock.startCount == 0) {
                appLock.lastActive = System.currentTimeMillis();
                Log.d("DefaultAppLock", "set last active " + appLock.lastActive);
            }
        }
    }

}
