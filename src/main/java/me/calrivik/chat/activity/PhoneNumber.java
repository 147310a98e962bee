/*
 * Verifies a phone number in two steps. The call button checks that a number is entered and
 * consent is ticked, then SendCallTask posts the number with user and device data. On success it
 * shows a non-cancelable dialog, starts a 180-second countdown that timerTick runs on handler, and
 * sets callRequested. The auth button sends the code and number through SendAuthTask, whose result
 * dialog hands off to a save or an empty listener. Both tasks share response, result, message,
 * phone and loadingDialog: they fill these in the background and read them in onPostExecute.
 * updateButtonStates enables the buttons from the input lengths and callRequested.
 */
package me.calrivik.chat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.LoadingDialog;
import app.lock.LockAwareActivity;
import app.ui.listeners.PhoneAuthSaveListener;
import app.ui.listeners.PhoneEmptyListener;
import app.ui.listeners.PhoneNumberDialogListener;
import app.ui.listeners.PhoneAuthShowListener;

import common.text.TextUtil;
import common.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumber extends LockAwareActivity {
	public Button callButton, authButton;
	public CheckBox neverCheckBox;
	public EditText phoneInput, authInput;
	public LinearLayout authLayout, saveLayout;
	public LoadingDialog loadingDialog;
	public JSONObject response;
	/**
	 * Filled from the server reply in the background and shown in onPostExecute.
	 */
	public String message, phone;
	public int result;
	public static Context context;
	
	/**
	 * Seconds left in the countdown, reset to 180 on each successful send.
	 */
	public int remainingSeconds;
	/**
	 * Set once a code has been sent and never cleared here, so the auth button can still be
	 * enabled after the countdown expires.
	 */
	public Boolean callRequested = false;
	public Handler handler = new Handler();
	
	// 휴대폰 인증 요청 및 입력 유효시간 : 3분
	public final Runnable timerTick = new Runnable() {
		public void run() {
			// Each run decrements before formatting. Starting from 180, the first run shows 2분
			// 59초, and after 180 runs, about three minutes later, the else branch shows the resend
			// label.
			if (remainingSeconds > 0) {
				remainingSeconds--;
				// Seconds become milliseconds since the epoch; 179 becomes 179000 ms, which
				// formats in UTC as minute 2, second 59.
				Date date = new Date(remainingSeconds * 1000);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("m분 ss초");
				// The count is a duration, not a time of day, so no zone offset may shift it.
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				String timeLeave = simpleDateFormat.format(date);
				callButton.setText("입력 유효시간 : " +timeLeave);
			} else {
				callButton.setText("인증번호 재발송");
				// Removing pending runs and returning ends the chain, since only the postDelayed
				// below keeps it going.
				handler.removeCallbacks(timerTick);
				return;
			}
			// Reschedules itself once a second while time remains.
			handler.postDelayed(this, 1000);
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_number);

		TextView txtPageTitle = (TextView) findViewById(R.id.txt_page_title);
		txtPageTitle.setText("휴대폰 번호 등록");

		RelativeLayout layBack = (RelativeLayout) findViewById(R.id.lay_back);
		layBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		context = this;

		neverCheckBox = (CheckBox) findViewById(R.id.tog_never);

		phoneInput = (EditText) findViewById(R.id.edtCall);
		authInput = (EditText) findViewById(R.id.edtAuth);

		callButton = (Button) findViewById(R.id.btnCall);
		authButton = (Button) findViewById(R.id.btnAuth);

		authLayout = (LinearLayout) findViewById(R.id.layAuth);
		saveLayout = (LinearLayout) findViewById(R.id.laySave);

		callButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty input gets a prompt; otherwise the consent box must be checked before the
				// request is sent.
				if (TextUtil.textLength(phoneInput) == 0) {
					new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage("휴대폰 번호를 입력해 주세요.").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							phoneInput.requestFocus();
						}
					}).show();
				} else if (neverCheckBox.isChecked()) {
					new SendCallTask().execute();
				} else {
					new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage("개인정보 활용 동의를 해주셔야 진행 가능합니다.").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							neverCheckBox.requestFocus();
						}
					}).show();
				}
			}
		});

		authButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TextUtil.textLength(authInput) == 0) {
					new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage("인증번호를 입력해 주세요.").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							authInput.requestFocus();
						}
					}).show();
				} else {
					new SendAuthTask().execute();
				}
			}
		});

		TextWatcher inputTextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Both inputs share this watcher, so any edit checks both buttons again.
				updateButtonStates();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};

		authInput.addTextChangedListener(inputTextWatcher);
		phoneInput.addTextChangedListener(inputTextWatcher);

		// Sets the starting state from whatever the fields hold.
		updateButtonStates();
	}

	@Override
	public void onDestroy() {
		// Stopping the countdown before teardown keeps timerTick from updating callButton after
		// the activity is destroyed.
		handler.removeCallbacks(timerTick);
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

	public final void updateButtonStates() {
		// Needs at least 10 characters: a length of 10 enables the button and 9 does not.
		if (TextUtil.textLength(phoneInput) > 9) {
			callButton.setEnabled(true);
		} else {
			callButton.setEnabled(false);
		}
		// Needs at least 4 characters and a sent code. This runs only on text changes and in
		// onCreate, so a code typed before the send succeeds enables the button at the next edit.
		// The keyboard is hidden each time the button is enabled.
		if (TextUtil.textLength(authInput) > 3 && callRequested) {
			authButton.setEnabled(true);
		    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(authInput.getWindowToken(), 0);
		} else {
			authButton.setEnabled(false);
		}
	}

	public class SendCallTask extends AsyncTask<String, Integer, String> {
		/**
		 * The dialog listeners receive the task itself and can reach the activity through this
		 * field.
		 */
		public final PhoneNumber activity = PhoneNumber.this;

		@Override
		public String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<>();
			TextUtil.putText(phoneInput, map, "auth_phone");
			map.put("user_sno", AppUtil.getPref(context, "user_sno"));
			TextUtil.putDeviceInfo(context, "user_uuid", map, "user_uuid", "user_device", "A");
			map.put("user_app", "HT1");

			response = AppUtil.postJson("https://app.service.example/chat/sms_call.php", map);
			// On a null reply, result and message keep their old values; onPostExecute checks
			// response first, so those values are not shown.
			if (response == null) {
				return null;
			} else {
				// An unreadable reply counts as a failure and shows no earlier message.
				result = 0;
				message = "";
				try {
					result = response.getInt("success");
					message = response.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		public void onPostExecute(String result) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (response == null) {
				AppUtil.showToast(PhoneNumber.this, getString(R.string.internet_nogood));
			} else {
				// The field is named in full because the parameter result shadows it.
				if (PhoneNumber.this.result == 1) {
					// The dialog is not cancelable, so PhoneAuthShowListener always runs before
					// the user continues.
					new AlertDialog.Builder(PhoneNumber.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(message).setCancelable(false).setPositiveButton(R.string.confirm, new PhoneAuthShowListener(this)).show();
					remainingSeconds = 180;
					// Clearing queued ticks before posting keeps a repeated send from running two
					// countdown chains, which would count down twice per second.
					handler.removeCallbacks(timerTick);
					handler.post(timerTick);
					callRequested = true;
				} else {
					new AlertDialog.Builder(PhoneNumber.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(message).setPositiveButton(R.string.confirm, new PhoneNumberDialogListener(this)).show();
				}
			}
		}

		public void onPreExecute() {
			super.onPreExecute();
			// Shown before the background work starts; each onPostExecute dismisses it.
			loadingDialog = LoadingDialog.show(PhoneNumber.this, true);
		}

	}

	public class SendAuthTask extends AsyncTask<String, Integer, String> {
		public final PhoneNumber activity = PhoneNumber.this;

		@Override
		public String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<>();
			TextUtil.putText(authInput, map, "sms_auth");
			TextUtil.putText(phoneInput, map, "auth_phone");
			map.put("user_sno", AppUtil.getPref(context, "user_sno"));
			TextUtil.putDeviceInfo(context, "user_uuid", map, "user_uuid", "user_device", "A");
			map.put("user_app", "HT1");

			response = AppUtil.postJson("https://app.service.example/chat/sms_auth.php", map);
			if (response == null) {
				return null;
			} else {
				// An unreadable reply counts as a failure and shows no earlier message.
				result = 0;
				message = "";
				try {
					result = response.getInt("success");
					message = response.getString("message");
					// phone is read last; if it is missing, result and message keep the values
					// already read.
					phone = response.getString("phone");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		public void onPostExecute(String result) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (response == null) {
				AppUtil.showToast(PhoneNumber.this, getString(R.string.internet_nogood));
			} else {
				if (PhoneNumber.this.result == 1) {
					// The dialog is not cancelable, so it closes only through
					// PhoneAuthSaveListener.
					new AlertDialog.Builder(PhoneNumber.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("인증 완료").setMessage(message).setCancelable(false).setPositiveButton(R.string.confirm, new PhoneAuthSaveListener(this)).show();
				} else {
					// A failed code shows a cancelable dialog whose confirm button runs
					// PhoneEmptyListener.
					new AlertDialog.Builder(PhoneNumber.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("인증 실패").setMessage(message).setPositiveButton(R.string.confirm, new PhoneEmptyListener(this)).show();
				}
			}
		}

		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog = LoadingDialog.show(PhoneNumber.this, true);
		}

	}
}
