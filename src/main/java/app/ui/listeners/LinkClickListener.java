/*
 * Opens the PointBuy notice link when clicked, choosing the target by what the link string
 * contains. Web URLs open in WebContents with the notice title, store-scheme URIs go to an
 * ACTION_VIEW intent, and anything else is loaded as an activity class name.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import me.calrivik.chat.activity.PointBuy;
import me.calrivik.chat.activity.WebContents;

public class LinkClickListener implements View.OnClickListener {
    public final PointBuy.NoticeTask target;

    public LinkClickListener(PointBuy.NoticeTask target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The checks use contains, so a scheme anywhere in the string counts. Web schemes are
        // tested before store schemes.
        if (target.pointBuy.noticeLinkUrl.contains("http://") || target.pointBuy.noticeLinkUrl.contains("https://")) {
            intent = new Intent(target.pointBuy, WebContents.class);
            intent.putExtra("goTitle", target.pointBuy.noticeTitle);
            intent.putExtra("goUrl", target.pointBuy.noticeLinkUrl);
        } else if (target.pointBuy.noticeLinkUrl.contains("market://") || target.pointBuy.noticeLinkUrl.contains("onestore://")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(target.pointBuy.noticeLinkUrl));
        } else {
            // 링크가 클래스 이름이면 해당 액티비티를 실행
            try {
                Class<?> cls = Class.forName(target.pointBuy.noticeLinkUrl);
                intent = new Intent(PointBuy.instance, cls);
                target.pointBuy.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning here keeps the shared startActivity below from running. After a failed
            // Class.forName, only the stack trace is printed and nothing opens.
            return;
        }
        target.pointBuy.startActivity(intent);
    }
}
