/*
 * Lazily created singleton holding the current LockPolicy in appLock, which stays null until
 * something assigns it.
 */
package app.lock;

public class LockManager {

    /** 인스턴스. */
    public static volatile LockManager instance;

    /* policy */
    public LockPolicy appLock;

    public static LockManager getInstance() {
        synchronized (LockManager.class) {
            if (instance == null) {
                instance = new LockManager();
            }
        }
        return instance;
    }
}
