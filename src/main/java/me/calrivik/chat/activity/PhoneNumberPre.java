/*
 * Shows a screen about registering a phone number and lets the user either open the registration
 * screen or delete the stored number on the server. onCreate reads the "user_auth" preference to
 * choose which layouts to show. A non-empty value shows the number with a delete option, while an
 * empty one offers registration only when the "mode" extra is 0. Deleting asks for confirmation,
 * then runs SmsCancelTask, which posts the request off the UI thread and clears "user_auth"
 * locally when the server reports success code 1.
 */
package me.calrivik.chat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.text.TextUtil;
import common.util.AppUtil;

import app.chat.LoadingDialog;
import app.lock.LockAwareActivity;
import app.ui.listeners.PhoneNumberPreDialogListener;
import app.ui.listeners.PhoneNumberPreFinishListener;

import java.util.HashMap;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberPre extends LockAwareActivity {

	/**
	 * Static reference to the most recently created instance, set in onCreate; the task and its
	 * dialogs use it as their context.
	 */
	public static Context activeContext;

	public LoadingDialog progressDialog;

	public Button saveButton;
	public Button cancelButton;

	// Text
	public TextView phoneText;

	// Layout
	public LinearLayout okLayout;
	public LinearLayout noLayout;
	public LinearLayout saveLayout;
	public LinearLayout cancelLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.phone_number_pre);

		TextView title = (TextView) findViewById(R.id.txt_page_title);
		title.setText("휴대폰 번호 등록 안내");

		RelativeLayout laybk = (RelativeLayout) findViewById(R.id.lay_back);
		laybk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Intent i = getIntent();
		// An absent extra yields 0, which is the mode that offers the save option when no number
		// is stored.
		int mode = i.getIntExtra("mode", 0);

		activeContext = this;

		TextView info = (TextView) findViewById(R.id.txtInfo);
		info.setText(Html.fromHtml("대화중에 상대에게 기프티콘(문화상품권)을 선물할 수 있습니다.<br>기프티콘은 휴대폰 문자로 발송되므로 선물을 받기 위해서는 휴대폰 번호가 등록 되어 있어야 합니다.<br><br>지금 휴대폰 번호를 등록해 두세요!<br>폰번호가 등록되어 있지 않으면 선물을 받을수가 없습니다."));

		LinearLayout excuteLayout = (LinearLayout) findViewById(R.id.layMain);
		okLayout = (LinearLayout) findViewById(R.id.layOk);
		noLayout = (LinearLayout) findViewById(R.id.layNO);
		saveLayout = (LinearLayout) findViewById(R.id.laySave);
		cancelLayout = (LinearLayout) findViewById(R.id.layCancel);

		phoneText = (TextView) findViewById(R.id.txtPhone);

		// The stored "user_auth" value is treated as the registered number, and an empty string
		// means none is registered.
		String phoneNumber = AppUtil.getPreference(activeContext, "user_auth");
		if (!phoneNumber.equals("")) {
			okLayout.setVisibility(View.VISIBLE);
			cancelLayout.setVisibility(View.VISIBLE);
			phoneText.setText(AppUtil.getPreference(activeContext, "user_auth"));
		} else {
			noLayout.setVisibility(View.VISIBLE);
			// For example, mode 1 with no stored number shows only the not-registered layout and
			// no save button.
			if (mode == 0) {
				saveLayout.setVisibility(View.VISIBLE);
			}
		}

		saveButton = (Button) findViewById(R.id.btnSave);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent nextPage = new Intent(PhoneNumberPre.this, PhoneNumber.class);
				startActivity(nextPage);
				// Finishing here removes this screen from the back stack, so the registration
				// screen does not return to it.
				finish();

				// Called after startActivity and finish so the custom slide animations replace the
				// default transition.
				overridePendingTransition(R.anim.slide_100to0, R.anim.slide_0to_100);
			}
		});

		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder bld = new AlertDialog.Builder(activeContext, AlertDialog.THEME_HOLO_LIGHT);
				bld.setTitle("번호삭제 확인");
				bld.setMessage("삭제 하시면 입력하신 휴대폰 번호는 폐기되며 필요시 재등록 가능하지만 기프티콘 선물은 받으실 수 없습니다.\n전화번호를 삭제 하시겠습니까?");
				bld.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						// The delete request is sent only on the positive button; the negative
						// button just closes the dialog.
						new SmsCancelTask().execute();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
				bld.create().show();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// skipRefresh is true only while this screen is in the foreground and goes back to false
		// when it pauses.
		MainActivity.skipRefresh = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.skipRefresh = true;
	}

	/* background job */
	public class SmsCancelTask extends AsyncTask<String, Void, JSONObject> {
		public final PhoneNumberPre activity = PhoneNumberPre.this;

		/**
		 * Stays 0 when the response cannot be parsed, so onPostExecute treats that case as a
		 * failure.
		 */
		public int resultCode;
		public String resultMessage;

		@Override
		public JSONObject doInBackground(String... params) {

			String consumer_authorization_url = "https://app.example/chat/sms_cancel.php";
			HashMap<String, String> postDataParams = new HashMap<>();

			postDataParams.put("user_sno", AppUtil.getPreference(activeContext, "user_sno"));
			TextUtil.putDeviceParams(activeContext, "user_uuid", postDataParams, "user_uuid", "user_device", "A");
			postDataParams.put("user_app", "HT1");

			// A null result is passed through unchanged, and onPostExecute reports it as a
			// connection problem.
			JSONObject result = AppUtil.postRequest(consumer_authorization_url, postDataParams);

			if (result != null) {
				try {
					resultCode = result.getInt("success");
					resultMessage = result.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground starts; onPostExecute dismisses this
			// dialog.
			progressDialog = LoadingDialog.show(PhoneNumberPre.this,true);
		}

		@Override
		public void onPostExecute(JSONObject result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (result == null) {
				AppUtil.showMessage(PhoneNumberPre.this, getString(R.string.internet_nogood));
			} else {
				// Success clears the local number and shows a non-cancelable dialog with the
				// finish listener. Any other code keeps the number and shows a cancelable dialog
				// with the server's message.
				if (resultCode == 1) {
					AppUtil.setPreference(activeContext, "user_auth", "");
					new AlertDialog.Builder(activeContext,AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(resultMessage).setCancelable(false).setPositiveButton(R.string.confirm, new PhoneNumberPreFinishListener(this)).show();
				} else {
					new AlertDialog.Builder(activeContext,AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(resultMessage).setPositiveButton(R.string.confirm, new PhoneNumberPreDialogListener(this)).show();
				}
			}
		}
	}

}
