/*
 * Both notices return focus to the input through their confirm button, so the user can edit in
 * place. The empty-text notice is built on the owner's activity, and the too-long notice on
 * TalkListFragment's static appContext.
 */
package app.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import common.text.TextUtil;
import me.calrivik.chat.R;

/**
 * Checks the note to a talk's author (1 to 200 characters), then sends it with SendTalkTask.
 */
public class SendTalkListener implements View.OnClickListener {
    public final TalkListFragment owner;
    public final EditText input;
    public final String target;

    public SendTalkListener(TalkListFragment owner, EditText input, String target) {
        this.owner = owner;
        this.input = input;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        String strMsg = TextUtil.getText(input);
        // length counts UTF-16 chars, so exactly 200 still sends and 201 is refused.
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
            // The message joins info_200 with now_length filled in by the count. For example, a
            // 250-character text yields now_length formatted with "250".
            new AlertDialog.Builder(TalkListFragment.appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor)
                    .setMessage(owner.getString(R.string.info_200) + " " + String.format(owner.getString(R.string.now_length), Integer.toString(strMsg.length())))
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            input.requestFocus();
                        }
                    })
                    .show();
        } else {
            owner.new SendTalkTask().execute(target, strMsg);
        }
    }
}
