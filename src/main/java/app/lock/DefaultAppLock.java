package app.lock;

import android.app.Activity;

/** App lock policy with the counters LockAwareActivity keeps for started/created screens. */
public class DefaultAppLock extends LockPolicy implements LockListener {

    /** Screens created and not yet destroyed. */
    public int createCount;

    /** Screens started and not yet stopped. */
    public int startCount;

    /** When the last screen went away (0 = active). */
    public long lastActive;

    public boolean isIgnored(final Activity activity) {
        return isExempt(activity.getClass().getName());
    }

    @Override
    public boolean isAllowed(final String name) {
        return !isExempt(name);
    }

    @Override
    public boolean isExempt(final String name) {
        return exemptActivities.contains(name);
    }
}
