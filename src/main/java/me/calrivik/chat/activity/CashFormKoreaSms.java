/*
 * Runs a two-step SMS check for the cash-out request whose id arrives as the "cash_sno" extra. The
 * call button starts SmsCallTask. The auth button starts SmsAuthTask, but only once the code field
 * is non-empty. Both tasks post through post(), which adds the request id, user number, device
 * fields and app code to their maps. Each task shows the shared loadingDialog before its request
 * and dismisses it afterwards. It then picks a network toast for no response, or a dialog built
 * from the server's success flag and message.
 */
package me.calrivik.chat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.LoadingDialog;
import app.lock.LockAwareActivity;
import app.ui.listeners.CashFormKoreaSmsEmptyListener;
import app.ui.listeners.CashFormKoreaSmsReviewListener;
import app.ui.listeners.CashFormSmsNoOpListener;
import app.ui.listeners.CashSmsShowListener;

import common.text.TextUtil;
import common.util.AppUtil;

import java.util.HashMap;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms the cash-out request "cash_sno" by SMS: SmsCallTask asks the server to text a
 * code, SmsAuthTask sends the typed code back. A confirmed request ends with the
 * review dialog, whose every choice closes the screen.
 */
public class CashFormKoreaSms extends LockAwareActivity {
	/**
	 * Static and set in onCreate, so it holds the most recent instance; post() reads preferences
	 * through it, so post() must not run before onCreate.
	 */
	public static Context context;

	public String cashSno;
	public Button callButton, authButton;
	public View authLayout, authLabel;
	public EditText inputEdit;
	/**
	 * Each task assigns this in onPreExecute and dismisses whatever it holds in onPostExecute.
	 */
	public LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_form_korea_sms);
		context = this;

		TextView title = (TextView) findViewById(R.id.txt_page_title);
		title.setText(R.string.title_cash_sms);
		RelativeLayout layBack = (RelativeLayout) findViewById(R.id.lay_back);
		layBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		cashSno = getIntent().getStringExtra("cash_sno");

		authLayout = findViewById(R.id.layAuth);
		authLabel = findViewById(R.id.txtAuth);
		inputEdit = (EditText) findViewById(R.id.edtAuth);

		callButton = (Button) findViewById(R.id.btnCall);
		callButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new SmsCallTask().execute();
			}
		});

		authButton = (Button) findViewById(R.id.btnAuth);
		authButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only an empty field is stopped here; any other text goes to the server, which
				// decides whether the code matches.
				if (TextUtil.textLength(inputEdit) == 0) {
					AppUtil.showToast(CashFormKoreaSms.this, getString(R.string.cash_sms_input));
					inputEdit.requestFocus();
				} else {
					new SmsAuthTask().execute();
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// skipRefresh is true only while this screen is in the foreground; clearing it here keeps
		// it from staying set after the user leaves.
		MainActivity.skipRefresh = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.skipRefresh = true;
	}

	// Posts the common fields plus cash_sno (and any extra pair) and reads success and message.
	public JSONObject post(String url, HashMap<String, String> map) {
		// The caller's map is changed in place, and these puts overwrite same-named keys, so a
		// caller-supplied cash_sno or user_sno is replaced. Runs on the background thread, called
		// from doInBackground.
		map.put("cash_sno", cashSno);
		map.put("user_sno", AppUtil.getPref(context, "user_sno"));
		TextUtil.putDeviceInfo(context, "user_uuid", map, "user_uuid", "user_device", "A");
		map.put("user_app", "HT1");
		return AppUtil.postJson(url, map);
	}

	// Asks the server to send the confirmation code for cashSno
	public class SmsCallTask extends AsyncTask<String, Integer, JSONObject> {
		public final CashFormKoreaSms outer = CashFormKoreaSms.this;
		public int result;
		public String message;

		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog = LoadingDialog.show(CashFormKoreaSms.this, true);
		}

		@Override
		public JSONObject doInBackground(String... params) {
			// An empty map means this request carries only the common fields from post().
			JSONObject response = post("https://app.service.example/chat/cash_sms_call.php", new HashMap<String, String>());
			if (response != null) {
				try {
					// getInt runs before getString, so a missing "success" throws before message
					// is read and leaves result at its default 0, which sends onPostExecute to the
					// non-1 branch.
					result = response.getInt("success");
					message = response.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response;
		}

		public void onPostExecute(JSONObject response) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// A null response shows only a toast, so the user can press the call button again.
			if (response == null) {
				AppUtil.showToast(CashFormKoreaSms.this, getString(R.string.internet_nogood));
			} else if (result == 1) {
				// Not cancelable, so the dialog is left only through its confirm button and
				// listener; the failure dialog below can also be cancelled.
				new AlertDialog.Builder(CashFormKoreaSms.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(message).setCancelable(false).setPositiveButton(R.string.confirm, new CashSmsShowListener(this)).show();
			} else {
				new AlertDialog.Builder(CashFormKoreaSms.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(message).setPositiveButton(R.string.confirm, new CashFormSmsNoOpListener(this)).show();
			}
		}
	}

	// Sends the typed code; the server then confirms the cash-out request
	public class SmsAuthTask extends AsyncTask<String, Integer, JSONObject> {
		public final CashFormKoreaSms koreaSms = CashFormKoreaSms.this;
		public int result;
		public String message;

		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog = LoadingDialog.show(CashFormKoreaSms.this, true);
		}

		@Override
		public JSONObject doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The typed code is read on the background thread and sent under "sms_auth" beside the
			// common fields.
			TextUtil.putText(inputEdit, map, "sms_auth");
			JSONObject response = post("https://app.service.example/chat/cash_sms_auth.php", map);
			if (response != null) {
				try {
					result = response.getInt("success");
					message = response.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response;
		}

		public void onPostExecute(JSONObject response) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (response == null) {
				AppUtil.showToast(CashFormKoreaSms.this, getString(R.string.internet_nogood));
			} else if (result == 1) {
				// Success again uses a non-cancelable dialog; failure uses a cancelable one with
				// its own listener.
				new AlertDialog.Builder(CashFormKoreaSms.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.str_complete).setMessage(message).setCancelable(false).setPositiveButton(R.string.confirm, new CashFormKoreaSmsReviewListener(this)).show();
			} else {
				new AlertDialog.Builder(CashFormKoreaSms.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.fail).setMessage(message).setPositiveButton(R.string.confirm, new CashFormKoreaSmsEmptyListener(this)).show();
			}
		}
	}
}
