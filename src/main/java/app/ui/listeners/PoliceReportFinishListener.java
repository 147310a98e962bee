/*
 * Finishes the activity held by the given report submit task when the dialog button is clicked,
 * closing that screen.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PoliceReport;

public class PoliceReportFinishListener  implements DialogInterface.OnClickListener
{
    public final PoliceReport.SubmitReportTask out_class;

    public PoliceReportFinishListener(PoliceReport.SubmitReportTask submitReportTask) {
        this.out_class = submitReportTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reached through the task, so the task must keep a reference to its activity.
        out_class.activity.finish();
    }
}
