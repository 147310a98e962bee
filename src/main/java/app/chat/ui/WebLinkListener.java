package app.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import me.calrivik.chat.activity.WebContents;

public class WebLinkListener implements View.OnClickListener {
    public final VideoFragment.NoticeTask task;

    public WebLinkListener(VideoFragment.NoticeTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (task.owner.noticeLinkUrl.contains("http://") || task.owner.noticeLinkUrl.contains("https://")) {
            intent = new Intent(task.owner.getActivity(), WebContents.class);
            intent.putExtra("goTitle", task.owner.noticeTitle);
            intent.putExtra("goUrl", task.owner.noticeLinkUrl);
        } else if (task.owner.noticeLinkUrl.contains("market://")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(task.owner.noticeLinkUrl));
        } else {
            // A class that loads is started right away, hence the return before the shared
            // startActivity. A name that fails to load is only logged, and nothing opens.
            try {
                Class goClass = Class.forName(task.owner.noticeLinkUrl);
                intent = new Intent(task.owner.context, goClass);
                task.owner.startActivity(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        task.owner.startActivity(intent);
    }
}
