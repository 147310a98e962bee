/*
 * Opens VideoActivity from the chat screen. It carries the chat's gcm_fuser_sno value over as the
 * user_sno2 extra.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import me.calrivik.chat.activity.ChatActivity;
import me.calrivik.chat.activity.VideoActivity;

public class ChatVideoClickListener implements View.OnClickListener {
    public final ChatActivity activity;

    public ChatVideoClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        Intent vintent = new Intent(activity, VideoActivity.class);
        vintent.putExtra("user_sno2", activity.intentInfo.getString("gcm_fuser_sno"));
        activity.startActivity(vintent);

        // Afterwards it closes the chat's dialog, if one is set. The null check covers the case
        // where no dialog was ever assigned.
        if (activity.alertDialog != null) activity.alertDialog.dismiss();
    }
}
