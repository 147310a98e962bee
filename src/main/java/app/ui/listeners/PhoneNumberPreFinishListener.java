/*
 * Finishes the activity held by the given SMS cancel task when the dialog button is clicked,
 * closing that screen.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PhoneNumberPre;

public class PhoneNumberPreFinishListener implements DialogInterface.OnClickListener
{
    public final PhoneNumberPre.SmsCancelTask out_class;

    public PhoneNumberPreFinishListener(PhoneNumberPre.SmsCancelTask sCancelTask) {
        this.out_class = sCancelTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reached through the task, so the task must keep a reference to its activity.
        out_class.activity.finish();
    }
}
