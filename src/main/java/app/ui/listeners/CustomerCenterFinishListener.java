/*
 * Closes the CustomerCenter screen reached through the given SubmitTask when any button of the
 * dialog it is attached to is pressed.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.CustomerCenter;

public class CustomerCenterFinishListener implements DialogInterface.OnClickListener {
    public final CustomerCenter.SubmitTask target;

    public CustomerCenterFinishListener(CustomerCenter.SubmitTask target) {
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        target.customerCenter.finish();
    }
}
