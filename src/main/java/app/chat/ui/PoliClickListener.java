package app.chat.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import me.calrivik.chat.activity.PoliceReport;

/**
 * Opens the report screen (PoliceReport) for the user a talk dialog is addressed to. Shared by
 * the user grid and the friend list.
 */
public class PoliClickListener implements View.OnClickListener {
    public final Fragment owner;
    public final String userSno;
    public final String userName;

    public PoliClickListener(Fragment owner, String userSno, String userName) {
        this.owner = owner;
        this.userSno = userSno;
        this.userName = userName;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getActivity(), PoliceReport.class);
        intent.putExtra("user_sno2", userSno);
        intent.putExtra("user_name", userName);
        intent.putExtra("no_block", "");
        owner.startActivity(intent);
    }
}
