/*
 * Runnable that moves input focus to the inputView of the given AppLockActivity when run.
 */
package app.lock;

import me.calrivik.chat.lock.AppLockActivity;

/** Create 포커스 러너블. */
public class FocusRunnable implements Runnable {

    /** app lock */
    public final AppLockActivity activity;

    /**
     * C'tor.
     *
     * @param activity
     */
    public FocusRunnable(final AppLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.inputView.requestFocus();
    }

}
