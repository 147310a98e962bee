package app.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import core.util.AppUtil;

public class LinkClickListener3 implements View.OnClickListener {
    public final AppConfig.LinkItem task;

    public LinkClickListener3(AppConfig.LinkItem task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (task.owner.linkUrl.contains("market://") || task.owner.linkUrl.contains("http://") || task.owner.linkUrl.contains("https://")) {
            task.owner.linkUrl += "&usno=" + AppUtil.getPref(task.owner.context, "user_sno");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(task.owner.linkUrl));
            task.owner.context.startActivity(intent);
        } else {
            try {
                Class goClass = Class.forName(task.owner.linkUrl);
                intent = new Intent(task.owner.context, goClass);
                task.owner.h0(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
