/*
 * Dialog button action that finishes the hosting activity unless the owner's openAppMode is
 * exactly "Y", in which case the screen stays open.
 */
package app.chat.ui;

import android.content.DialogInterface;

public class ExitConfirmListener implements DialogInterface.OnClickListener {
    public final BangFragment.BangListTask holder;

    public ExitConfirmListener(BangFragment.BangListTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(!holder.owner.openAppMode.equals("Y"))
            holder.owner.getActivity().finish();
    }
}
