/*
 * Sends a customer-centre message typed by the user. The submit button requires at least two
 * characters after trimming; otherwise it shows a dialog that puts focus back on the field.
 * SubmitTask then posts the user number, uuid, mode, text, and device and app codes. The
 * background step stores the reply, success code and message in activity fields. onPostExecute
 * reads those fields, not its argument, to choose between a toast and a dialog.
 */
package me.calrivik.chat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.util.AppUtil;

import app.ui.listeners.CustomerCenterFinishListener;
import app.ui.listeners.CustomerCenterNoOpListener;
import app.lock.LockAwareActivity;
import app.chat.LoadingDialog;

import java.util.HashMap;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer centre form: the text is sent to the server with the "mode" extra ("S" from the More
 * tab's report entry). Success closes the screen; failure shows the server's message.
 */
public class CustomerCenter extends LockAwareActivity {
    public String mode;
    public EditText contentsText;
    public Button submitButton;
    public LoadingDialog loadingDialog;
    /**
     * Written on the background thread and read in onPostExecute; null means the request produced
     * no JSON.
     */
    public JSONObject response;

    /**
     * Defaults to 0, so a reply without "success" is treated as failure.
     */
    public int successCode;
    public String message;

    /**
     * Static and set in onCreate; used for the dialogs, the loading dialog and preference reads.
     */
    public static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customer_center);
        TextView pageTitle = (TextView) findViewById(R.id.txt_page_title);
        pageTitle.setText(R.string.title_customer);

        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.lay_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        context = CustomerCenter.this;
        mode = getIntent().getStringExtra("mode");
        contentsText = (EditText) findViewById(R.id.txt_contents);

        submitButton = (Button) findViewById(R.id.bt_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimming comes first: "  a " becomes "a", length 1, and is rejected, while "ok"
                // passes.
                if (contentsText.getText().toString().trim().length() < 2) {
                    new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(R.string.customer_input)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Focus is returned only after the user confirms the dialog.
                                    contentsText.requestFocus();
                                }
                            }).show();
                } else {
                    new SubmitTask().execute();
                }
            }
        });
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

    public class SubmitTask extends AsyncTask<String, Void, String> {
        public final CustomerCenter customerCenter = CustomerCenter.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog = LoadingDialog.showLoading(context, true);
        }

        @Override
        public String doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user_sno", AppUtil.getPreference(context, "user_sno"));
            map.put("user_uuid", AppUtil.getPreference(context, "user_uuid"));
            // A missing extra is sent as an empty string, so the "mode" key is always present.
            map.put("mode", mode == null ? "" : mode);
            // The text is read again and trimmed here on the background thread, so any edit made
            // after tapping submit is what gets sent.
            map.put("content", contentsText.getText().toString().trim());
            map.put("user_device", "A");
            map.put("user_app", "HT1");

            response = AppUtil.postRequest("https://app.messenger.example/chat/customer_write.php", map);
            if (response != null) {
                try {
                    successCode = response.getInt("success");
                    message = response.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The return value is unused; the results travel through the activity fields.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (loadingDialog != null) loadingDialog.dismiss();

            // A null response gives only a toast, leaving the typed text in place for another try.
            if (response == null) {
                AppUtil.showToast(CustomerCenter.this, getString(R.string.internet_nogood));
            } else if (successCode == 1) {
                new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.infor)
                        .setMessage(Html.fromHtml(message))
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, new CustomerCenterFinishListener(this)).show();
            } else {
                new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.fail)
                        .setMessage(message)
                        .setPositiveButton(R.string.confirm, new CustomerCenterNoOpListener(this)).show();
            }
        }
    }
}
