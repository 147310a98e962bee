/*
 * Checks the text typed into an EditText before it is sent to one recipient through the host
 * ChatFragment's SendVideoTask. Empty text, or text longer than 200 characters, gets an alert
 * instead of a send. The alert's confirm button puts focus back on the input so the user can edit
 * it.
 */
package app.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import common.text.TextUtil;

import me.calrivik.chat.R;

public class MessageSendListener implements View.OnClickListener
{
    public final ChatFragment host;
    public final EditText input;
    public final String recipientSno;

    public MessageSendListener(ChatFragment host, EditText input, String recipientSno) {
        super();
        this.host = host;
        this.input = input;
        this.recipientSno = recipientSno;
    }
    public void onClick(View v) {
        String text = TextUtil.getText(input);
        // Whatever TextUtil.getText returns is only tested for length here, so it is treated as
        // the message to send.
        if (text.length() == 0) {
            new AlertDialog.Builder(host.getActivity(), AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.info_no_message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    input.requestFocus();
                }
            }).show();
        } else if (text.length() > 200) {
             // A 201-character text lands here; the message adds the current length, formatted
             // into now_length, e.g. "201". Exactly 200 characters still passes. This dialog is
             // built on the static ChatFragment.mContext rather than host.getActivity().
             new AlertDialog.Builder(ChatFragment.mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(host.getString(R.string.info_200) + String.format(host.getString(R.string.now_length), Integer.toString(text.length()))).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface arg0, int arg1) {
                     input.requestFocus();
                 }
             }).show();
        } else {
            host.getActivity();
            // The task gets the recipient serial first and the message text second.
            host.new SendVideoTask().execute(new String[] { recipientSno, text });
        }
    }
}
