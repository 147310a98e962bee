package app.lock;

/** Marks the object that follows the screens for the app lock (the type of LockAwareActivity.lockMonitor). */
public interface LockListener {
}
