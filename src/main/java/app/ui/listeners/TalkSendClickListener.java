/*
 * Validates a talk's text before sending it. Content under 2 or over 150 characters brings up an
 * info dialog, and anything in between starts TalkWriteNew's TalkNowPermitTask with the text and
 * the checkbox state. The caller passes in the text field and the checkbox.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import common.text.TextUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.TalkWriteNew;

// =======================================================================
// 클래스명 : TalkSendClickListener
// 기능설명 : checks the text length before sending it
// =======================================================================
public class TalkSendClickListener implements View.OnClickListener {

    public final TalkWriteNew writer;
    public final EditText textField;
    public final CheckBox checkBox;

    public TalkSendClickListener(TalkWriteNew writer, EditText textField, CheckBox checkBox) {
        this.writer = writer;
        this.textField = textField;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {

        String content = TextUtil.getText(textField);

        // Length is counted in Java chars: a single character is rejected, while exactly 2 and
        // exactly 150 are both accepted.
        if (content.length() < 2) {
            new AlertDialog.Builder(TalkWriteNew.context, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage(R.string.send_2)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Confirming the too-short notice puts focus back in the text field
                            // for editing.
                            textField.requestFocus();
                        }
                    })
                    .show();
        } else if (content.length() > 150) {
            // The message is the 150 limit text followed by now_length formatted with the current
            // length; e.g. 163 characters fills it with "163".
            new AlertDialog.Builder(TalkWriteNew.context, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage(writer.getString(R.string.info_150) + String.format(writer.getString(R.string.now_length), Integer.toString(content.length())))
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        } else {
            // A checked box gives "Y" and an unchecked one "N".
            String talkReq = checkBox.isChecked() ? "Y" : "N";
            // The task gets the content and that flag as its two string arguments.
            writer.new TalkNowPermitTask().execute(content, talkReq);
        }
    }
}
