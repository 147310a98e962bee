/*
 * Opens a store page from a dialog button, then finishes the hosting activity.
 */
package app.chat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class OpenStoreClickListener implements DialogInterface.OnClickListener {
    public final BangFragment.BangListTask holder;

    public OpenStoreClickListener(BangFragment.BangListTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String urlStr;
        // The owner's storeUrl is used as is when it contains a market, http or https scheme
        // anywhere; otherwise, as for a value with no scheme, a market details link for this app's
        // own package is built.
        if(holder.owner.storeUrl.contains("market://") ||
                holder.owner.storeUrl.contains("http://") ||
                holder.owner.storeUrl.contains("https://"))
            urlStr = holder.owner.storeUrl;
        else
            urlStr = "market://details?id=" + holder.owner.getActivity().getPackageName();
        intent.setData(Uri.parse(urlStr));
        holder.owner.startActivity(intent);
        // Finishing right after starting the view intent closes this screen while the store page
        // is shown.
        holder.owner.getActivity().finish();
    }
}
