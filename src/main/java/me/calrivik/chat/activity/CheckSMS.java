/*
 * Verifies a phone number by text message in two rounds. The user enters a number and CallTask
 * asks the server to send a code; on success the code field is revealed, codeSent is set and
 * timerTask counts a 120-second window down on the handler. A code longer than three characters
 * enables the auth button, and AuthTask posts it with the number; on success the user_auth_age
 * preference becomes "Y" and CheckSMSFinishListener handles the confirm. While the screen is
 * resumed, smsReceiver can fill the code field from a local broadcast. Both tasks write response,
 * result and message in the background for their onPostExecute to read, and resetState returns the
 * screen to number entry.
 */
package me.calrivik.chat.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import common.util.AppUtil;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.lock.LockAwareActivity;
import app.ui.listeners.CheckSMSFinishListener;
import app.chat.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSMS extends LockAwareActivity {
    public static Context appContext;

    public LoadingDialog progressDialog;

    public EditText phoneEdit, authEdit;
    public Button callButton, authButton;
    public LinearLayout authLayout;
    public TextView timeText;

    /**
     * Seconds left in the code window, set to 120 by resetState and by a successful CallTask, and
     * decremented once per tick of timerTask.
     */
    public int remainingSeconds;

    public int result;
    public String message;
    public JSONObject response;

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper and
     * timerTask can touch views directly.
     */
    public Handler handler = new Handler();
    /**
     * True only between a successful code request and the next resetState; watcher2 needs it to
     * enable the auth button.
     */
    public Boolean codeSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_sms);

        TextView txtPageTitle = (TextView)findViewById(R.id.txt_page_title);
        txtPageTitle.setText("휴대폰 번호 인증");
        RelativeLayout layBack = (RelativeLayout)findViewById(R.id.lay_back);
        layBack.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View arg0)
                            {
                                onBackPressed();
                            }
                        }
                );

        appContext = this;

        TextView alertText = (TextView) findViewById(R.id.txtAlert);
        alertText.setText("회원 여러분의 안심 채팅을 위하여 휴대폰 문자인증을 시행합니다.(광고 및 불법 사용자 차단 목적) \n번호는 인증에만 사용되며, 다른 사용자에게는 노출되지 않습니다.\n국내 휴대폰 번호만 인증 가능합니다.");

        // The underlined link calls resetState, which stops the countdown, hides the code area and
        // unlocks the number field.
        final TextView retryText = (TextView) findViewById(R.id.txtRetry);
        retryText.setText(Html.fromHtml("<u>번호변경</u>"));
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetState();
            }
        });


        // Opens ChatActivity with an INFO bundle of fixed gcm_* values and empty strings;
        // CLEAR_TOP brings back an existing ChatActivity instead of stacking another.
        Button qnaButton = (Button) findViewById(R.id.btnQna);
        qnaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("gcm_fuser_sno", "88");
                args.putString("gcm_fuser_name", "고객센터");
                args.putString("gcm_fuser_age", "");
                args.putString("gcm_fuser_sex", "");
                args.putString("gcm_fuser_mind", "");
                args.putString("gcm_fuser_asset", "");
                args.putString("gcm_fuser_distance", "");
                args.putString("gcm_bang_sno", "");

                Intent qnaIntent = new Intent(appContext, ChatActivity.class);
                qnaIntent.putExtra("INFO", args);
                qnaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(qnaIntent);
            }
        });

        timeText = (TextView) findViewById(R.id.txtTime);
        phoneEdit = (EditText) findViewById(R.id.edtCall);
        authEdit = (EditText) findViewById(R.id.edtAuth);
        callButton = (Button) findViewById(R.id.btnCall);
        authButton = (Button) findViewById(R.id.btnAuth);
        authLayout = (LinearLayout) findViewById(R.id.layAuth);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty trimmed number is rejected here; no length or format check runs
                // before the request.
                if (phoneEdit.getText().toString().trim().length() == 0) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor).setMessage(R.string.str_real_phone)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    phoneEdit.requestFocus();
                                }
                            });
                    alert.show();
                } else {
                    new CallTask().execute();
                }
            }
        });

        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authEdit.getText().toString().trim().length() == 0) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor).setMessage(R.string.str_input_auth)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    authEdit.requestFocus();
                                }
                            });
                    alert.show();
                } else {
                    new AuthTask().execute();
                }
            }
        });

        TextWatcher watcher1 = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Hides the keyboard once the trimmed number is exactly 11 characters; it does not
                // limit input.
                if (phoneEdit.getText().toString().trim().length() == 11) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        TextWatcher watcher2 = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Enabled only for four or more trimmed characters after a code was sent, e.g.
                // "1234" enables and "123" disables. The check runs only when the text changes, so
                // text typed before codeSent turns true does not enable the button until it is
                // edited.
                if (authEdit.getText().toString().trim().length() > 3 && codeSent) {
                    authButton.setEnabled(true);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(authEdit.getWindowToken(), 0);
                } else {
                    authButton.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        phoneEdit.addTextChangedListener(watcher1);
        authEdit.addTextChangedListener(watcher2);


        // Get an instance of SmsRetrieverClient, used to start listening for a matching
        // SMS message.
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        // Starts SmsRetriever, which waits for a matching SMS message.
        Task<Void> task = client.startSmsRetriever();

        // Listen for success/failure of the start Task.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            // Neither outcome of starting the retriever changes any state here; typing the code by
            // hand works regardless.
            @Override
            public void onSuccess(Void aVoid) {
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Counts the remaining validity time down once per second and shows it.
    public final Runnable timerTask = new Runnable() {
        // Each tick decrements first, then shows the rest as minutes and seconds: from 120 it
        // drops to 119, and Date(119000) formats as minute 1 and seconds 59 with the unit strings
        // in between.
        public void run() {
            if (remainingSeconds > 0) {
                remainingSeconds--;

                Date date = new Date(remainingSeconds * 1000);
                StringBuilder fmt = new StringBuilder("m");
                fmt.append(getResources().getString(R.string.str_m));
                fmt.append(" ss");
                fmt.append(getResources().getString(R.string.str_s));
                SimpleDateFormat f =  new SimpleDateFormat(fmt.toString());
                String t = f.format(date);

                timeText.setText(getResources().getString(R.string.str_period) + "\n" + t);

                // Re-applied every tick, which keeps the number locked and the request button
                // hidden for the whole window.
                callButton.setVisibility(View.GONE);

                phoneEdit.setEnabled(false);

                // Schedules the next tick one second later; the chain stops only through
                // removeCallbacks or by reaching zero.
                handler.postDelayed(this, 1000);
            } else {
                // At zero the window closes, and resetState restores number entry and a fresh 120.
                resetState();
            }
        }
    };

    /**
     * Shared by the retry link and the timeout. removeCallbacks drops any pending tick, so the
     * countdown cannot run on after the reset.
     */
    public void resetState() {
        codeSent = false;
        callButton.setVisibility(View.VISIBLE);
        timeText.setText("");
        phoneEdit.setEnabled(true);
        authLayout.setVisibility(View.GONE);
        remainingSeconds = 120;
        handler.removeCallbacks(timerTask);
    }


    @Override
    public void onDestroy() {
        // Drops any pending tick so timerTask does not run against a destroyed screen.
        handler.removeCallbacks(timerTask);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no broadcast reaches the receiver while the
        // screen is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
        MainActivity.skipRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver listens for local broadcasts with the action "SMS" and reads the text from
        // the extra "sms_content", while this screen is in front; onPause unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, new IntentFilter("SMS"));
        MainActivity.skipRefresh = true;
    }

    public class CallTask extends AsyncTask<String, Void, String> {
        public final CheckSMS outer = CheckSMS.this;
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The loading dialog covers the screen until onPostExecute dismisses it.
            progressDialog = LoadingDialog.show(CheckSMS.this, true);
        }

        @Override
        public String doInBackground(String... params) {
            HashMap<String, String> request = new HashMap<String, String>();
            // The number is sent as typed, untrimmed, though the empty check used trimmed text.
            request.put("auth_phone", phoneEdit.getText().toString());
            request.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            request.put("user_uuid", AppUtil.getPref(appContext, "user_uuid"));
            request.put("user_device", "A");
            request.put("user_app", "HT1");

            response = AppUtil.postJson("https://app.messenger.example/chat/check_sms_call.php", request);
            if (response != null) {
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

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) progressDialog.dismiss();

            if (response == null) {
                AppUtil.showToast(CheckSMS.this, getString(R.string.internet_nogood));
            } else {
                // The parameter result hides the field, hence CheckSMS.this.result.
                if (CheckSMS.this.result == 1) {
                    AlertDialog.Builder alert;

                    alert = new AlertDialog.Builder(CheckSMS.this, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor).setMessage(message).setCancelable(false)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    authLayout.setVisibility(View.VISIBLE);
                                    authEdit.requestFocus();
                                }
                            });
                    alert.show();

                    // Removing pending ticks before posting keeps a repeated successful request
                    // from running two chains that would count down twice per second. post() runs
                    // the first tick at once, so the display starts at 1:59.
                    remainingSeconds = 120;
                    handler.removeCallbacks(timerTask);
                    handler.post(timerTask);
                    // Set after the timer starts; watcher2 reads it on the next edit of the code
                    // field.
                    codeSent = true;
                } else  {
                    AlertDialog.Builder alert;
                    alert = new AlertDialog.Builder(CheckSMS.this, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor).setMessage(message)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                    alert.show();
                }
            }
        }
    }

    public class AuthTask extends AsyncTask<String, Void, String> {
        public final CheckSMS checkSms = CheckSMS.this;
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog = LoadingDialog.show(CheckSMS.this, true);
        }

        @Override
        public String doInBackground(String... params) {
            HashMap<String, String> request = new HashMap<String, String>();
            // The code is checked together with the number from the number field, which stays
            // locked while the window runs.
            request.put("sms_auth", authEdit.getText().toString());
            request.put("auth_phone", phoneEdit.getText().toString());
            request.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            request.put("user_uuid", AppUtil.getPref(appContext, "user_uuid"));
            request.put("user_device", "A");
            request.put("user_app", "HT1");

            response = AppUtil.postJson("https://app.messenger.example/chat/check_sms_auth.php", request);
            if (response != null) {
                // An unreadable reply counts as a failure and shows no earlier message.
                result = 0;
                message = "";
                try {
                    result = response.getInt("success");
                    message = response.getString("message");
                    response.getString("user_auth");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) progressDialog.dismiss();

            if (response == null) {
                AppUtil.showToast(CheckSMS.this, getString(R.string.internet_nogood));
            } else {
                AlertDialog.Builder alert;
                if (CheckSMS.this.result == 1) {
                    // Stored before the dialog appears, so it is saved even if the screen goes
                    // away before confirm is pressed.
                    AppUtil.setPref(appContext, "user_auth_age", "Y");
                    alert = new AlertDialog.Builder(CheckSMS.this, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor).setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm, new CheckSMSFinishListener(this));
                } else {
                    // On failure, the server's message appears under the str_cash_fail title, and
                    // the code window keeps running so the user can retry.
                    alert = new AlertDialog.Builder(CheckSMS.this, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.str_cash_fail).setMessage(message)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                }
                alert.show();
            }
        }
    }

        public final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This local variable hides the activity's message field; only the SMS text is used
            // here.
            String message = intent.getStringExtra("sms_content");

            if(message != null) {
                // The code is the text between '[' and ']' on the second line of the SMS;
                // any other layout ends in a NullPointerException that is ignored.
                try {
                    String[] lines = message.split("\n");
                    String[] bracketParts = null;
                    String[] codeParts = null;
                    if (lines.length == 2) {
                        bracketParts = lines[1].split("\\[");
                    }

                    if (bracketParts.length == 2) {
                        // split drops trailing empty strings, so text must follow ']'. For "code
                        // [123456] end", the parts are "123456" and " end" and the code is taken;
                        // "code [123456]" gives one part and leaves the field unchanged.
                        codeParts = bracketParts[1].split("]");
                    }

                    if (codeParts.length == 2) {
                        // Filling the field fires watcher2, which enables the auth button if a
                        // code was requested and the text is long enough.
                        authEdit.setText(codeParts[0]);
                    }
                } catch (NullPointerException e) {
                }
            }
        }
    };
}
