/*
 * Dialog button handler that does nothing on click, so the dialog only closes; the
 * GooglePurchaseTask passed to the constructor is not kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PointBuy3;

// =======================================================================
// 클래스명 : PointBuyEmptyListenerTwo
// 기능설명 : Do not act
// =======================================================================
public class PointBuyEmptyListenerTwo implements DialogInterface.OnClickListener {

    public PointBuyEmptyListenerTwo(PointBuy3.GooglePurchaseTask owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
