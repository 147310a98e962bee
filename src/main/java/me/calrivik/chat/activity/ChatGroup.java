/*
 * Builds and sends a group message to users picked by two radio pairs (male or female, and area or
 * login), then posts it to the server in the background. onCreate wires the views, shows the
 * stored user_point balance with digit grouping, and puts the last successfully sent text from the
 * "chat_talk" preferences back into the editor. The submit listener checks the radios and the text
 * length, then asks for confirmation before starting SendChatTask. The task reads the widgets,
 * posts the request and leaves success, message and user_point in the activity's fields;
 * onPostExecute reads those fields on the UI thread to pick a dialog. onResume and onPause set
 * MainActivity.skipRefresh while this screen is in front.
 */
package me.calrivik.chat.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.util.AppUtil;

import app.lock.LockAwareActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroup extends LockAwareActivity {

    /**
     * Static reference to the most recently created instance; dialogs, preference reads and the
     * task's request all go through it, so it must be set before the balance is read in onCreate.
     */
    public static Context appContext;

    public RadioButton sexMaleRadio, sexFemaleRadio, areaRadio, loginRadio;
    public EditText contentsEdit;
    public Button submitButton;
    public TextView pointText;
    public ProgressDialog progressDialog;

    /**
     * Written by SendChatTask.doInBackground and read in onPostExecute: result 1 means sent, 2
     * offers the PointBuy3 screen, any other value just shows message.
     */
    public int result, userPoint;
    public String message;
    /**
     * Null after the request means postJson gave no reply; onPostExecute uses that to show the
     * network toast instead of a dialog.
     */
    public JSONObject response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group);

        TextView txtPageTitle = (TextView)findViewById(R.id.txt_page_title);
        txtPageTitle.setText(R.string.title_group);
        RelativeLayout layBack = (RelativeLayout)findViewById(R.id.lay_back);
        layBack.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View arg0)
                            {
                                finish();
                            }
                        }
                );

        // Must stay above the balance lookup below, which reads preferences through appContext.
        appContext = this;

        contentsEdit = (EditText)findViewById(R.id.txt_contents);

        pointText = (TextView)findViewById(R.id.txtPoint);
        // Formats the stored balance with grouping separators, e.g. 1234567 becomes "1,234,567"
        // and 500 stays "500".
        String strUserPoint = new DecimalFormat("#,###,###").format(AppUtil.getPrefInt(appContext, "user_point"));
        pointText.setText(strUserPoint);

        sexMaleRadio = (RadioButton)findViewById(R.id.radioSexM);
        sexFemaleRadio = (RadioButton)findViewById(R.id.radioSexF);
        areaRadio = (RadioButton)findViewById(R.id.radioArea);
        loginRadio = (RadioButton)findViewById(R.id.radioLogin);



        submitButton = (Button)findViewById(R.id.bt_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert;
                // Every branch assigns alert, so the single show() at the end always has a
                // builder; only the last branch can lead to a network call.
                if (!sexMaleRadio.isChecked() && !sexFemaleRadio.isChecked()) {
                    alert = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.send_to)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    sexFemaleRadio.requestFocus();
                                }
                            });
                } else if (!areaRadio.isChecked() && !loginRadio.isChecked()) {
                    alert = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.send_to)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    areaRadio.requestFocus();
                                }
                            });
                } else {
                    // The lower bound uses trimmed text, so "  a " trims to "a" (length 1) and is
                    // rejected.
                    if (contentsEdit.getText().toString().trim().length() < 2) {
                        alert = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.send_2)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        contentsEdit.requestFocus();
                                    }
                                });
                    } else {
                        // The upper bound uses untrimmed text, so 199 letters plus two spaces
                        // (201) is rejected, and the dialog reports that untrimmed count from
                        // contentsEdit.length().
                        if (contentsEdit.getText().toString().length() > 200) {
                            alert = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor)
                                    .setMessage(getString(R.string.info_200) + " " + String.format(getString(R.string.now_length), Integer.toString(contentsEdit.length())))
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });
                        } else {
                            // The task starts only from the positive button, so a cancel leaves
                            // the text and radios untouched.
                            alert = new AlertDialog.Builder(ChatGroup.this, AlertDialog.THEME_HOLO_LIGHT);
                            alert.setTitle(R.string.confirm);
                            alert.setMessage(R.string.group_ok);
                            alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            new SendChatTask().execute();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                        }
                    }
                }

                alert.show();
            }
        });

        // last_talk is written only when a send succeeds, so the editor reopens with the last sent
        // message, or empty if none was ever sent.
        SharedPreferences pref = appContext.getSharedPreferences("chat_talk", Context.MODE_PRIVATE);
        String lastMsg = pref.getString("last_talk", "");
        contentsEdit.setText(lastMsg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is false once this screen is paused and true again in onResume.
        MainActivity.skipRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.skipRefresh = true;
    }

    /**
     * Takes no parameters and returns null; results travel through the activity's response,
     * result, message and userPoint fields instead.
     */
    public class SendChatTask extends AsyncTask<String, Void, String> {
        public final ChatGroup group = ChatGroup.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The last argument makes the progress dialog not cancelable, so it stays until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(ChatGroup.this, "", getResources().getString(R.string.group_ing), false, false);
        }

        @Override
        public String doInBackground(String... params) {
            // Any state other than male maps to "F"; the submit checks ensure one of the two sex
            // radios is checked before the task runs.
            String toSex;
            if (sexMaleRadio.isChecked()) {
                toSex = "M";
            } else {
                toSex = "F";
            }

            // Any state other than areaRadio maps to "L", the loginRadio choice.
            String toArea;
            if (areaRadio.isChecked()) {
                toArea = "A";
            } else {
                toArea = "L";
            }

            HashMap<String, String> request = new HashMap<String, String>();

            // Sender identity comes from the stored user_sno and user_uuid preferences.
            request.put("from_user_sno", AppUtil.getPref(appContext, "user_sno"));
            request.put("user_uuid", AppUtil.getPref(appContext, "user_uuid"));
            request.put("to_sex", toSex);
            request.put("to_area", toArea);
            // The server gets trimmed text, while the 200-character check was done on untrimmed
            // text.
            request.put("to_message", contentsEdit.getText().toString().trim());
            request.put("user_device", "A");
            request.put("user_app", "HT1");

            response = AppUtil.postJson("https://app.messenger.example/chat/chat_group.php", request);
            if (response != null) {
                try {
                    // If a key is missing, the fields read before it take the new values and the
                    // later ones keep what they held.
                    result = response.getInt("success");
                    message = response.getString("message");
                    userPoint = response.getInt("user_point");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * The parameter named result hides the field, so the body reads the field as
         * ChatGroup.this.result.
         */
        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) progressDialog.dismiss();

            // A null response means no reply was parsed; only the toast is shown and no field is
            // read.
            if (response == null) {
                AppUtil.showToast(ChatGroup.this, getString(R.string.internet_nogood));
            } else {
                AlertDialog.Builder alert;

                // 2 offers a jump to PointBuy3. CLEAR_TOP reuses an existing PointBuy3
                // instead of stacking a new one.
                if (ChatGroup.this.result == 2) {
                    alert = new AlertDialog.Builder(ChatGroup.this, AlertDialog.THEME_HOLO_LIGHT);
                    alert.setTitle(R.string.infor);
                    alert.setMessage(message);
                    alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent payIntent = new Intent(ChatGroup.this, PointBuy3.class);
                            payIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(payIntent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                } else if (ChatGroup.this.result == 1) {
                    // The text the user wrote is stored as last_talk, and onCreate loads it back
                    // into contentsEdit on the next open. commit() writes synchronously before the
                    // dialog appears.
                    SharedPreferences pref = getSharedPreferences("chat_talk", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("last_talk", contentsEdit.getText().toString());
                    editor.commit();

                    // Stores the balance from the reply so the next onCreate shows it.
                    AppUtil.putPrefInt(appContext, "user_point", userPoint);

                    // Not cancelable, so the only way out is confirm, which finishes this screen.
                    alert = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.info_send_ok)
                            .setMessage(R.string.info_send_success)
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            });
                } else {
                    // Covers every other code, including 0, by showing the server's message with
                    // no further action.
                    alert = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(message)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                }

                alert.show();
            }
        }
    }
}
