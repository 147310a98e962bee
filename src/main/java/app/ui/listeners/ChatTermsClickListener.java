/*
 * Opens the WebContents screen with the point info title and one of two terms pages, chosen by the
 * stored user_sex preference.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import common.util.AppUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.ChatActivity;
import me.calrivik.chat.activity.WebContents;

// =======================================================================
// 클래스명 : ChatTermsClickListener
// 기능설명 : when the description is clicked
// =======================================================================
public class ChatTermsClickListener implements View.OnClickListener {

    public final ChatActivity owner;

    public ChatTermsClickListener(ChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(ChatActivity.appContext, WebContents.class);
        intent.putExtra("goTitle", owner.getString(R.string.str_point_info));

        String userSex = AppUtil.getPref(ChatActivity.appContext, "user_sex");
        // Only the exact value "F" selects the wr_id=11 page; every other value selects wr_id=12.
        intent.putExtra("goUrl", userSex.equals("F")
                ? "https://app.chatservice.example/chat/web_g5_one.php?bo_table=terms&wr_id=11"
                : "https://app.chatservice.example/chat/web_g5_one.php?bo_table=terms&wr_id=12");

        owner.startActivity(intent);
    }
}
