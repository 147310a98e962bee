/*
 * Confirms and then deletes a talk entry. The click shows a confirm dialog; on confirm, it reads
 * "talk_sno" from the JSON bound at construction and runs DeletePermitTask on the holder's
 * activity with that number. Cancel does nothing.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.view.View;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.TalkWriteNew;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkWriteDeleteClickListener implements View.OnClickListener
{
    public final JSONObject talkJson;
    public final TalkWriteNew.LoadPermitListTask holder;

    public TalkWriteDeleteClickListener(TalkWriteNew.LoadPermitListTask holder, JSONObject talkJson) {
        this.holder = holder;
        this.talkJson = talkJson;
    }

    @Override
    public void onClick(View view)
    {
        AlertDialog.Builder dlg = new AlertDialog.Builder(TalkWriteNew.context, AlertDialog.THEME_HOLO_LIGHT);

        dlg.setTitle(R.string.confirm);
        dlg.setMessage(R.string.talk_delete_ok);
        dlg.setPositiveButton(R.string.confirm, (dialog, which) -> {
            // If "talk_sno" is missing, the exception is only logged and no delete task starts.
            try {
                String sno = talkJson.getString("talk_sno");
                holder.activity.new DeletePermitTask().execute(sno);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).setNegativeButton(R.string.cancel, (dialog, which) -> {

        }).show();
    }
}
