/*
 * Handles an ad banner tap using the owner's ad URL: market or web URLs open in a view intent with
 * the stored user number appended; any other value is taken as an activity class name.
 */
package app.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import common.util.AppUtil;

public class LinkClickListener implements View.OnClickListener {

	public final UserTabsFragment.AdBannerTask host;

	public void onClick(View v) {
		if (host.owner.adUrl.contains("market://") || host.owner.adUrl.contains("http://") || host.owner.adUrl.contains("https://")) {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(host.owner.adUrl + "&usno=" + AppUtil.getPref(host.owner.context, "user_sno")));
			host.owner.context.startActivity(intent);
		} else {
			try {
				// A missing class or failed launch is only logged, so the tap does nothing.
				Class<?> clickClass = Class.forName(host.owner.adUrl);
				Intent intent = new Intent(host.owner.context, clickClass);
				host.owner.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public LinkClickListener(UserTabsFragment.AdBannerTask host) {
		this.host = host;
	}
}
