/*
 * Dialog button handler that does nothing on click, so the dialog only closes; the PointBuy3
 * passed to the constructor is not kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PointBuy3;

// =======================================================================
// 클래스명 : PointBuyEmptyListener
// 기능설명 : does nothing when clicked
// =======================================================================
public class PointBuyEmptyListener implements DialogInterface.OnClickListener {

    public PointBuyEmptyListener(PointBuy3 owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
