/*
 * Dialog button handler whose click does nothing; the SubmitTask passed to its constructor is
 * neither stored nor used.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.CustomerCenter;

public class CustomerCenterNoOpListener implements DialogInterface.OnClickListener {
    // Listeners that do nothing
    public CustomerCenterNoOpListener(CustomerCenter.SubmitTask task) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // No-op
    }
}
