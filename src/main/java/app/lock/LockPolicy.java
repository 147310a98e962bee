package app.lock;

import android.content.SharedPreferences;

import java.util.HashSet;

public abstract class LockPolicy {

    /** Preferences holding the passcode. */
    public SharedPreferences prefs;

    /** Exempt activity names. */
    public HashSet<String> exemptActivities = new HashSet<String>();

    /**
     * @param name activity name
     * @return boolean
     */
    public abstract boolean isAllowed(final String name);

    /**
     * @param name activity name
     * @return boolean
     */
    public abstract boolean isExempt(final String name);

}
