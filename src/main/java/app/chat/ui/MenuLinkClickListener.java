/*
 * Opens the notice link of the fragment that owns a NoticeLoadTask when a view is clicked. The
 * link's text picks the target: the in-app WebContents screen, a system view intent, or an
 * activity whose class name is the link itself.
 */
package app.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import me.calrivik.chat.activity.WebContents;

public class MenuLinkClickListener implements View.OnClickListener
{
    public final TalkFragment.NoticeLoadTask item;

    public void onClick(View v) {
        Intent mIntent;
        if (item.owner.noticeLinkUrl.contains("http://") || item.owner.noticeLinkUrl.contains("https://")) {
            mIntent = new Intent(item.owner.getActivity(), WebContents.class);
            mIntent.putExtra("goTitle", item.owner.noticeTitle);
            mIntent.putExtra("goUrl", item.owner.noticeLinkUrl);
        } else if (item.owner.noticeLinkUrl.contains("market://")) {
            mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse(item.owner.noticeLinkUrl));
        } else {
            // any other link is treated as an activity class name
            try {
                // If no class has this name, the exception is printed and nothing opens.
                Class<?> cls = Class.forName(item.owner.noticeLinkUrl);
                Intent mIntent2 = new Intent(item.owner.context, cls);
                item.owner.startActivity(mIntent2);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        // Reached only from the web and market branches; the class-name branch starts its own
        // activity and returns.
        item.owner.startActivity(mIntent);
        return;
    }

    public MenuLinkClickListener(TalkFragment.NoticeLoadTask item) {
        super();
        this.item = item;
    }
}
