/*
 * Dialog button handler that dismisses the owning PointBuy3's progressDialog if one is open.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PointBuy3;

// =======================================================================
// 클래스명 : PointBuyProgressDismissListener
// 기능설명 : dismiss progress dialog
// =======================================================================
public class PointBuyProgressDismissListener implements DialogInterface.OnClickListener {

    public final PointBuy3 owner;

    public PointBuyProgressDismissListener(PointBuy3 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
            // Clearing the field makes a repeated click a no-op and tells other null checks that
            // no dialog is open.
            owner.progressDialog = null;
        }
    }
}
