/*
 * Dialog button handler that dismisses PointBuy's progressDialog if one exists. It then sets the
 * field to null, so other code sees no dialog and a repeated click does nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PointBuy;

public class PointBuyProgressListener implements DialogInterface.OnClickListener {
    public final PointBuy.PointBuyInnerB owner;

    public PointBuyProgressListener(PointBuy.PointBuyInnerB _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.outer.progressDialog != null) {
            owner.outer.progressDialog.dismiss();
            owner.outer.progressDialog = null;
        }
    }
}
