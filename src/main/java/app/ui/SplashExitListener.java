/*
 * Dialog button handler that closes the splash screen held by the given task, whatever button
 * index it receives.
 */
package app.ui;

import android.content.DialogInterface;

import me.calrivik.chat.SplashScreen;

public class SplashExitListener implements DialogInterface.OnClickListener {
    public final SplashScreen.SplashTask holder;

    public SplashExitListener(SplashScreen.SplashTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        holder.screen.finish();
    }
}
