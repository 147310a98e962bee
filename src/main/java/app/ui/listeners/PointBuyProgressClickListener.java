/*
 * Dialog button handler reached through GooglePrePurchaseTask that dismisses PointBuy3's
 * progressDialog if one is open.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PointBuy3;

// =======================================================================
// 클래스명 : PointBuyProgressClickListener
// 기능설명 : dismiss progress dialog
// =======================================================================
public class PointBuyProgressClickListener implements DialogInterface.OnClickListener {

    public final PointBuy3.GooglePrePurchaseTask owner;

    public PointBuyProgressClickListener(PointBuy3.GooglePrePurchaseTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.activity.progressDialog != null) {
            owner.activity.progressDialog.dismiss();
            // The field is cleared after dismissing, so later null checks see no open dialog and a
            // second click does nothing.
            owner.activity.progressDialog = null;
        }
    }
}
