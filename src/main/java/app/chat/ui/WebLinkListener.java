package app.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import me.calrivik.chat.activity.WebContents;

public class WebLinkListener implements View.OnClickListener {
    public final AppConfig.WebItem task;

    public WebLinkListener(AppConfig.WebItem task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (task.owner.webUrl.contains("http://") || task.owner.webUrl.contains("https://")) {
            intent = new Intent(task.owner.i(), WebContents.class);
            intent.putExtra("goTitle", task.owner.webTitle);
            intent.putExtra("goUrl", task.owner.webUrl);
        } else if (task.owner.webUrl.contains("market://")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(task.owner.webUrl));
        } else {
            // Any other value is taken as a class name. A failed lookup is only logged and nothing
            // starts.
            try {
                Class goClass = Class.forName(task.owner.webUrl);
                intent = new Intent(task.owner.context, goClass);
                task.owner.h0(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        task.owner.h0(intent);
    }
}
