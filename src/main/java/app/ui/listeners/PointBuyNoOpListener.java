/*
 * Dialog button handler whose click does nothing; the PointBuy activity passed in is ignored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PointBuy;

public class PointBuyNoOpListener implements DialogInterface.OnClickListener {
    public PointBuyNoOpListener(PointBuy pointBuy) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
