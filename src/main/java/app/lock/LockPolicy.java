package app.lock;

import java.util.HashSet;

public abstract class LockPolicy {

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
