/*
 * Provides a dialog click handler whose body is empty, so a click runs no code of its own.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PoliceReport;

public class PoliceReportDialogListener implements DialogInterface.OnClickListener
{
    public PoliceReportDialogListener(PoliceReport.SubmitReportTask submitReportTask) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
