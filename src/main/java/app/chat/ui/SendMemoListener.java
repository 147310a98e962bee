/*
 * Send button listener for a ChatFragment message box. It reads the input text and rejects an
 * empty text or one longer than 200 characters with a dialog whose OK returns focus to the input.
 * Otherwise it starts the owner's SendTalkTask with the target and the text.
 */
package app.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import common.text.TextUtil;
import me.calrivik.chat.R;

public class SendMemoListener implements View.OnClickListener {
    public final ChatFragment owner;
    public final EditText input;
    public final String target;

    public SendMemoListener(ChatFragment owner, EditText input, String target) {
        this.owner = owner;
        this.input = input;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // The length of this text decides the branch: 200 characters are sent, while 201 show the
        // limit dialog.
        String strMsg = TextUtil.getText(input);
        if (strMsg.length() == 0) {
            new AlertDialog.Builder(owner.getActivity(), AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor)
                    .setMessage(R.string.info_no_message)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            input.requestFocus();
                        }
                    })
                    .show();
        } else if (strMsg.length() > 200) {
            // The limit message adds the current length through now_length, for example "230" for
            // a 230-character text. This dialog uses the static ChatFragment.mContext, while the
            // empty-text dialog uses owner.getActivity().
            new AlertDialog.Builder(ChatFragment.mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor)
                    .setMessage(owner.getString(R.string.info_200) + " " + String.format(owner.getString(R.string.now_length), Integer.toString(strMsg.length())))
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            input.requestFocus();
                        }
                    })
                    .show();
        } else {
            owner.getActivity();
            // owner.new binds the inner task to this fragment, and doInBackground receives the
            // target first and the message second.
            owner.new SendTalkTask().execute(target, strMsg);
        }
    }
}
