/*
 * Dialog button handler for a PointBuy inner task that finishes the PointBuy activity, reached
 * through the task's outer field, on click.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PointBuy;

public class PointBuyFinishListener implements DialogInterface.OnClickListener {
    public final PointBuy.PointBuyInnerA owner;

    public PointBuyFinishListener(PointBuy.PointBuyInnerA pointBuyInnerA) {
        this.owner = pointBuyInnerA;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.outer.finish();
    }
}
