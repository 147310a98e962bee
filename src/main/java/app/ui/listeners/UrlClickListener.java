package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import me.calrivik.chat.activity.PointBuy3;
import me.calrivik.chat.activity.WebContents;

public class UrlClickListener implements View.OnClickListener
{
    public final PointBuy3.NoticeTask out_class;

    public UrlClickListener(PointBuy3.NoticeTask noticeTask) {
        this.out_class = noticeTask;
    }
    @Override
    public void onClick(View v)
    {
        Intent intent = null;

        // contains is used rather than startsWith, so the scheme may appear anywhere in the string
        // for that branch to match.
        if (out_class.activity.linkUrl.contains("http://") || out_class.activity.linkUrl.contains("https://")) {
            intent = new Intent(out_class.activity, WebContents.class);
            intent.putExtra("goTitle", out_class.activity.noticeTitle);
            intent.putExtra("goUrl", out_class.activity.linkUrl);
        } else if (out_class.activity.linkUrl.contains("market://") || out_class.activity.linkUrl.contains("onestore://")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(out_class.activity.linkUrl));
        } else {
            // anything else is taken as the class name of an activity to open
            try {
                // An unknown class name throws here and is only logged, so nothing opens. Both
                // paths return early, skipping the start call at the end.
                Class c = Class.forName(out_class.activity.linkUrl);
                intent = new Intent(PointBuy3.context, c);
                out_class.activity.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

        out_class.activity.startActivity(intent);
    }
}
