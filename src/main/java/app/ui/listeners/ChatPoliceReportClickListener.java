/*
 * When tapped, opens the PoliceReport screen for the current chat, passing the room number and the
 * other user's number and name from ChatActivity, then finishes the chat screen.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import me.calrivik.chat.activity.ChatActivity;
import me.calrivik.chat.activity.PoliceReport;

// =======================================================================
// 클래스명 : ChatPoliceReportClickListener
// 기능설명 : when clicked
// =======================================================================
public class ChatPoliceReportClickListener implements View.OnClickListener {

    public final ChatActivity activity;

    public ChatPoliceReportClickListener(ChatActivity owner) {

        this.activity = owner;
    }

    @Override
    public void onClick(View view) {

        Intent intent = new Intent(activity, PoliceReport.class);
        intent.putExtra("bang_sno", activity.bangSno);
        // The other user's number and name come from the intentInfo bundle the chat was opened
        // with, under the gcm_fuser keys.
        intent.putExtra("user_sno2", activity.intentInfo.getString("gcm_fuser_sno"));
        intent.putExtra("user_name", activity.intentInfo.getString("gcm_fuser_name"));
        intent.putExtra("no_block", "Y");
        activity.startActivity(intent);

        // Finished right after the report screen starts, so going back does not return to this
        // chat.
        activity.finish();

    }

}
