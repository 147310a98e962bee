/*
 * Click listener that opens the PoliceReport screen for one other user, passing that user's serial
 * and name as intent extras.
 */
package app.chat.ui;

import android.content.Intent;
import android.view.View;

import me.calrivik.chat.activity.PoliceReport;

public class ReportClickListener implements View.OnClickListener {
    public final TalkThumbFragment fragment;
    public final String userSno2;
    public final String userName2;
    public ReportClickListener(TalkThumbFragment fragment, String userSno2, String userName2) {
        this.fragment=fragment;
        this.userSno2 = userSno2;
        this.userName2 = userName2;
    }

    @Override
    public void onClick(View v) {
        // 상대방 신고하기
        Intent intent = new Intent(TalkThumbFragment.appContext, PoliceReport.class);
        intent.putExtra("user_sno2", userSno2);
        intent.putExtra("user_name", userName2);
        // The no_block key is always present, holding an empty string.
        intent.putExtra("no_block", "");
        fragment.startActivity(intent);
    }
}
