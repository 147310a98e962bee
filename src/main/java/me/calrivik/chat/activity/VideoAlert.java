/*
 * Shows an incoming video call as a narrow dialog-style activity: the caller's name, invite text,
 * message and photo come from intent extras. The right button opens VideoActivity with the same
 * channel id. The left button starts RejectCallTask to post the rejection to the server, and then
 * closes the alert. RejectCallTask hands its results back through the outer fields response,
 * success and message, which onPostExecute reads on the UI thread. While the alert is in the
 * foreground, it sets MainActivity.skipRefresh.
 */
package me.calrivik.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import common.util.AppUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.chat.BorderTransformation;

import app.lock.LockAwareActivity;

import java.util.HashMap;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAlert extends LockAwareActivity {

    /**
     * Holds the JSON reply to the reject request; it stays null until the background post returns
     * a reply.
     */
    public JSONObject response;
    public int success = 0;
    /**
     * Static handle to the latest alert, used as the context for Picasso and for reading
     * preferences inside RejectCallTask.
     */
    public static Context appContext;
    public String channelId, callerName, message, invite, userThumbUrl;
    public ImageView userPhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Let touches outside the dialog window reach the windows behind it.

        Window windows = getWindow();
        windows.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        int w = getResources().getDisplayMetrics().widthPixels;
        // The window is sized to 80% of the screen width, so a 1080 px wide display gives an 864
        // px dialog; the height wraps the content.
        windows.setLayout((int) (w * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);

        this.setContentView(R.layout.video_alert);

        // Set before the listeners and the image load run, because both the task and Picasso read
        // this field.
        appContext = this;

        Intent intent = getIntent();

        channelId = intent.getStringExtra("ch_id");
        callerName = intent.getStringExtra("name");
        message = intent.getStringExtra("message");
        userThumbUrl = intent.getStringExtra("user_thum");
        invite = intent.getStringExtra("invite");

        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        TextView txtInvite = (TextView) findViewById(R.id.txtInvite);
        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
        Button btRight = (Button) findViewById(R.id.bt_right);
        Button btLeft = (Button) findViewById(R.id.bt_left);

        userPhoto = (ImageView) findViewById(R.id.user_photo);

        btRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoAlert.this, VideoActivity.class);
                intent.putExtra("ch_id", channelId);
                startActivity(intent);

                finish();
            }
        });

        btLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RejectCallTask rejectCallTask = new RejectCallTask();
                // The channel id is passed as the task's only parameter and read back as
                // params[0].
                rejectCallTask.execute(new String[]{channelId});

                finish();
            }
        });

        // The caller name and message are rendered as HTML markup, while the invite text is set as
        // plain text.
        tv_content.setText(Html.fromHtml(callerName));
        txtInvite.setText(invite);
        txtMessage.setText(Html.fromHtml(message));

        RequestCreator ir;

        // An empty user_thum extra selects the default profile image at 300x300; any other value
        // is loaded as given at 200x200, and both get the same green border.
        if (userThumbUrl.equals(""))
        {
            ir = Picasso.with(appContext)
                    .load("http://img.chatservice.example/files/profile_no2.png");
            ir.resize(300, 300);
            ir.centerCrop();
            ir.transform(new BorderTransformation(0, 16, Color.parseColor("#46C97E")));
        }
        else
        {
            ir = Picasso.with(appContext)
                    .load(userThumbUrl);
            ir.resize(200, 200);
            ir.centerCrop();
            ir.transform(new BorderTransformation(0, 16, Color.parseColor("#46C97E")));
        }

        ir.into(userPhoto, null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class RejectCallTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The cast holds because execute received a String[], which arrives as the varargs
            // array itself.
            String ch_id = ((String[]) params)[0];

            String apiUrl = "https://app.chatservice.example/vchat/reject_call.php";

            HashMap<String, String> iParams = new HashMap<String, String>();
            iParams.put("user_sno", AppUtil.getPreference(appContext, "user_sno"));
            iParams.put("user_uuid", AppUtil.getPreference(appContext, "user_uuid"));
            iParams.put("ch_id", ch_id);
            iParams.put("user_device", "A");
            iParams.put("user_app", "HT1");

            // If postJson returns null, success and message keep their old values and
            // onPostExecute does nothing.
            response = AppUtil.postJson(apiUrl, iParams);

            // PARSE JSON
            if (response != null) {
                try {
                    // If a key is missing, the JSONException leaves success at its previous value,
                    // which starts at 0, so the call is treated as not confirmed.
                    success = response.getInt("success");
                    message = response.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Object aObject) {
            if (response != null) {
                // Only success == 1 shows the rejection notice; any other value just finishes the
                // activity.
                if (success == 1) {
                    AppUtil.showMessage(VideoAlert.this,getResources().getString(R.string.info_video_reject));
                    finish();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause and set again on resume, so the flag is true only while this screen is
        // resumed.
        MainActivity.skipRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.skipRefresh = true;
    }
}
