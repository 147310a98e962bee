/*
 * Opens a store or web address from a splash dialog button, then closes the splash screen.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import common.text.TextUtil;
import me.calrivik.chat.SplashScreen;

public class SplashMarketListener implements DialogInterface.OnClickListener {
    public final SplashScreen.SplashTask holder;

    public SplashMarketListener(SplashScreen.SplashTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(
                (holder.screen.storeUrl.contains("market://") ||  holder.screen.storeUrl.contains("http://") || holder.screen.storeUrl.contains("https://")) ? holder.screen.storeUrl : TextUtil.builderOf("market://details?id=").append(holder.screen.getPackageName()).toString()));
        holder.screen.startActivity(intent);
        holder.screen.finish();
    }
}
