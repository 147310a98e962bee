/*
 * Handles a splash dialog button. If the screen's openApp flag is "Y" it goes on to the next
 * screen; otherwise it closes the splash activity.
 */
package app.ui;

import android.content.DialogInterface;

import me.calrivik.chat.SplashScreen;

public class SplashContinueListener implements DialogInterface.OnClickListener {
    public final SplashScreen.SplashTask holder;

    public SplashContinueListener(SplashScreen.SplashTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        // The comparison is exact and case-sensitive, so "y" or any other value finishes the
        // screen.
        if (holder.screen.openApp.equals("Y")) {
            SplashScreen.navigateNext(holder.screen);
        } else {
            holder.screen.finish();
        }
    }
}
