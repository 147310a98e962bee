package app.lock;

import android.content.Context;

import common.util.AppUtil;

/** The app's lock, made by App: its passcode lives in the app's preferences file. */
public class LockMonitor extends DefaultAppLock {

    public LockMonitor(final Context context) {
        prefs = context.getSharedPreferences(AppUtil.PREFS, Context.MODE_PRIVATE);
    }
}
