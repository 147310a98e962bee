/*
 * On click, builds and shows a three-button store review dialog over the SMS auth screen, with its
 * message rendered from HTML. The positive button opens this app's market details page and then
 * finishes the screen. The negative and neutral buttons only finish it. After the dialog is shown,
 * its message text is centred.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import common.text.TextUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.CashFormKoreaSms;

public class CashFormKoreaSmsReviewListener implements DialogInterface.OnClickListener {
    public final CashFormKoreaSms.SmsAuthTask holder;

    public CashFormKoreaSmsReviewListener(CashFormKoreaSms.SmsAuthTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        AlertDialog.Builder alert = new AlertDialog.Builder(holder.koreaSms, AlertDialog.THEME_HOLO_LIGHT);

        alert.setTitle(R.string.store_review);
        // Html.fromHtml turns the markup held in the store_review2 string into styled text for the
        // message.
        alert.setMessage(Html.fromHtml(holder.koreaSms.getString(R.string.store_review2)));

        alert.setPositiveButton(R.string.store_review4, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // This always targets this app's own package name. There is no storeUrl override
                // here, unlike the splash market handler.
                intent.setData(Uri.parse(TextUtil.builderOf("market://details?id=").append(holder.koreaSms.getPackageName()).toString()));
                holder.koreaSms.startActivity(intent);
                holder.koreaSms.finish();
            }
        }).setNegativeButton(R.string.store_review3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                holder.koreaSms.finish();
            }
        }).setNeutralButton(R.string.store_review5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                holder.koreaSms.finish();
            }
        });

        // The dialog must be shown first, because the message TextView is looked up inside its
        // created view on the next step.
        AlertDialog alertDialog = alert.show();

        // 중앙정렬
        TextView alertTv = (TextView)alertDialog.findViewById(android.R.id.message);
        // Centring is applied to the platform's android.R.id.message view, which holds the dialog
        // body text.
        alertTv.setGravity(Gravity.CENTER);
        alertDialog.show();
    }
}
