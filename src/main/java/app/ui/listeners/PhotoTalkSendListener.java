/*
 * Checks the typed photo talk message before sending. Empty input shows a notice and returns focus
 * to the field. Input over 200 characters shows a notice with the current length and also
 * refocuses. Otherwise a new SendTalkTask runs with the fixed messageText and the typed text.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import common.text.TextUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.PhotoTalk;

public class PhotoTalkSendListener implements View.OnClickListener {
    public final EditText input;
    public final String messageText;
    public final PhotoTalk talk;

    public PhotoTalkSendListener(PhotoTalk talk, EditText input, String messageText) {
        this.talk = talk;
        this.input = input;
        this.messageText = messageText;
    }

    @Override
    public void onClick(View v) {

        String talkMessage = TextUtil.textOf(input);

        if (talkMessage.length() == 0) {
            new AlertDialog.Builder(talk.activity, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage(R.string.info_no_message)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int w) {
                            input.requestFocus();
                        }
                    })
                    .show();
        } else if (talkMessage.length() > 200) {

            new AlertDialog.Builder(talk.activity, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage(talk.getString(R.string.info_200) + " " + String.format(talk.getString(R.string.now_length), Integer.toString(talkMessage.length())))
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int w) {
                            input.requestFocus();
                        }
                    })
                    .show();

        } else {


            // Parameters are passed in this order: the stored messageText first, then the typed
            // message.
            talk.new SendTalkTask().execute(messageText, talkMessage);

        }

    }
}
