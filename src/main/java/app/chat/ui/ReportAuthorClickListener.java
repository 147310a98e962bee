/*
 * Opens the PoliceReport screen for one talk author when clicked, passing the author's number and
 * name captured at construction plus an empty no_block extra.
 */
package app.chat.ui;

import android.content.Intent;
import android.view.View;

import me.calrivik.chat.activity.PoliceReport;

public class ReportAuthorClickListener implements View.OnClickListener {
    public final TalkListFragment owner;
    public final String userSno;
    public final String userName;

    public ReportAuthorClickListener(TalkListFragment owner, String userSno, String userName) {
        this.owner = owner;
        this.userSno = userSno;
        this.userName = userName;

    }

    @Override
    public void onClick(View v) {
        // The intent is built on the fragment's appContext but started through the fragment
        // itself.
        Intent intent = new Intent(owner.appContext, PoliceReport.class);
        intent.putExtra("user_sno2", userSno);
        intent.putExtra("user_name", userName);
        intent.putExtra("no_block", "");
        owner.startActivity(intent);
    }
}
