package app.chat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Forced update, confirm: opens storeUrl (a market or web link), or else this app's market page,
 * and closes the app's screen.
 */
public class UpdateConfirmListener implements DialogInterface.OnClickListener {
    public final TalkListFragment.LoadTalkTask holder;

    public UpdateConfirmListener(TalkListFragment.LoadTalkTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String urlStr;
        if (holder.owner.storeUrl.contains("market://") ||
                holder.owner.storeUrl.contains("http://") ||
                holder.owner.storeUrl.contains("https://"))
            urlStr = holder.owner.storeUrl;
        else
            urlStr = "market://details?id=" + holder.owner.getActivity().getPackageName();
        intent.setData(Uri.parse(urlStr));
        holder.owner.startActivity(intent);
        holder.owner.getActivity().finish();
    }
}
