package app.chat.ui;

import android.content.DialogInterface;

/**
 * Forced update, cancel: the app's screen closes unless openApp is "Y".
 */
public class UpdateCancelListener implements DialogInterface.OnClickListener {
    public final TalkListFragment.LoadTalkTask holder;

    public UpdateCancelListener(TalkListFragment.LoadTalkTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!holder.owner.openApp.equals("Y"))
            holder.owner.getActivity().finish();
    }
}
