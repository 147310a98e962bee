/*
 * Dialog button handler reached through PointBuy3's GooglePurchaseTask that finishes the purchase
 * screen whichever button was pressed.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PointBuy3;

// =======================================================================
// 클래스명 : PointBuyFinishListener2
// 기능설명 : when exit is selected
// =======================================================================
public class PointBuyFinishListener2 implements DialogInterface.OnClickListener  {

    public final PointBuy3.GooglePurchaseTask owner;

    public PointBuyFinishListener2(PointBuy3.GooglePurchaseTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        owner.activity.finish();
    }
}
