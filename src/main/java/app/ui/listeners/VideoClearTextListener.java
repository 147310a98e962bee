/*
 * Click handler that resets an amount EditText to the text "0"; the VideoActivity argument is
 * accepted but not kept.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;

import me.calrivik.chat.activity.VideoActivity;

public class VideoClearTextListener implements View.OnClickListener {
    public final EditText text;

    public VideoClearTextListener(VideoActivity videoActivity, EditText text) {
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        text.setText("0");
    }
}
