/*
 * Dialog button handler that, when AppUtil.isGoogleAvailable reports true, opens the PointBuy3
 * purchase screen from the fragment held by the given SendTalkTask, and otherwise shows an
 * information dialog with a single confirm button.
 */
package app.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.PointBuy3;

import common.util.AppUtil;

/** Opens the point purchase screen, or explains why purchasing is not available. */
public class PurchaseClickListener implements DialogInterface.OnClickListener {

    /** Task. */
    public final TalkThumbFragment.SendTalkTask task;

    /**
     * Constructor.
     *
     * @param task task
     */
    public PurchaseClickListener(final TalkThumbFragment.SendTalkTask task) {
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The check uses the static TalkThumbFragment.appContext, not the context of the dialog.
        final boolean newApiExists = AppUtil.isGoogleAvailable(TalkThumbFragment.appContext);

        if (newApiExists) {

            // task.fragment must still be attached to an activity here, since the intent is built
            // from getActivity.
            final Intent intent = new Intent(task.fragment.getActivity(), PointBuy3.class);
            task.fragment.startActivity(intent);

        } else {
            // Alert error
            final AlertDialog.Builder func_alert = new AlertDialog.Builder(
                    task.fragment.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            func_alert.setTitle(R.string.infor).setMessage(R.string.info_google)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Nothing to do; the dialog just closes.
                        }
                    }).show();
        }
    }
}
