/*
 * Android screen for reporting another user. It reads the reported user's name and number from the
 * launching intent and shows the nickname. On submit it checks the trimmed report text, asks for
 * confirmation, then starts SubmitReportTask. The task shows a loading dialog and posts the form
 * on a background thread. It stores the reply's success code and message in activity fields, then
 * shows a failure or success dialog on the UI thread. While this screen is resumed,
 * MainActivity.skipRefresh stays true.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.util.AppUtil;

import app.ui.listeners.PoliceReportDialogListener;
import app.ui.listeners.PoliceReportFinishListener;
import app.lock.LockAwareActivity;
import app.chat.LoadingDialog;

import java.util.HashMap;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public fields are shared with the inner task: response, successCode and message are written
 * in doInBackground and read in onPostExecute, and AsyncTask runs those two in that order.
 */
public class PoliceReport extends LockAwareActivity {
    public String userSno2, userName;
    public EditText nameText, contentsText;
    public Button submitButton;
    public LoadingDialog loadingDialog;
    public JSONObject response;

    public int successCode;
    public String message;

    /**
     * Static, and set in onCreate to the current instance, so a second instance of this screen
     * overwrites it; every dialog and the task build against it.
     */
    public static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.police_report);
        TextView pageTitle = (TextView) findViewById(R.id.txt_page_title);
        pageTitle.setText(R.string.title_singo);

        /* 이전버튼 */
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.lay_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Set before any click listener can fire, because they all pass context to
        // AlertDialog.Builder.
        context = PoliceReport.this;

        Intent intent = getIntent() ;
        // If an extra is missing the field is null, and string concatenation then shows the
        // nickname line as ending in "null".
        userName = intent.getStringExtra("user_name");
        userSno2 = intent.getStringExtra("user_sno2");
        contentsText = (EditText) findViewById(R.id.txt_contents);

        /*닉네임*/
        nameText = (EditText) findViewById(R.id.txtName);
        String nameString = getString(R.string.nick_name) + " : " + userName;
        nameText.setText(nameString);

        /*보내기*/
        submitButton = (Button) findViewById(R.id.bt_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both branches assign alert, so the show call below always has a builder.
                AlertDialog.Builder alert = null;

                // The trimmed text is counted, as it is posted, so "  a" is refused.
                if (contentsText.getText().toString().trim().length() < 2) {
                    alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(R.string.singo2)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    contentsText.requestFocus();
                                }
                            });
                } else {
                    alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    alert.setTitle(R.string.confirm);
                    alert.setMessage("해당 사용자를 신고 하시겠습니까?");
                    alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The no_block extra is read from the intent again at click time and
                            // becomes the task's single parameter.
                            new SubmitReportTask().execute(getIntent().getStringExtra("no_block"));
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond closing the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
                alert.show();
            }
        });
        CheckBox togNever = (CheckBox) findViewById(R.id.togNever);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset here and set in onResume, so the flag is true only while this screen is in front.
        MainActivity.skipRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.skipRefresh = true;
    }

    public class SubmitReportTask extends AsyncTask<String, Void, String> {
        public final PoliceReport activity = PoliceReport.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Stored in the activity field so onPostExecute can dismiss it.
            loadingDialog = LoadingDialog.showLoading(context, true);
        }

        @Override
        public String doInBackground(String... params) {
            String targetURL = "https://app.messenger.example/chat/police_report.php";

            HashMap<String, String> map = new HashMap<String, String>();
            // The sender's own values come from stored preferences, while user_sno2 and user_name
            // come from the intent read in onCreate.
            map.put("user_sno", AppUtil.getPreference(context, "user_sno"));
            map.put("user_uuid", AppUtil.getPreference(context, "user_uuid"));
            map.put("user_sno2", userSno2);
            map.put("user_name", userName);
            map.put("no_block", params[0]);
            // Reads params[0], so execute must get at least one argument; the only caller passes
            // the "no_block" extra, which is posted as no_block.
            map.put("content", contentsText.getText().toString().trim());
            map.put("user_device", "A");
            map.put("user_app", "HT1");

            // Blocking network call, allowed here because doInBackground runs off the UI thread; a
            // null reply is shown later as a connection problem.
            response = AppUtil.postRequest(targetURL, map);
            if (response != null) {
                // If parsing throws, the fields keep earlier values: on a first run successCode is
                // 0 and message null, so a malformed reply leads to the failure dialog.
                try {
                    successCode = response.getInt("success");
                    message = response.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The return value is unused; onPostExecute reads the activity fields instead.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if(loadingDialog != null) loadingDialog.dismiss();

            if (response == null) {
                AppUtil.showToast(PoliceReport.this, getString(R.string.internet_nogood));
            } else {
                AlertDialog.Builder alert = null;

                // Only 0 means failure; any other code, such as 1, takes the success branch.
                if (successCode == 0) {
                    alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.fail)
                            .setMessage(message)
                            .setPositiveButton(R.string.confirm, new PoliceReportDialogListener(this));

                } else {
                    // The success dialog renders the message as HTML and cannot be cancelled, so
                    // the user must press confirm and reach the finish listener.
                    alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(Html.fromHtml(message))
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm, new PoliceReportFinishListener(this));
                }

                // A user who left with back while the report ran gets no dialog on the closed
                // screen.
                if (!isFinishing()) alert.show();
            }
        }
    }
}
