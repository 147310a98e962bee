/*
 * Opens the owner's notice link on tap, picking the target by scheme: web links go to the in-app
 * web screen with the notice title, market links to a system view intent, and other values are
 * loaded as an activity class name.
 */
package app.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import me.calrivik.chat.activity.WebContents;

public class NoticeClickListener implements View.OnClickListener {

	public final UserTabsFragment.NoticeTask host;

	public void onClick(View v) {
		Intent intent;
		if (host.owner.noticeLinkUrl.contains("http://") || host.owner.noticeLinkUrl.contains("https://")) {
			intent = new Intent(host.owner.getActivity(), WebContents.class);
			intent.putExtra("goTitle", host.owner.noticeTitle);
			intent.putExtra("goUrl", host.owner.noticeLinkUrl);
		} else if (host.owner.noticeLinkUrl.contains("market://")) {
			intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(host.owner.noticeLinkUrl));
		} else {
			// This branch launches and returns itself; a lookup failure is only logged, so nothing
			// opens.
			try {
				Class<?> clickClass = Class.forName(host.owner.noticeLinkUrl);
				intent = new Intent(host.owner.context, clickClass);
				host.owner.startActivity(intent);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		host.owner.startActivity(intent);
	}

	public NoticeClickListener(UserTabsFragment.NoticeTask host) {
		this.host = host;
	}
}
