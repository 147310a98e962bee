/*
 * Opens the PoliceReport screen for one user when the view is clicked. It passes the user serial
 * number and name given at construction, plus an empty no_block extra.
 */
package app.chat.ui;

import android.content.Intent;
import android.view.View;

import me.calrivik.chat.activity.PoliceReport;

public class PoliceReportClickListener implements View.OnClickListener {

    public final ChatFragment host;
    public final String userSno;
    public final String userName;

    public PoliceReportClickListener(ChatFragment host, String userSno, String userName) {
        this.host = host;
        this.userSno = userSno;
        this.userName = userName;
    }

    @Override
    public void onClick(View v) {
        // The intent is built from ChatFragment's static context but started through the host
        // fragment.
        Intent intent = new Intent(ChatFragment.mContext, PoliceReport.class);
        intent.putExtra("user_sno2", userSno);
        intent.putExtra("user_name", userName);
        intent.putExtra("no_block", "");
        host.startActivity(intent);
    }
}
