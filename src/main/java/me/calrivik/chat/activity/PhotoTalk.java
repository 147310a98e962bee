/*
 * Shows another user's photo full screen with pinch zoom, and a coloured name, sex and age line
 * and a memo, all taken from the starting Intent; FLAG_SECURE keeps the window out of screenshots.
 * If the photo's user number matches the stored "user_sno", a delete button is shown, and
 * confirming it runs DeleteTalkTask. Otherwise a chat button opens a talk dialog for logged-in
 * users, prefilled with the last sent message and the current point balance, or offers to open
 * ProfileActivity. SendTalkTask posts a talk request, and on success it saves the text, the new
 * balance and closes the dialog. The tasks share the activity's loadingDialog and talkDialog
 * fields, and SendTalkTask also uses response, successCode, resultMessage and userPoint.
 */
package me.calrivik.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.lock.LockAwareActivity;
import app.chat.LoadingDialog;
import app.ui.listeners.PhotoTalkDialogListener;
import app.ui.listeners.PhotoTalkDismissListener;
import app.ui.listeners.PhotoTalkEmptyListener;
import app.ui.listeners.PhotoTalkNoOpListener;
import app.ui.listeners.PhotoTalkPointBuyListener;
import app.ui.listeners.PhotoTalkSendListener;

import common.util.AppUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.text.DecimalFormat;
import java.util.HashMap;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * The screen reads its data only from the starting Intent; it keeps no saved instance state of its
 * own.
 */
public class PhotoTalk extends LockAwareActivity
{
    public TextView nameView;
    public TextView memoView;
    public PhotoViewAttacher photoViewAttacher;
    /**
     * Written by SendTalkTask in the background and read in its onPostExecute; it stays null until
     * a send gets a reply. DeleteTalkTask uses its own local response instead.
     */
    public JSONObject response = null;
    /**
     * Holds SendTalkTask's result code; DeleteTalkTask declares its own successCode field, which
     * hides this one inside that task.
     */
    public int successCode;
    /**
     * The point balance the send request returns; after a success it is saved as "user_point", so
     * the next dialog shows it.
     */
    public int userPoint;
    public String resultMessage;
    public String imageUrl;
    public String viewUsersNo;
    public String viewName;
    public String viewSex;
    public String viewAge;
    public String viewMemo;
    public ProgressBar progressBar;
    public LoadingDialog loadingDialog;
    public ImageView chatButton;
    public ImageView deleteButton;
    /**
     * Built anew on each chat click and dismissed by SendTalkTask after a successful send; null
     * until the first dialog is opened.
     */
    public Dialog talkDialog;
    public Activity activity;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_detail);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        activity = this; // 액비티티 Context
        Intent intent    = getIntent();
        imageUrl       = intent.getStringExtra("image_url"); // 사진url
        viewName       = intent.getStringExtra("view_name"); // 이름
        viewSex        = intent.getStringExtra("view_sex");  // 성별
        viewAge        = intent.getStringExtra("view_age");  // 나이
        viewMemo       = intent.getStringExtra("view_memo"); // 메모
        // viewSex and viewUsersNo must be present, since equals is called on them below; a missing
        // extra comes back as null.
        viewUsersNo    = intent.getStringExtra("view_usersno");

        PhotoView photoView = findViewById(R.id.iv_photo);
        progressBar = findViewById(R.id.hoteldetails_progressBar);
        nameView   = findViewById(R.id.txtName);
        memoView   = findViewById(R.id.txtMemo);
        chatButton = findViewById(R.id.btnChat);
        deleteButton     = findViewById(R.id.btnDel);

        // Stays visible until Glide reports the image ready.
        progressBar.setVisibility(View.VISIBLE);

        // Any value other than "F", including empty, takes the man's colour and label.
        if (viewSex.equals("F"))
        {
            // With viewName "Mina" and viewAge "25" this renders "Mina (" + str_woman + " 25" +
            // str_se + ")" in the font colour the tag names.
            nameView.setText(Html.fromHtml("<font color='#FFD1EC'>" + viewName + " (" + getResources().getString(R.string.str_woman) + " " + viewAge + getResources().getString(R.string.str_se) + ")</font> "));
        }
        else
        {
            nameView.setText(Html.fromHtml("<font color='#BAD4FF'>" + viewName + " (" + getResources().getString(R.string.str_man) + " " + viewAge + getResources().getString(R.string.str_se) + ")</font> "));
        }

        memoView.setText(viewMemo);

        // The listener is set on url before url.into(photoView) is called, so it is already in
        // place when that call runs.
        RequestBuilder<Drawable> url = Glide.with(activity).load(imageUrl);

        // 이미지 로딩이 끝나면 프로그레스바 숨김
        url = url.listener(new RequestListener<Drawable>()
        {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
            {
                // Only onResourceReady hides the progress bar; onLoadFailed leaves it shown.
                progressBar.setVisibility(View.GONE);
                // Returning false lets Glide put the drawable into photoView itself.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
            {
                // Returning false lets Glide go on with its normal failure handling for the
                // target.
                return false;
            }
        });
        // into starts the load asynchronously; the listener above runs when it ends.
        url.into(photoView);

        // The attacher adds zoom gestures to photoView and is released in onDestroy.
        photoViewAttacher = new PhotoViewAttacher(photoView);

        // The viewer's own photo gets only the delete button; anyone else's gets only the chat
        // button.
        if(viewUsersNo.equals(AppUtil.getString(activity, "user_sno")))
        {
            chatButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // 메시지 삭제 클릭시
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
                    alert_confirm.setTitle(R.string.confirm_del);
                    alert_confirm.setMessage(R.string.talk_del);
                    alert_confirm.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // 확인 버튼 클릭시 설정
                            new DeleteTalkTask().execute();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });

                    alert_confirm.show();
                }
            });
        }
        else
        {
            chatButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);

            if (viewSex.equals("F"))
            {
                chatButton.setBackgroundResource(R.drawable.bg_talk_f);
            }
            else
            {
                chatButton.setBackgroundResource(R.drawable.bg_talk_m);
            }

            chatButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (AppUtil.isLoggedIn(activity))
                    {
                        String viewInfo;

                        if (viewSex.equals("F"))
                        {
                            // The colour goes in as the int that getColor returns, written in
                            // decimal, while the header above uses a #RRGGBB literal.
                            viewInfo = new StringBuilder()
                            .append("<font color='").append(getResources().getColor(R.color.color_woman)).append("'>").append(viewName).append(" (")
                                    .append(getResources().getString(R.string.str_woman)).append(" ").append(viewAge).append(getResources().getString(R.string.str_se)).append(")</font> ")
                                    .toString();
                        }
                        else
                        {
                            viewInfo = new StringBuilder()
                            .append("<font color='").append(getResources().getColor(R.color.color_man)).append("'>").append(viewName).append(" (")
                                    .append(getResources().getString(R.string.str_man)).append(" ").append(viewAge).append(getResources().getString(R.string.str_se)).append(")</font> ")
                                    .toString();
                        }

                        final String toUserSno = viewUsersNo;

                        LinearLayout linearLayout = (LinearLayout) View.inflate(activity, R.layout.custom_dialog_talk, null);
                        final EditText edtMessage  = linearLayout.findViewById(R.id.edtMessage);
                        TextView tv_content        = linearLayout.findViewById(R.id.tv_content);
                        TextView txtPoint          = linearLayout.findViewById(R.id.txtPoint);
                        Button bt_left             = linearLayout.findViewById(R.id.bt_left);
                        Button bt_right            = linearLayout.findViewById(R.id.bt_right);

                        // The left button gets the activity; the right one gets the EditText
                        // itself and the target user number, not the text as it is now.
                        bt_left.setOnClickListener(new PhotoTalkDismissListener(PhotoTalk.this));
                        bt_right.setOnClickListener(new PhotoTalkSendListener(PhotoTalk.this, edtMessage, toUserSno));

                        tv_content.setText(Html.fromHtml(viewInfo));

                        // The grouping pattern puts commas every three digits, so a stored balance
                        // of 1234567 shows as "1,234,567".
                        String uPoint = new DecimalFormat("#,###,###").format(AppUtil.getInt(activity, "user_point"));

                        StringBuilder needPoint = new StringBuilder()
                        .append("* ").append(getResources().getString(R.string.info_25))
                        .append("<br>* ").append(getResources().getString(R.string.info_26)).append(" <font color='#12988D'><b>")
                        .append(uPoint).append("</b></font> ");

                        needPoint.append(getResources().getString(R.string.info_27));
                        txtPoint.setText(Html.fromHtml(needPoint.toString()));

                        // The "last_talk" entry is written only by SendTalkTask after a successful
                        // send, so the first dialog starts empty.
                        SharedPreferences pref = activity.getSharedPreferences("chat_talk", Activity.MODE_PRIVATE);
                        edtMessage.setText(pref.getString("last_talk",""));

                        talkDialog = new Dialog(activity);
                        talkDialog.setCancelable(true);
                        // requestWindowFeature must come before setContentView, or the platform
                        // throws.
                        talkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // A transparent window lets the inflated layout's own background and shape
                        // show.
                        talkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        talkDialog.setContentView(linearLayout);
                        talkDialog.show();
                    }
                    else
                    {
                        AlertDialog.Builder ab = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
                        ab.setMessage(R.string.info_join_go);
                        ab.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A user who is not logged in is sent to ProfileActivity;
                                        // this screen stays open beneath it.
                                        Intent intent = new Intent(activity, ProfileActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                });
                        ab.show();
                    }
                }
            });
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // photoViewAttacher is set in onCreate, so cleanup() runs on the instance created there.
        photoViewAttacher.cleanup();
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // The shared MainActivity flag is true only while this screen is in the foreground.
        MainActivity.skipRefresh = false;
    }



    @Override
    public void onResume()
    {
        super.onResume();
        MainActivity.skipRefresh = true;
    }


    // 채팅 요청 전송
    public class SendTalkTask extends AsyncTask<String, Void, String>
    {
        /**
         * A public handle to the enclosing activity for code that holds only the task.
         */
        public final PhotoTalk outer = PhotoTalk.this;
        // The text the user wrote, kept as the next prefill once the send succeeds.
        public String sentText;

        @Override
        public void onPreExecute()
        {  // 처리전 화면 표시
            super.onPreExecute();
            // Stored in the activity-wide field so onPostExecute can dismiss it; DeleteTalkTask
            // reuses the same field.
            loadingDialog = LoadingDialog.show(activity, true);
        }

        @Override
        public String doInBackground(String... params)
        {
            // Precondition: params[0] is the target user number and params[1] the message, so at
            // least two arguments are needed.
            HashMap<String, String> postData = new HashMap<>();

            postData.put("from_user_sno", AppUtil.getString(activity, "user_sno")); // [string] 로그인 사용자 고유번호
            postData.put("user_uuid", AppUtil.getString(activity, "user_uuid"));   // [string] 로그인 사용자 단말고유번호 (현재 단말정보)
            postData.put("to_user_sno", params[0]);    // [string] 대화요청 사용자 고유번호
            sentText = params[1];
            postData.put("to_message", sentText);     // [string] 대화요청 메시지
            postData.put("user_device", "A");          // [string] 단말 구분
            postData.put("user_app", "HT1");              // [string] app 구분

            // A blocking call made on the worker thread; a null result is treated later as a
            // network failure.
            response = AppUtil.postJson("https://app.service.example/chat/talk_2send.php", postData);

            if(response != null)
            {
                try
                {
                    // The keys are read in order, so a missing "success" or "message" skips the
                    // reads after it, and those fields keep their earlier values.
                    successCode = response.getInt("success");
                    resultMessage = response.getString("message");
                    userPoint = response.getInt("user_point");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // Results travel through the activity fields, not through the return value.
            return null;
        }

        @Override
        public void onPostExecute(String done)
        {
            if(loadingDialog != null)
            {
                loadingDialog.dismiss();
            }

            if(response == null)
            {
                AppUtil.showToast(activity, getString(R.string.internet_nogood));
            }
            else
            {
                // Code 1 is a send; code 2 shows the server's message with a buy option; any other
                // code shows the message with a single confirm.
                if (successCode == 1)
                {
                    // Preferance 클래스에 저장하기
                    // SharedPreferences 객체만으론 저장 불가능 Editor 사용
                    SharedPreferences.Editor editor = activity.getSharedPreferences("chat_talk", Activity.MODE_PRIVATE).edit();
                    editor.putString("last_talk", sentText);
                    // commit writes at once on the main thread; its boolean result is ignored.
                    editor.commit();

                    AppUtil.putInt(activity, "user_point", userPoint);

                    if(talkDialog != null)
                    {
                        talkDialog.dismiss();
                    }

                    AppUtil.showMessage(activity, getResources().getString(R.string.info_mess_ok));
                }
                else if (successCode == 2)
                {
                    AlertDialog.Builder ab1 = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
                    ab1.setTitle(R.string.infor);
                    // Here the server message is rendered as HTML; the other branch shows it as
                    // plain text.
                    ab1.setMessage(Html.fromHtml(resultMessage));

                    ab1.setPositiveButton(R.string.confirm, new PhotoTalkPointBuyListener(this))
                    .setNegativeButton(R.string.cancel, new PhotoTalkDialogListener(this));

                    ab1.show();
                }
                else
                {
                    AlertDialog.Builder ab = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage(resultMessage)
                    .setPositiveButton(R.string.confirm, new PhotoTalkNoOpListener(this));

                    ab.show();
                }
            }
        }
    }


    public class DeleteTalkTask extends AsyncTask<String, Void, JSONObject>
    {
        /**
         * Stays 0 when the reply lacks "success", so a reply that is not null but cannot be parsed
         * falls into the error dialog.
         */
        public int successCode;

        @Override
        public void onPreExecute()
        {  // 처리전 화면 표시
            super.onPreExecute();
            loadingDialog = LoadingDialog.show(activity, true);
        }

        @Override
        public JSONObject doInBackground(String... params)
        {
            HashMap<String, String> postData = new HashMap<>();

            postData.put("user_sno", AppUtil.getString(activity, "user_sno")); // [string] 로그인 사용자 고유번호
            postData.put("user_uuid", AppUtil.getString(activity, "user_uuid"));   // [string] 로그인 사용자 단말고유번호 (현재 단말정보)
            postData.put("user_device", "A");          // [string] 단말 구분
            postData.put("user_app", "HT1");              // [string] app 구분

            // This local reply is handed to onPostExecute; the activity's response field is left
            // alone.
            JSONObject response = AppUtil.postJson("https://app.service.example/chat/talk_delete.php", postData);

            if (response != null)
            {
                try
                {
                    successCode = response.getInt("success");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        public void onPostExecute(JSONObject response)
        {
            if(loadingDialog != null)
            {
                loadingDialog.dismiss();
            }

            if (response == null)
            {
                AppUtil.showToast(activity, getString(R.string.internet_nogood));
            }
            else
            {
                if (successCode == 1)
                {
                    AppUtil.showMessage(activity, getString(R.string.str_del_ok));
                    // After a deletion the viewer closes, since the photo it shows is gone.
                    finish();
                }
                else
                {
                    // Every code other than 1 shows the same generic str_error; the server's
                    // message is not read.
                    AlertDialog.Builder ab = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.str_error).setPositiveButton(R.string.confirm, new PhotoTalkEmptyListener(this));

                    ab.show();
                }
            }
        }
    }
}
