/*
 * A permission consent screen. Both the save button and back call savePermitAndRequest. That
 * method stores permit "Y" in the chat_permit preferences, then on API 23+ requests the permission
 * list with code 100 and otherwise goes straight to proceedToNext. The permission callback also
 * ends in proceedToNext, which picks the next screen from the registration state and the age-auth
 * preference and finishes this one.
 */
package me.calrivik.chat.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.lock.LockAwareActivity;

import common.util.AppUtil;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

public class Permission6 extends LockAwareActivity {
	public Button saveButton;

	/**
	 * Static; set in onCreate and used by proceedToNext for the registration check and the
	 * preference lookup.
	 */
	public static Context context;
	public static final String permissions[] = {
		Manifest.permission.INTERNET,
		Manifest.permission.ACCESS_NETWORK_STATE,

		Manifest.permission.CHANGE_WIFI_STATE,
		Manifest.permission.ACCESS_WIFI_STATE,

		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission6);

		TextView txtPageTitle = (TextView) findViewById(R.id.txt_page_title);
		txtPageTitle.setText(R.string.permit_app);

		RelativeLayout layBack = (RelativeLayout) findViewById(R.id.lay_back);
		layBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		context = this;

		// 안내 문구
		TextView text2 = (TextView) findViewById(R.id.txtInfo2);
		text2.setText(Html.fromHtml(getString(R.string.permit_ment2)));

		saveButton = (Button) findViewById(R.id.btnSave);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				savePermitAndRequest();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 100 matches the code passed to requestPermissions in savePermitAndRequest.
		if (requestCode == 100) {
			for (int i = 0; i < permissions.length; i++) {
				int grantResult = grantResults[i];
			}

			// The next screen does not depend on which permissions were granted.
			proceedToNext();
		}
	}

	public final void proceedToNext() {
		// An unregistered user goes to ProfileActivity. A registered user with user_auth_age "Y"
		// goes to MainActivity, and any other value goes to CheckSMS.
		if (AppUtil.isRegistered(context)) {
			String chk_age = AppUtil.getPref(context, "user_auth_age");
			if (chk_age.equals("Y")) {
				Intent intent = new Intent(Permission6.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(Permission6.this, CheckSMS.class);
				startActivity(intent);
				finish();
			}
		} else {
			Intent intent = new Intent(Permission6.this, ProfileActivity.class);
			startActivity(intent);
			finish();
		}
	}

	public final void savePermitAndRequest() {
		final SharedPreferences pref = getSharedPreferences("chat_permit", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("permit", "Y");
		// commit writes synchronously, so the flag is stored before the permission prompt or the
		// next screen appears.
		editor.commit();

		if (Build.VERSION.SDK_INT >= 23) {
			requestPermissions(permissions, 100);
		} else {
			proceedToNext();
		}
	}

	@Override
	public void onBackPressed() {
		savePermitAndRequest();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MainActivity.skipRefresh = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.skipRefresh = true;
	}
}
