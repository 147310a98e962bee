package app.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import common.util.AppUtil;

public class MoreAdClickListener implements View.OnClickListener {
    public final MoreFragment.AdLoadTask task;

    public MoreAdClickListener(MoreFragment.AdLoadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Same rule as VideoAdClickListener. A link containing a scheme opens through the system
        // with "&usno=" added. Otherwise adUrl is a class name, and one that fails to load is only
        // logged.
        if (task.owner.adUrl.contains("market://") || task.owner.adUrl.contains("http://") || task.owner.adUrl.contains("https://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(task.owner.adUrl + "&usno=" + AppUtil.getPref(MoreFragment.appContext, "user_sno")));
            MoreFragment.appContext.startActivity(intent);
        } else {
            try {
                Class goClass = Class.forName(task.owner.adUrl);
                intent = new Intent(MoreFragment.appContext, goClass);
                task.owner.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
