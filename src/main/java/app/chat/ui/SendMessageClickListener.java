/*
 * Checks the text of an input box before sending it to a target user. An empty message, or one
 * longer than 200 characters, gets an information dialog whose confirm button returns focus to the
 * box; any other message is passed to the owner's TalkSendTask together with the target.
 */
package app.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import common.text.TextUtil;
import me.calrivik.chat.R;

/**
 * 입력한 메시지의 길이를 검사한 뒤 전송하는 클릭 리스너
 */

public class SendMessageClickListener implements View.OnClickListener {
    public final UserListFragment owner;
    public final EditText input;
    public final String target;

    public SendMessageClickListener(UserListFragment owner, EditText input, String target) {
        this.owner = owner;
        this.input = input;
        this.target = target;

    }

    @Override
    public void onClick(View v) {
        String message = TextUtil.getTrimmedText(input);
        // The length is taken from the text as TextUtil returns it, so both limits apply to that
        // text rather than to the raw field.
        if (message.length() == 0) {
            new AlertDialog.Builder(owner.getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage(R.string.info_no_message)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Focus goes back to the input so the user can type at once.
                            input.requestFocus();
                        }
                    }).show();
        } else if (message.length() > 200) {
            // The limit is inclusive: 200 characters are sent, while 201 shows this dialog, whose
            // message appends the current length, here 201, through the now_length format.
            new AlertDialog.Builder(UserListFragment.appContext, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage(owner.getString(R.string.info_200) + " " +
                            String.format(owner.getString(R.string.now_length), Integer.toString(message.length())))
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Focus returns to the input so the user can shorten the message right
                            // away.
                            input.requestFocus();
                        }
                    }).show();
        } else {
            owner.getActivity();
            // The task receives the target first and the message second in its array.
            owner.new TalkSendTask(null).execute(new String[]{target, message});
        }
    }
}
