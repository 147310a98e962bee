/*
 * The two constructors differ only in the owner's type, which onClick later checks with instanceof
 * to choose whose inner task to start. Both validation notices are built on the owner's activity
 * and return focus to the input when confirmed.
 */
package app.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import common.text.TextUtil;
import me.calrivik.chat.R;

/**
 * Checks a talk dialog's message (1 to 200 characters after trimming), then starts the owner's
 * SendMessageTask with the receiver and the text. One constructor per owner: the user grid and
 * the friend list.
 */
public class TalkSendClickListener implements View.OnClickListener {
    /**
     * Typed as Fragment so one field serves both owners; only the two constructors below set it.
     */
    public final Fragment owner;
    public final EditText input;
    public final String target;

    public TalkSendClickListener(UserGridFragment owner, EditText input, String target) {
        this.owner = owner;
        this.input = input;
        this.target = target;
    }

    public TalkSendClickListener(FriendListFragment owner, EditText input, String target) {
        this.owner = owner;
        this.input = input;
        this.target = target;
    }

    /**
     * owner can only be a UserGridFragment or a FriendListFragment, so the cast in the last branch
     * cannot fail.
     */
    @Override
    public void onClick(View v) {
        // Trimming happens before the checks, so a text of only spaces counts as empty, and the
        // trimmed text is what gets sent.
        String message = TextUtil.getTrimmedText(input);
        if (message.length() == 0) {
            new AlertDialog.Builder(owner.getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage(R.string.info_no_message)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            input.requestFocus();
                        }
                    }).show();
        } else if (message.length() > 200) {
            // For example, 230 characters after trimming shows info_200 followed by now_length
            // formatted with "230".
            new AlertDialog.Builder(owner.getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage(owner.getString(R.string.info_200) + " " +
                            String.format(owner.getString(R.string.now_length), Integer.toString(message.length())))
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            input.requestFocus();
                        }
                    }).show();
        } else if (owner instanceof UserGridFragment) {
            ((UserGridFragment) owner).new SendMessageTask().execute(target, message);
        } else {
            ((FriendListFragment) owner).new SendMessageTask().execute(target, message);
        }
    }
}
