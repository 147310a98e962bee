package me.calrivik.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import common.text.TextUtil;

import common.util.AppUtil;

import app.ui.listeners.ChatDialogNoOpListener;
import app.ui.listeners.ChatSetupDialogListener;
import app.ui.listeners.ChatBackListener;
import app.ui.listeners.ChatIconClickListener;
import app.ui.listeners.ChatSendListener;
import app.ui.listeners.ChatDeletePhotoListener;
import app.ui.listeners.ChatSlideToggleListener;
import app.ui.listeners.AttachMenuListener;
import app.ui.listeners.ChatSlideShowRunnable;
import app.ui.listeners.GiftDialogClickListener;
import app.ui.listeners.ChatFocusListener;
import app.ui.listeners.ChatSlideHideRunnable;
import app.ui.listeners.BlockErrorDialogListener;
import app.ui.listeners.ChatTermsClickListener;
import app.ui.listeners.FriendErrorDialogListener;
import app.ui.listeners.ChatScrollListener;
import app.ui.listeners.SendFailDialogListener;
import app.ui.listeners.GiftCancelDialogListener;
import app.ui.listeners.ChatPointBuyClickListener;
import app.ui.listeners.GiftErrorDialogListener;
import app.ui.listeners.ChatLeaveClickListener;
import app.ui.listeners.ChatPointBuyDialogListener;
import app.ui.listeners.SendCancelDialogListener;
import app.ui.listeners.DeleteBangErrorDialogListener;
import app.ui.listeners.ChatDelayedFocusListener;
import app.chat.ChatAdapter;
import app.chat.BitmapUtils;
import app.chat.LoadingDialog;
import app.lock.LockAwareActivity;
import app.model.ChatItem;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener and runnable objects are constructed with this activity, and the background tasks are
 * inner classes, so the screen's state is kept in public fields that all of them can reach instead
 * of being passed as arguments.
 */
public class ChatActivity extends LockAwareActivity {

    /**
     * True from onResume until onPause. Being static, one value is shared by every instance of
     * this screen in the process.
     */
    public static boolean chatVisible;
    /**
     * Static and starting as ""; the paging and polling requests send it as last_wdate.
     */
    public static String lastWdate = "";

    /**
     * Set true in onPreExecute of the initial, paging and polling tasks and false in their
     * onPostExecute. The refresh timer and the broadcast receiver start a poll only while it is
     * false, which keeps two of these loads from overlapping; the send, gift, delete and toggle
     * tasks leave it untouched.
     */
    public Boolean loading = false;
    /**
     * Checked before the alarm panel is slid open, both by the initial load and after each send.
     * Only a send reply with non-empty chatAlarm sets it, so the send path slides the panel open
     * at most once per screen.
     */
    public Boolean alarmShown = false;

    public ListView messageList;
    public EditText messageField;
    public Button sendButton;
    public ImageButton  favoriteButton;
    public ImageButton addButton;
    public LinearLayout heartLayout;
    public LinearLayout pointLayout;
    public TextView payAddText;
    public RelativeLayout graphLayout;
    public ImageView giftButton;
    /**
     * Cleared after the first page or an older page has been added without a parse error.
     */
    public boolean firstLoad = true;

    public ImageView userPhoto;
    public FrameLayout photoLayout;

    public TextView alarmText;
    public ViewGroup hiddenPanel;
    public TextView pointText;
    /**
     * Mirrors whether the slide panel is open; slideUpDown reads it to choose the animation and
     * then flips it. onCreate sets it to false before any code unboxes it.
     */
    public Boolean hiddenPanelShown;

    /**
     * Used by OlderMessagesTask to place the list after a page is prepended: the selected row is
     * the list size minus this value. Nothing in this class changes it from 0.
     */
    public int newMessageCount = 0;
    /**
     * One loading dialog shared by the initial, paging, gift and delete tasks. It is created only
     * when null, and each onPostExecute dismisses and nulls it, so overlapping tasks reuse a
     * single dialog and whichever task finishes first closes it.
     */
    public LoadingDialog progressDialog = null;
    /**
     * Set to the most recently created chat screen in onCreate. The static helpers and the dialog
     * builders use it for preferences, dialog windows and the heart ImageViews.
     */
    public static Context appContext;
    /**
     * Dismissed, when not null, after a gift succeeds and when a block toggle is started.
     */
    public Dialog alertDialog;
    /**
     * Extras under "INFO" with gcm_* keys for the other user and the room. gcm_fuser_sno must be a
     * decimal integer string, because onCreate and leaveChat pass it to Integer.valueOf.
     */
    public Bundle intentInfo;
    /**
     * Chat history, oldest first. The initial and paging loads insert rows at index 0, while polls
     * and sends append at the end; the adapter displays this same list object.
     */
    public ArrayList<ChatItem> messages;
    public ChatAdapter messageAdapter;
    /**
     * Image picked for the next send. While it is not null, the watcher keeps the send button
     * showing and SendMessageTask attaches it as a JPEG; a successful send sets it back to null.
     */
    public Bitmap photoBitmap;
    /**
     * Read only in onDestroy, which removes mainRunnable from it when the handler exists.
     */
    public Handler mainHandler;
    public Runnable mainRunnable;
    /**
     * Created by the initial load to post alarmRunnable 1200 ms later; onDestroy removes that post
     * if it is still pending.
     */
    public Handler alarmHandler;
    public Runnable alarmRunnable;
    /**
     * Room number taken from gcm_bang_sno. An empty string means the room has no number yet; the
     * initial load or the first send reply then supplies one.
     */
    public String bangSno = "";
    /**
     * "Y" when gcm_fuser_sno is "88", otherwise ""; the paging and send requests pass it as
     * new_user.
     */
    public String newUser = "";

    public SharedPreferences prefs;

    public static final String[] permissions = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Page number sent to the server: the initial load resets it to 1 and OlderMessagesTask
     * increments it before each request, so the first older page requested is page 2.
     */
    public int pageNumber;
    /**
     * Reply shared by the initial, paging and gift tasks: doInBackground stores it and
     * onPostExecute reads it, with null meaning the request returned nothing.
     */
    public JSONObject response = null;
    /**
     * Parsed from "pageEnd"; the value 1 stops further paging. When parsing throws, this field and
     * pageSuccess keep the values of the previous load.
     */
    public int pageEnd;
    public int pageSuccess;
    /**
     * Filled from the gift reply: the result code, plus the message, code and image that a
     * successful gift passes on to SendMessageTask.
     */
    public int giftResult;
    public String giftCode;
    public String giftImage;
    public String giftMessage;

    /**
     * Base address for the page, poll and send endpoints; each request path is appended to it, and
     * it is also sent as the chat_server field. The gift, delete, friend and block tasks post to a
     * fixed address instead.
     */
    public String chatServer;
    /**
     * Read from the initial load and flipped locally after a successful toggle; together they
     * choose the favorite icon and the flag value the next toggle request sends.
     */
    public Boolean isFriend = false;
    public Boolean isBlocked = false;

    // Timer and TimerTask for polling new messages
    public Timer refreshTimer;
    /**
     * Recreated in every onResume, and cancelled in onPause, after a status 99 poll and when the
     * room is reported deleted.
     */
    public TimerTask refreshTask;

    /**
     * True when the user_enter preference is "Y": the message field then takes focus on open, and
     * a typed newline sends the message.
     */
    public Boolean enterWithFocus = false;

    /**
     * Builds the screen in order: reads preferences and the INFO bundle, fills the title, wires
     * each control to its listener, binds the adapter, starts InitialLoadTask, then sets focus,
     * the graph and point areas, and clears notifications. alarmRunnable is assigned after the
     * task has started; this works because an AsyncTask's onPostExecute runs on the main thread
     * and cannot run before onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        appContext = this;

        chatServer = "https://chat.example";

        String fEnter = AppUtil.getPref(appContext, "user_enter");
        enterWithFocus = fEnter.equals("Y") ? true:false;

        // The bundle information sent to the intent
        Intent intent = getIntent();
        // getString is called on the bundle directly, so a launch without the "INFO" extra fails
        // here with a NullPointerException.
        intentInfo = intent.getBundleExtra("INFO");
        bangSno = intentInfo.getString("gcm_bang_sno");

        if ( intentInfo.getString("gcm_fuser_sno").equals("88") ) {
            newUser = "Y";
        }

        // Configure Action Bar
        TextView pageTitle = (TextView) findViewById(R.id.txt_page_title);
        TextView pageTitle2 = (TextView) findViewById(R.id.txtPage2);
        TextView txtMind = (TextView) findViewById(R.id.txtMind);
        txtMind.setVisibility(View.GONE);
        ImageButton imgSetup = (ImageButton) findViewById(R.id.imgSetup);
        imgSetup.setOnClickListener(new ChatSetupDialogListener(this));

        // The title depends on gcm_fuser_sno: below 50 it is the name plus the alert string, below
        // 100 the name plus a fixed suffix, and from 100 up the name plus the honorific with a
        // second line of details; the settings button shows only in the last case. For example
        // "120" with sex "F", age "25" and distance "3" gives a second line of the woman string,
        // then 25 and the age string, then " 3Km".
        String page1 = "";
        String page2 = "";
        if ( Integer.valueOf(intentInfo.getString("gcm_fuser_sno")) < 50 ) {
            page1 = intentInfo.getString("gcm_fuser_name") + " " + getString(R.string.alert);
            imgSetup.setVisibility(View.INVISIBLE);
        } else if ( Integer.valueOf(intentInfo.getString("gcm_fuser_sno")) < 100 ) {
            page1 = intentInfo.getString("gcm_fuser_name") + " 문의하기";
            imgSetup.setVisibility(View.INVISIBLE);
        }  else {
            imgSetup.setVisibility(View.VISIBLE);
            page1 = intentInfo.getString("gcm_fuser_name") + getString(R.string.str_nim);

            // When there is no other user, hide user information
            if ( intentInfo.getString("gcm_fuser_sex").equals("F") ) {
                // Women show the gcm_fuser_mind value and men the gcm_fuser_asset value in
                // txtMind, each in its own color.
                page2 = "" + getString(R.string.str_woman);

                txtMind.setVisibility(View.VISIBLE);
                AppUtil.showMind("F", intentInfo.getString("gcm_fuser_mind"), txtMind, "#FF7D7D");
            } else if ( intentInfo.getString("gcm_fuser_sex").equals("M") ) {
                page2 = "" + getString(R.string.str_man);

                txtMind.setVisibility(View.VISIBLE);
                AppUtil.showMind("M", intentInfo.getString("gcm_fuser_asset"), txtMind, "#00A2E8");
            } else {
                // Any other sex value hides txtMind and the second title line, although age and
                // distance below are still appended to its now hidden text.
                page2 = "";
                txtMind.setVisibility(View.GONE);
                pageTitle2.setVisibility(View.GONE);
            }

            // Age and distance are added only when their extras are non-empty strings.
            if ( !intentInfo.getString("gcm_fuser_age").equals("") ) {
                page2 += intentInfo.getString("gcm_fuser_age") + getString(R.string.str_age);
            }
            if ( !intentInfo.getString("gcm_fuser_distance").equals("") ) {
                page2 += " " + intentInfo.getString("gcm_fuser_distance") + "Km";
            }
        }

        pageTitle.setText(page1);
        pageTitle2.setText(page2);

        RelativeLayout layBack = (RelativeLayout) findViewById(R.id.lay_back);
        layBack.setOnClickListener(new ChatBackListener(this));

        // layMain is used only to take focus when the message field should not have it.
        LinearLayout layMain = (LinearLayout) findViewById(R.id.container);
        graphLayout = (RelativeLayout) findViewById(R.id.layGraph);
        heartLayout = (LinearLayout) findViewById(R.id.layHeart);
        pointLayout = (LinearLayout) findViewById(R.id.layPoint);
        payAddText = (TextView) findViewById(R.id.txtPayAdd);

        favoriteButton = (ImageButton) findViewById(R.id.imgIcon);
        favoriteButton.setOnClickListener(new ChatIconClickListener(this));

        messageList = (ListView) findViewById(R.id.messagesContainer);
        messageField = (EditText) findViewById(R.id.chat_msg);
        sendButton = (Button) findViewById(R.id.sendbtn);
        TextView countText = (TextView) findViewById(R.id.chat_msg_count);

        userPhoto = (ImageView) findViewById(R.id.user_photo);
        photoLayout = (FrameLayout) findViewById(R.id.layPhoto);
        photoLayout.setOnClickListener(new ChatDeletePhotoListener(this));

        addButton = (ImageButton) findViewById(R.id.imgAdd);
        addButton.setOnClickListener(new AttachMenuListener(this));

        giftButton = (ImageButton) findViewById(R.id.imgGift);
        giftButton.setOnClickListener(new GiftDialogClickListener(this));

        // Removing the watcher before adding it keeps it registered once; a second registration
        // would run onTextChanged twice per edit and could send twice for one newline.
        messageField.removeTextChangedListener(messageWatcher);
        messageField.setOnFocusChangeListener(new ChatFocusListener(this));
        messageField.setOnClickListener(new ChatDelayedFocusListener(this));

        sendButton.setOnClickListener(new ChatSendListener(this));
        messageField.addTextChangedListener(messageWatcher);

        /**
         * Slide animation
         */
        hiddenPanel = (ViewGroup) findViewById(R.id.hiddenPanel);
        alarmText = (TextView) findViewById(R.id.hiddenAlarm);
        pointText = (TextView) findViewById(R.id.hiddenPoint);
        // The panel starts hidden with its flag false, so the first slideUpDown call plays the
        // downward animation and makes it visible; taps on it go to ChatSlideToggleListener.
        hiddenPanel.setVisibility(View.INVISIBLE);
        hiddenPanelShown = false;
        hiddenPanel.setOnClickListener(new ChatSlideToggleListener(this) );

        /**
         * Load the messages in the chat area
         */
        // Message history
        messages = new ArrayList<ChatItem>();

        // The adapter holds the same list object, so the tasks change messages and then call
        // notifyDataSetChanged to redraw.
        messageAdapter = new ChatAdapter(ChatActivity.this, messages);
        messageList.setAdapter(messageAdapter);

        // Set scroll listener
        messageList.setOnScrollListener(new ChatScrollListener(this));

        // Get the conversation from the server
        new InitialLoadTask().execute();

        // The show runnable is posted by the initial load after a 1200 ms delay; both runnables
        // are removed from their handlers in onDestroy.
        alarmRunnable = new ChatSlideShowRunnable(this);
        mainRunnable = new ChatSlideHideRunnable(this);

        /**
         * Set up the correct focus
         */
        if ( enterWithFocus ) {
            // With Enter-to-send on, the field starts focused; otherwise the container takes focus
            // instead.
            messageField.requestFocus();
        } else {
            layMain.requestFocus();
        }

        /**
         * Cheering Display
         */
        String userSno = intentInfo.getString("gcm_fuser_sno");
        // The graph area and its terms listener appear only when gcm_fuser_sno is above 99, the
        // same 100 boundary used by the title logic and by leaveChat.
        if (Integer.valueOf(userSno) > 99) {
            graphLayout.setVisibility(View.VISIBLE);

            graphLayout.setOnClickListener(new ChatTermsClickListener(this));
        } else {
            graphLayout.setVisibility(View.GONE);
        }

        /**
         * Point Display
         */
        String userSex = AppUtil.getPref(appContext, "user_sex");
        // The point area shows only when the stored user_sex preference is "F".
        if ( userSex.equals("F") ) {
            pointLayout.setVisibility( View.VISIBLE );
        } else {
            pointLayout.setVisibility( View.GONE );
        }

        // cancelAll removes every notification this app has posted, not only those for this room.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ( requestCode == 121 ) {
            int length = permissions.length;
            for (int i = 0; i < length; i++) {
                int grantResult = grantResults[i];
            }
        }
    }

    /**
     * Two request codes are handled. For the gift code only data being non-null is checked, and
     * its three extras go to SendMessageTask in the order message, gift code, gift image. For the
     * picked image, the preview and buttons change only when a bitmap comes back. Any other code
     * goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int  resultCode, Intent data) {
        switch (requestCode) {
            case 42377: // Gift selected
                if ( data != null ) {
                    new SendMessageTask().execute(
                        data.getStringExtra("giftMess"),
                        data.getStringExtra("giftCode"),
                        data.getStringExtra("giftImage")
                    );
                }
                break;
            case 58944: // Picked image
                photoBitmap = BitmapUtils.fromActivityResult(this, resultCode, data);
                if (photoBitmap != null) {
                    photoLayout.setVisibility( View.VISIBLE );
                    userPhoto.setImageBitmap(photoBitmap);
                    sendButton.setVisibility(View.VISIBLE);
                    giftButton.setVisibility(View.GONE);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Keeps the send and gift buttons in step with the field and, when Enter-to-send is on, turns
     * typed newlines into sends.
     */
    public final TextWatcher messageWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Send shows while the field has text or a photo is picked, gift otherwise: typing
            // "hi" shows send, and deleting it with no photo brings gift back.
            if ( TextUtil.textLength(messageField) > 0 || photoBitmap != null) {
                sendButton.setVisibility( View.VISIBLE );
                giftButton.setVisibility( View.GONE );
            } else {
                sendButton.setVisibility(View.GONE);
                giftButton.setVisibility( View.VISIBLE );
            }

            // Only the characters inserted by this edit, from start to start+count, are scanned;
            // each newline among them calls sendMessage, which clears the field with setText and
            // so fires this watcher again with nothing inserted.
            if ( enterWithFocus ) {
                for (int i = start; i < start+count; i++) {
                    if ( s.charAt(i) == '\n' ) {
                        sendMessage(ChatActivity.this);
                    }
                }
            }
        }

        public void afterTextChanged(Editable s) { }
    };

    /**
     * Pairs with onPause: marks the room active, registers the broadcast receiver and starts
     * polling, all of which onPause undoes.
     */
    @Override
    public void onResume() {
        super.onResume();

        chatVisible = true;

        // The bundle is read again, but bangSno is not taken from it here, so a room number
        // adopted from a server reply survives a resume.
        Intent intent = getIntent();
        intentInfo = intent.getBundleExtra("INFO");

        // Records this room under CURRENT_ACTIVE; onPause writes "0" in its place.
        setCurrentActive(bangSno);

        // The receiver hears local "HtMsg" broadcasts only while the screen is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("HtMsg"));

        // The task runs on the Timer's own thread and starts a poll only when no load is in
        // progress.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                if ( !loading ) {
                    new NewMessagePollTask().execute();
                }
            }
        };

        // A new Timer is built each time because a cancelled java.util.Timer cannot schedule
        // again. The first run comes after 1 second, then one every 7 seconds.
        refreshTimer = new Timer();
        refreshTimer.schedule(refreshTask, 1000L, 7000L);
    }

    /**
     * Reverses onResume so no poll or broadcast-triggered load starts while the screen is in the
     * background.
     */
    @Override
    public void onPause() {
        super.onPause();

        chatVisible = false;

        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        setCurrentActive("0");
    }

    /**
     * Stores the currently open chat room
     */
    public final void setCurrentActive(String bangsno) {
        // Writes the room number under CURRENT_ACTIVE in the private "Chat" preferences and
        // reassigns the prefs field on every call; commit writes synchronously before returning.
        prefs = getSharedPreferences("Chat", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("CURRENT_ACTIVE", bangsno);
        ed.commit();
    }

    //뒤로 버튼 제어 : 모든 내용은 여기서..
    @Override
    public void onBackPressed() {
        // The back key goes through leaveChat, so it may reopen MainActivity before this screen
        // finishes.
        leaveChat();
    }

    /**
     * Pending slide runnables are removed so they do not run against a destroyed screen; each
     * handler exists only on some paths, hence the null checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        AppUtil.cleanup(getApplicationContext());

        if ( alarmHandler != null ) {
            alarmHandler.removeCallbacks(alarmRunnable);
        }

        if ( mainHandler != null ) {
            mainHandler.removeCallbacks(mainRunnable);
        }
    }

    /**
     * Fetches the next older page of the room and inserts its rows at the front of the list. It
     * shares response, pageSuccess and pageEnd with InitialLoadTask and differs from it by also
     * sending new_user and last_wdate.
     */
    public class OlderMessagesTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if ( progressDialog == null ) {
                progressDialog = LoadingDialog.create(appContext, true);
            }

            loading = true;
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Incremented on the worker thread before the request is built, so the number has
            // already advanced when the reply is read.
            pageNumber++;

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("page", Integer.toString(pageNumber));
            param.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            param.put("user_uuid", AppUtil.getPref(appContext, "user_uuid"));
            param.put("user_sno2", intentInfo.getString("gcm_fuser_sno"));
            param.put("bang_sno", bangSno);
            param.put("new_user", newUser);
            param.put("last_wdate", lastWdate);
            param.put("user_device", "A");
            param.put("user_app", "HT1");
            param.put("chat_server", chatServer);

            response = AppUtil.postJson(
                    chatServer + "/chat/bang_2message_page.php",
                    param
            );

            // A missing key leaves pageSuccess and pageEnd holding the values of the previous
            // load.
            if (response != null) {
                try {
                    pageSuccess = response.getInt("success");
                    pageEnd = response.getInt("pageEnd");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(String Message){
            // Close progress run_dialog
            loading = false;
            if ( progressDialog != null ) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (response == null) {
                AppUtil.showAlert(ChatActivity.this, getString(R.string.internet_nogood));
            } else {
                if (pageSuccess == 1) {
                    try {
                        JSONArray dataList = response.getJSONArray("data_list");
                        // Inserting each row at index 0 reverses the reply order: with [x, y] on
                        // screen and reply rows [c, b], the list becomes [c, x, y] and then [b, c,
                        // x, y].
                        for (int i = 0; i < dataList.length(); i++) {
                            JSONObject row = (JSONObject) dataList.get(i);

                            ChatItem message = new ChatItem();
                            // Every key is read with getString or getBoolean, which throw
                            // JSONException when the key is absent; a row missing one ends the
                            // loop, leaving the rows added so far in the list without the notify,
                            // scroll and pageEnd steps below.
                            String messSno = row.getString("mess_sno");
                            message.isMine = row.getBoolean("mess_isme");
                            message.text = row.getString("mess_mess");
                            message.type = row.getString("mess_gubun");
                            message.writeDate = row.getString("mess_wdate");
                            message.userThumb = row.getString("user_thum");
                            message.userImage = row.getString("user_image");
                            message.userName = row.getString("user_name");
                            message.userSex = row.getString("user_sex");
                            message.userSno = row.getString("user_sno");
                            message.extra1 = row.getString("mess_add1");
                            String mess_add2 = row.getString("mess_add2");
                            String mess_add3 = row.getString("mess_add3");
                            String user_auth = row.getString("user_auth");

                            // For paging, add to the head of the messages
                            messages.add(0, message);
                        }

                        messageAdapter.notifyDataSetChanged();

                        // location 이동하기
                        messageList.setSelectionFromTop(messages.size() - newMessageCount, 0);

                        // Reached only when every row of the page parsed.
                        firstLoad = false;

                        // 1=end-of-pages 이므로 처리하지 않는다.
                        if (pageEnd == 1) {
                            // Setting the scroll listener to null once the server reports the last
                            // page means scrolling no longer reaches ChatScrollListener.
                            messageList.setOnScrollListener(null);
                        }

                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Asks the server for rows newer than last_wdate in this room and appends them. Status 1
     * updates points, hearts and the list; status 99 shows a non-cancelable notice and stops the
     * timer; other statuses change nothing.
     */
    public class NewMessagePollTask extends AsyncTask<String, String, JSONObject> {

        /**
         * Exposes the screen to anything holding this task, such as the listener built with it.
         */
        public final ChatActivity activity = ChatActivity.this;

        /**
         * Parsed on the worker thread; status stays 0 when the reply is null or lacks "success",
         * so neither branch in onPostExecute runs.
         */
        public int status;
        public String noticeMessage;
        public int userPoint;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            loading = true;
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            HashMap<String, String> param = new HashMap<>();
            param.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            param.put("user_uuid", AppUtil.getPref(appContext, "user_uuid"));
            param.put("bang_sno", bangSno);
            param.put("last_wdate", lastWdate);
            param.put("chat_server", chatServer);

            JSONObject jsonObj = AppUtil.postJson(
                    chatServer + "/chat/bang_message_2notread.php",
                    param
            );

            // The reply is returned even when one of the three fields failed to parse, so
            // onPostExecute still reads hearts and rows from it.
            if (jsonObj != null) {
                try {
                    status = jsonObj.getInt("success");
                    noticeMessage = jsonObj.getString("message");
                    userPoint = jsonObj.getInt("user_point");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Returning the reply lets onPostExecute read the heart values and rows from it
                // directly rather than through the shared response field.
                return jsonObj;
            }

            return null;
        }

        protected void onPostExecute(JSONObject result){
            loading = false;

            if ( result != null ) {
                // Status 99 shows a dialog the user must confirm through ChatLeaveClickListener,
                // and cancels the timer so no further polls run.
                if ( status == 99 ) {
                    new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.str_bang_alert)
                            .setMessage(noticeMessage)
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm, new ChatLeaveClickListener(this))
                            .show();

                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }
                } else if ( status == 1 ) {
                    // Update user point if success
                    updatePoint(ChatActivity.this, userPoint);

                    // updatePoint, called just above outside this try, stores the value as
                    // user_point and shows it with US grouping, so 12345 appears as 12,345; a
                    // failure below does not undo it.
                    try {
                        // Update heart information
                        int valueHeart = result.getInt("heart_value");
                        int totalHeart = result.getInt("heart_total");
                        int addHeart = result.getInt("heart_add");
                        updateHearts(ChatActivity.this, valueHeart, totalHeart, addHeart);

                        // Rows are appended in reply order, unlike the loads, which insert at the
                        // front.
                        JSONArray dataList = result.getJSONArray("data_list");
                        for (int i = 0; i < dataList.length(); i++) {
                            JSONObject row = (JSONObject) dataList.get(i);

                            ChatItem message = new ChatItem();
                            String messSno = row.getString("mess_sno");
                            message.isMine = row.getBoolean("mess_isme");
                            message.text = row.getString("mess_mess");
                            message.type = row.getString("mess_gubun");
                            message.writeDate = row.getString("mess_wdate");
                            message.userThumb = row.getString("user_thum");
                            message.userImage = row.getString("user_image");
                            message.userName = row.getString("user_name");
                            message.userSex = row.getString("user_sex");
                            message.userSno = row.getString("user_sno");
                            message.extra1 = row.getString("mess_add1");
                            String mess_add2 = row.getString("mess_add2");
                            String mess_add3 = row.getString("mess_add3");
                            String user_auth = row.getString("user_auth");

                            // A row with a missing key stops the loop; rows added before it stay
                            // in the list without a redraw or scroll.
                            messages.add(message);
                        }

                        messageAdapter.notifyDataSetChanged();
                        // location to the bottom of the scrollbar
                        scrollToBottom(ChatActivity.this);
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }
                }

                // The loading dialog is closed only when a reply arrived; this task never creates
                // one itself.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }

    /**
     * Loads page 1 of the room, replacing the whole list, and applies the room-level values: room
     * number, hearts, friend and block flags, points, alarm text and the deleted flag. Its
     * onPostExecute applies these in separate try blocks so one missing key does not skip the
     * others.
     */
    public class InitialLoadTask extends AsyncTask<String, String, String> {

        // "" until a reply carries them, so a failure reply keeps the room and its input as they
        // are.
        public String responseBangSno = "";
        public String bangDeleted = "";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if ( progressDialog == null ) {
                progressDialog = LoadingDialog.create(appContext, true);
            }

            loading = true;
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Resets paging so the next OlderMessagesTask asks for page 2; this request sends
            // neither new_user nor last_wdate.
            pageNumber = 1;

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("page", Integer.toString(pageNumber));
            param.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            param.put("user_uuid", AppUtil.getPref(appContext, "user_uuid"));
            param.put("user_sno2", intentInfo.getString("gcm_fuser_sno"));
            param.put("bang_sno", bangSno);
            param.put("user_device", "A");
            param.put("user_app", "HT1");
            param.put("chat_server", chatServer);

            response = AppUtil.postJson(
                    chatServer + "/chat/bang_2message_page.php",
                    param
            );

            if (response != null) {
                try {
                    pageSuccess = response.getInt("success");
                    pageEnd = response.getInt("pageEnd");

                    responseBangSno = response.getString("bang_sno");
                    bangDeleted = response.getString("is_bang_del");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Any reply, whatever its success value, still updates the room number, the flags and the
         * deleted state below; only the message list depends on pageSuccess being 1.
         */
        protected void onPostExecute(String result){
            loading = false;

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (response == null) {
                AppUtil.showAlert(ChatActivity.this, getString(R.string.internet_nogood));
            } else {
                // Keep the room number assigned by the server
                if ( bangSno.equals("") ) {
                    // Only an empty room number is replaced, and the new number is also recorded
                    // as the active room. If the reply lacked bang_sno the value stays "".
                    bangSno = responseBangSno;
                    setCurrentActive(bangSno);
                }

                if (pageSuccess == 1) {
                    try {
                        // Clearing first makes a repeat of this task replace the history instead
                        // of duplicating it.
                        messages.clear();

                        // Display heart values
                        int valueHeart = response.getInt("heart_value");
                        int totalHeart = response.getInt("heart_total");
                        int addHeart = response.getInt("heart_add");
                        updateHearts(ChatActivity.this, valueHeart, totalHeart, addHeart);

                        JSONArray dataList = response.getJSONArray("data_list");
                        for (int i = 0; i < dataList.length(); i++) {
                            JSONObject row = (JSONObject) dataList.get(i);

                            ChatItem message = new ChatItem();
                            String messSno = row.getString("mess_sno");
                            message.isMine = row.getBoolean("mess_isme");
                            message.text = row.getString("mess_mess");
                            message.type = row.getString("mess_gubun");
                            message.writeDate = row.getString("mess_wdate");
                            message.userThumb = row.getString("user_thum");
                            message.userImage = row.getString("user_image");
                            message.userName = row.getString("user_name");
                            message.userSex = row.getString("user_sex");
                            message.userSno = row.getString("user_sno");
                            message.extra1 = row.getString("mess_add1");
                            String mess_add2 = row.getString("mess_add2");
                            String mess_add3 = row.getString("mess_add3");
                            String user_auth = row.getString("user_auth");

                            // For paging, add to the head of the messages
                            messages.add(0, message);
                        }

                        messageAdapter.notifyDataSetChanged();

                        // Location to the bottom of the scrollbar
                        scrollToBottom(ChatActivity.this);

                        // The scroll above lands on the newest message, which is last after the
                        // reversal in the loop.
                        firstLoad = false;

                        // 1=end-of-pages 이므로 처리하지 않는다.
                        if (pageEnd == 1) {
                            messageList.setOnScrollListener(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This block is separate from the message block, so the friend, block, point and
                // alarm values are applied even when the message list fails to parse; a missing
                // key here stops only the remaining steps of this block.
                try {
                    isFriend = response.getBoolean("flag_friend");
                    isBlocked = response.getBoolean("flag_block");

                    // Update point
                    int userPoint = response.getInt("user_point");

                    updateFavoriteIcon(ChatActivity.this);
                    updatePoint(ChatActivity.this, userPoint);

                    String slideText = response.getString("chatAlarm");

                    // The alarm text is set even when it is empty; the delayed slide is scheduled
                    // only for non-empty text while alarmShown is still false. alarmShown is not
                    // set here, so a later send reply can still slide the panel.
                    alarmText.setText(Html.fromHtml(slideText));

                    // alarmRunnable is ChatSlideShowRunnable, posted on a new Handler tied to the
                    // main thread 1200 ms from now.
                    if (! slideText.equals("") && !alarmShown ) {
                        // Show the alarm panel after a short delay
                        alarmHandler = new Handler();
                        alarmHandler.postDelayed(alarmRunnable, 1200);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A deleted room ("Y") hides the gift and attach buttons, disables the field with
                // a fixed hint and stops the polling timer; the broadcast receiver stays
                // registered until onPause.
                if (bangDeleted.equals("Y")) {
                    giftButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    messageField.setHint("삭제된 대화방으로 더이상 대화를 할수 없습니다");
                    messageField.setEnabled(false);

                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }
                }
            }
        }
    }

    /**
     * Uploads one message as multipart form data and, on success, appends the rows the server
     * returns. It sets no loading flag and opens no loading dialog, so it can run beside a poll.
     */
    public class SendMessageTask extends AsyncTask<String, String, String> {

        /**
         * Exposes the screen to the dialog listeners built with this task.
         */
        public final ChatActivity activity = ChatActivity.this;

        /**
         * Stays null unless the upload returns a body; onPostExecute treats null as a network
         * failure.
         */
        public String responseBody = null;

        @Override
        protected String doInBackground(String... params)
        {
            Charset charset = Charset.forName("UTF-8");
            String url = chatServer + "/chat/mess_2send.php";

            // Text parts are encoded as UTF-8 in BROWSER_COMPATIBLE mode; the optional image part
            // is added last.
            MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            try {
                StringBody userUuid = new StringBody(AppUtil.getPref(ChatActivity.this, "user_uuid"), charset);
                StringBody fromUserSno = new StringBody(AppUtil.getPref(ChatActivity.this, "user_sno"), charset);
                StringBody toUserSno = new StringBody(intentInfo.getString("gcm_fuser_sno"), charset);
                // params must hold three strings in the order message text, gift code, gift image;
                // plain text sends pass "" for the last two.
                StringBody messtext = new StringBody(params[0], charset);
                StringBody giftCode = new StringBody(params[1], charset);
                StringBody giftImage = new StringBody(params[2], charset);
                StringBody userDevice = new StringBody("A", charset);
                StringBody userApp = new StringBody("HT1", charset);
                StringBody chatServerObj = new StringBody(chatServer, charset);
                StringBody newUserObj = new StringBody(newUser, charset);

                request.addPart("user_uuid", userUuid);
                request.addPart("from_user_sno", fromUserSno);
                request.addPart("to_user_sno", toUserSno);
                request.addPart("to_message", messtext);
                request.addPart("gift_code", giftCode);
                request.addPart("gift_image", giftImage);
                request.addPart("user_device", userDevice);
                request.addPart("user_app", userApp);
                request.addPart("chat_server", chatServerObj);
                request.addPart("new_user", newUserObj);

                // Attach the picked image
                if (photoBitmap != null) {

                    // The file part is named after the stored user_sno with a .jpg suffix.
                    String photoName = AppUtil.getPref(appContext, "user_sno")+".jpg";

                    // Convert bitmap to byte array
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int bf_quality = 100;
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, bf_quality, bos);

                    /**
                     * 이미지 용량에 맞게 조절하기 350kb 이하로 처리
                     */
                    byte[] bitmapByte = bos.toByteArray();
                    // Recompresses at a quality 10 lower each pass until the byte count divided by
                    // 1024, rounded down, is at most 350. For example 359,424 bytes gives 351 and
                    // another pass, while 359,423 bytes gives 350 and stops.
                    while( bitmapByte.length / 1024 > 350) {
                        bf_quality -= 10;
                        bos.reset();
                        photoBitmap.compress(Bitmap.CompressFormat.JPEG, bf_quality, bos);
                        bitmapByte = bos.toByteArray();
                    }

                    ByteArrayBody bmpPart = new ByteArrayBody(bitmapByte, photoName);

                    request.addPart("bf_file[]", bmpPart);
                }

                String res = AppUtil.postMultipart(url, request);

                if ( res != null ) {
                    responseBody = res;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return responseBody;
        }

        /**
         * Handles the upload reply on the main thread: a network failure, status 0, status 2, or
         * any other status treated as success.
         */
        protected void onPostExecute(String responseBody){
            // On a network failure the send button comes back; the typed text was already cleared
            // by sendMessage, while a picked photo stays set.
            if (responseBody == null) {
                AppUtil.showToast(ChatActivity.this, getString(R.string.internet_nogood));

                sendButton.setVisibility(View.VISIBLE);
                giftButton.setVisibility( View.GONE );

            } else {
                // Update response string into JSON Object
                try {
                    // message, user_point, chatAlarm, bang_sno and the three heart keys are read
                    // before status is checked, so even a failure reply must carry them; a missing
                    // one lands in the catch below, which shows only the error toast.
                    JSONObject response = new JSONObject(responseBody);

                    int status = response.getInt("success");
                    String noticeMessage = response.getString("message");
                    int userPoint = response.getInt("user_point");
                    String slideText = response.getString("chatAlarm");
                    String newBangSno = response.getString("bang_sno");

                    // A room created by this first message gets its number here, and it also
                    // becomes the active room.
                    if ( bangSno.equals("") ) {
                        bangSno = newBangSno;
                        setCurrentActive(newBangSno);
                    }

                    // Display heart values
                    int valueHeart = response.getInt("heart_value");
                    int totalHeart = response.getInt("heart_total");
                    int addHeart = response.getInt("heart_add");
                    updateHearts(ChatActivity.this, valueHeart, totalHeart, addHeart);

                    // Status 0 and status 2 leave photoBitmap and its preview in place, so the
                    // photo goes with the next attempt.
                    if (status == 0) { // FALSE

                        new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle(R.string.fail)
                                .setMessage(noticeMessage)
                                .setPositiveButton(R.string.confirm, new SendFailDialogListener(this))
                                .show();

                        sendButton.setVisibility(View.VISIBLE);
                        giftButton.setVisibility(View.GONE);

                    } else if (status == 2) { // SHOW NEEDED POINT FUNCTION

                        // Status 2 opens the buy-points dialog, with the notice rendered as HTML.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle(R.string.infor);
                        builder.setMessage(Html.fromHtml(noticeMessage));
                        builder.setPositiveButton(R.string.confirm, new ChatPointBuyDialogListener(this))
                               .setNegativeButton(R.string.cancel, new SendCancelDialogListener(this));
                        builder.show();

                        sendButton.setVisibility(View.VISIBLE);
                        giftButton.setVisibility(View.GONE);
                    } else {

                        // build the message object
                        JSONArray dataList = response.getJSONArray("data_list");
                        // Rows from a send reply fill fewer fields than the load tasks: userImage
                        // and userName are not set on them.
                        for (int i = 0; i < dataList.length(); i++) {
                            JSONObject row = (JSONObject) dataList.get(i);

                            // Each row is appended after the existing history, matching the poll
                            // order.
                            ChatItem message = new ChatItem();
                            String messSno = row.getString("mess_sno");
                            message.isMine = row.getBoolean("mess_isme");
                            message.text = row.getString("mess_mess");
                            message.type = row.getString("mess_gubun");
                            message.writeDate = row.getString("mess_wdate");
                            message.userThumb = row.getString("user_thum");
                            message.userSex = row.getString("user_sex");
                            message.userSno = row.getString("user_sno");
                            message.extra1 = row.getString("mess_add1");
                            String mess_add2 = row.getString("mess_add2");
                            String mess_add3 = row.getString("mess_add3");
                            String user_auth = row.getString("user_auth");

                            messages.add(message);
                        }

                        // scroll to bottom
                        messageAdapter.notifyDataSetChanged();
                        scrollToBottom(ChatActivity.this);

                        // point
                        updatePoint(ChatActivity.this, userPoint);

                        if (! slideText.equals("")) {
                            alarmText.setText(Html.fromHtml(slideText));
                        }

                        // The slide opens only for the first non-empty chatAlarm in a send reply,
                        // and only while the panel is closed; later texts just replace the wording
                        // above.
                        if ( !slideText.equals("") && !alarmShown) {
                            // Display alarm-message only once in a session
                            alarmShown = true;

                            if ( !hiddenPanelShown ) {
                                slideUpDown(hiddenPanel);
                            }
                        }

                        // After success the composer returns to idle: gift button showing, photo
                        // and preview cleared.
                        sendButton.setVisibility(View.GONE);
                        giftButton.setVisibility( View.VISIBLE );
                        photoBitmap = null;
                        photoLayout.setVisibility( View.GONE );
                    }

                } catch ( Exception e ) {
                    Toast.makeText(getApplicationContext(), "Message Send Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends points to another user and, when the server accepts, posts the gift as a chat message
     * through SendMessageTask. Result 2 offers to buy points, 1 succeeds, and any other value
     * shows the server message.
     */
    public class GiftSendTask extends AsyncTask<String, String, String> {

        /**
         * Exposes the screen to the dialog listeners built with this task.
         */
        public final ChatActivity activity = ChatActivity.this;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if ( progressDialog == null ) {
                progressDialog = LoadingDialog.create(appContext, true);
            }

        }

        @Override
        protected String doInBackground(String... params)
        {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            param.put("user_uuid", AppUtil.getPref(appContext, "user_uuid"));
            // params[0] is the recipient's user number and params[1] the point amount; the other
            // gift fields go out empty, and the reply supplies the code and image.
            param.put("to_user_sno", params[0]);
            param.put("gift_code", "");
            param.put("gift_name", "");
            param.put("gift_point", params[1]);
            param.put("gift_image", "");
            param.put("user_device", "A");
            param.put("user_app", "HT1");

            // Stores into the shared response field, which onPostExecute checks for null.
            response = AppUtil.postJson(
                    "https://chat.example/chat/gift_send.php",
                    param
            );

            if (response != null) {
                try {
                    giftResult = response.getInt("success");
                    giftMessage = response.getString("message");
                    giftCode = response.getString("giftCode");
                    giftImage = response.getString("giftImage");
                } catch (JSONException e ) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(String Message){
            // Close progress run_dialog
            if ( progressDialog != null ) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (response == null) {
                AppUtil.showAlert(ChatActivity.this, getString(R.string.internet_nogood));
            } else {
                // giftResult keeps its previous value when the reply lacks "success", so a stale
                // code can decide the branch.
                if ( giftResult == 2 ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle(R.string.infor);
                    builder.setMessage(Html.fromHtml(giftMessage));
                    builder.setPositiveButton(R.string.confirm, new ChatPointBuyClickListener(this))
                           .setNegativeButton(R.string.cancel, new GiftCancelDialogListener(this));
                    builder.show();

                } else if ( giftResult == 1 ) {
                    if ( alertDialog != null ) {
                        alertDialog.dismiss();
                    }

                    AppUtil.showToast(ChatActivity.this, getResources().getString(R.string.gift_success));

                    // Chains a send using the reply's message, code and image, in
                    // SendMessageTask's parameter order.
                    new SendMessageTask().execute(giftMessage, giftCode, giftImage);

                } else {
                    new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.infor)
                            .setMessage(giftMessage)
                            .setPositiveButton(R.string.confirm, new GiftErrorDialogListener(this))
                            .show();
                }
            }
        }
    }

    /**
     * Asks the server to delete the current room and leaves the screen when the server reports
     * success.
     */
    public class DeleteBangTask extends AsyncTask<String, String, String> {

        public int success;
        public String message;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if ( progressDialog == null ) {
                progressDialog = LoadingDialog.create(appContext, true);
            }

        }

        @Override
        protected String doInBackground(String... params)
        {

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            param.put("user_uuid", AppUtil.getPref(appContext, "user_uuid"));
            param.put("bang_sno", bangSno);
            param.put("user_device", "A");
            param.put("user_app", "HT1");

            JSONObject jsonObj = AppUtil.postJson(
                    "https://chat.example/chat/bang_delete.php",
                    param
            );

            if (jsonObj != null) {
                try {
                    success = jsonObj.getInt("success");
                    message = jsonObj.getString("message");
                } catch (JSONException e ) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(String Message){
            // Close progress run_dialog
            if ( progressDialog != null ) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // A null reply leaves success at 0, so it is handled by the error dialog.
            if (success == 1) {
                AppUtil.showToast(ChatActivity.this, getResources().getString(R.string.str_del_ok));

                // Success leaves through leaveChat, which may reopen MainActivity before
                // finishing.
                leaveChat();
            } else {
                new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.infor)
                        .setMessage(message)
                        .setPositiveButton(R.string.confirm, new DeleteBangErrorDialogListener(this))
                        .show();
            }
        }
    }

    /**
     * Adds or removes the other user as a friend; the request asks for the opposite of isFriend,
     * and the local flag and icon change only after the server reports success.
     */
    public class FriendToggleTask extends AsyncTask<String, String, String> {

        public int success;
        public String message;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            param.put("user_uuid", AppUtil.getPref(appContext, "user_uuid"));
            param.put("fr_user_sno", intentInfo.getString("gcm_fuser_sno"));
            param.put("user_device", "A");
            param.put("user_app", "HT1");
            // "N" when already a friend, "Y" otherwise.
            param.put("flag_friend", isFriend ? "N" : "Y");

            JSONObject jsonObj = AppUtil.postJson(
                    "https://chat.example/chat/bang_friend.php",
                    param
            );

            if (jsonObj != null) {
                try {
                    success = jsonObj.getInt("success");
                    message = jsonObj.getString("message");
                } catch (JSONException e ) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * This task opens no loading dialog of its own, but closes the shared one if another task
         * left it open.
         */
        protected void onPostExecute(String Message){
            // Close progress run_dialog
            if ( progressDialog != null ) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Only a reply with success 1 flips isFriend; a null reply leaves success at 0 and
            // shows the error dialog.
            if (success == 1) {
                if (isFriend) {
                    isFriend = false;
                    AppUtil.showToast(ChatActivity.this, getResources().getString(R.string.str_friend_free));
                } else {
                    isFriend = true;
                    AppUtil.showToast(ChatActivity.this, getResources().getString(R.string.str_friend_ok));
                }

                updateFavoriteIcon(ChatActivity.this);

            } else {
                new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.infor)
                        .setMessage(message)
                        .setPositiveButton(R.string.confirm, new FriendErrorDialogListener(this))
                        .show();
            }

        }
    }

    /**
     * Blocks or unblocks the other user in this room, following the same pattern as the friend
     * toggle; confirmBlock starts it.
     */
    public class BlockToggleTask extends AsyncTask<String, String, String> {

        public int success;
        public String message;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_sno", AppUtil.getPref(appContext, "user_sno"));
            param.put("user_uuid", AppUtil.getPref(appContext, "user_uuid"));
            param.put("bl_user_sno", intentInfo.getString("gcm_fuser_sno"));
            param.put("bang_sno", bangSno);
            param.put("user_device", "A");
            param.put("user_app", "HT1");
            // "N" when already blocked, "Y" otherwise; bang_sno is sent as well.
            param.put("flag_block", isBlocked ? "N" : "Y");

            JSONObject jsonObj = AppUtil.postJson(
                "https://chat.example/chat/bang_block.php",
                    param
            );

            if (jsonObj != null) {
                try {
                    success = jsonObj.getInt("success");
                    message = jsonObj.getString("message");
                } catch (JSONException e ) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(String Message){
            // Close progress run_dialog
            if ( progressDialog != null ) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // The icon is redrawn after the flip, and the block icon takes precedence over the
            // friend icon.
            if (success == 1) {
                if (isBlocked) {
                    isBlocked = false;
                    AppUtil.showToast(ChatActivity.this, getResources().getString(R.string.str_block_free));
                } else {
                    isBlocked = true;
                    AppUtil.showToast(ChatActivity.this, getResources().getString(R.string.str_block_ok));
                }

                updateFavoriteIcon(ChatActivity.this);

            } else {
                new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.infor)
                        .setMessage(message)
                        .setPositiveButton(R.string.confirm, new BlockErrorDialogListener(this))
                        .show();
            }
        }
    }

    /**************************************************************
     *  GENERAL UTILITY FUNCTIONS
     **************************************************************/
    public static void sendMessage(ChatActivity activity) {
        // Validates the field and starts SendMessageTask; called from the send button's listener
        // and from the watcher for each typed newline.
        String messtext = TextUtil.trimmedText(activity.messageField);

        // Checks for validation
        if (TextUtils.isEmpty(messtext) && activity.photoBitmap == null) {
            // A message needs text or a photo; with neither, the field is cleared and an alert is
            // shown.
            activity.messageField.setText("");
            AppUtil.showAlert(activity, activity.getString(R.string.no_message));
        } else {
            // Text longer than 500 characters shows a dialog and stays in the field for editing:
            // 500 characters are sent, 501 are not. A photo with empty text passes validation and
            // sends "" as the message.
            if ( messtext.length() > 500 ) {
                new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.infor)
                        .setMessage(R.string.word_long)
                        .setPositiveButton(R.string.confirm, new ChatDialogNoOpListener(activity))
                        .show();
            } else {
                // The field is cleared and send swapped for gift before the request starts;
                // SendMessageTask shows send again when the reply is a failure.
                activity.messageField.setText("");

                activity.sendButton.setVisibility( View.GONE );
                activity.giftButton.setVisibility(View.VISIBLE);

                // Started with an empty gift code and image, so the server treats it as a plain
                // message.
                activity.new SendMessageTask().execute(messtext, "", "");
            }
        }
    }

    /**
     * Opens or closes the panel according to hiddenPanelShown, playing ani_down when opening and
     * ani_up when closing. The view argument is not used; the hiddenPanel field is the one
     * animated.
     */
    public void slideUpDown(View view) {
        Animation slide;
        if ( !hiddenPanelShown ) {
            slide = AnimationUtils.loadAnimation(this, R.anim.ani_down);
            hiddenPanel.startAnimation(slide);
            hiddenPanel.setVisibility(View.VISIBLE);
            hiddenPanelShown = true;
        } else {
            slide = AnimationUtils.loadAnimation(this, R.anim.ani_up);
            hiddenPanel.startAnimation(slide);
            hiddenPanel.setVisibility(View.INVISIBLE);
            hiddenPanelShown = false;

        }
    }

    // to handle new messages events
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        // Registered only between onResume and onPause, so it runs while this room is on screen.
        @Override
        public void onReceive(Context context, final Intent intent) {

            // The broadcast must carry gcm_bang_sno, since equals is called on it directly.
            String curr_bangSno = intent.getStringExtra("gcm_bang_sno");

            // A message for this room starts a poll unless a load is in progress; the poll fetches
            // the new rows rather than reading them from the broadcast.
            if ( curr_bangSno.equals(bangSno) ) {
                if (!loading) {
                    new NewMessagePollTask().execute();
                }
            } else {
                // A message for another room only changes the panel text and opens the panel if it
                // is closed.
                alarmText.setText(Html.fromHtml( getResources().getString(R.string.str_chat_another) ));

                // Open slider to display that there is a new message
                if ( !hiddenPanelShown ) {
                    slideUpDown(hiddenPanel);
                }
            }
        }
    };

    /**
     * Every way out of the screen in this class, including back and a successful delete, ends
     * here.
     */
    public final void leaveChat() {
        // When MainActivity is not running and the other user's number is 100 or more,
        // MainActivity is started as a fresh task that clears the existing one. For "45", or with
        // MainActivity running, the screen just finishes.
        if ( !MainActivity.active && Integer.valueOf(intentInfo.getString("gcm_fuser_sno")) >= 100) {
            Intent intent = new Intent(ChatActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        finish();
    }

    // Asks for confirmation before blocking; unblocking runs at once
    public final void confirmBlock() {
        // Both paths dismiss alertDialog after starting the task; the cancel button does nothing,
        // leaving isBlocked unchanged.
        if ( !isBlocked ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle(R.string.block_title);
            builder.setMessage(R.string.block_confirm);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    new BlockToggleTask().execute();
                    if ( alertDialog != null ) {
                        alertDialog.dismiss();
                    }
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) { }
            });
            builder.show();
        } else {
            new BlockToggleTask().execute();
            if ( alertDialog != null ) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Selects the last row by the ListView's own count rather than messages.size(), so it follows
     * what the adapter exposes.
     */
    public static void scrollToBottom(ChatActivity activity) {
        int count = activity.messageList.getCount();
        activity.messageList.setSelection(count - 1);
    }

    // Update current point and view upon success
    public static void updatePoint(ChatActivity activity, int newPoint) {
        // Update point
        AppUtil.putPref(appContext, "user_point", newPoint);

        // Update UI
        activity.pointText.setText( NumberFormat.getNumberInstance(Locale.US).format(newPoint) );
    }

    /**
     * Starts from the blank image so clearing both flags removes the icon. For example friend and
     * blocked shows the block icon, friend only shows the heart-style favorite icon, neither shows
     * the blank image.
     */
    public static void updateFavoriteIcon(ChatActivity activity) {
        // Update the combined block/unblock and friend/unfriend icon
        activity.favoriteButton.setImageResource(R.drawable.blank_dot);
        // The friend icon applies first and the block check below overrides it.
        if (activity.isFriend) {
            activity.favoriteButton.setImageResource(R.drawable.ic_favorite_white_24dp);
        }

        // Block icon overrides friend icon
        if (activity.isBlocked) {
            activity.favoriteButton.setImageResource(R.drawable.ic_block_white_24dp);
        }
    }

    /**
     * Rebuilds the heart row from scratch: valueHeart filled hearts followed by totalHeart minus
     * valueHeart grey ones. For example 3 of 5 gives three filled and two grey.
     */
    public static void updateHearts(
        ChatActivity activity, int valueHeart, int totalHeart, int addHeart
    ) {
        // Removing all views first keeps repeated calls from stacking hearts.
        activity.heartLayout.removeAllViews();

        for (int i = 0; i < valueHeart; i++) {
            ImageView image = new ImageView(appContext);
            image.setImageResource(R.drawable.icon_heart);
            image.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            activity.heartLayout.addView(image);
        }

        // When valueHeart exceeds totalHeart the difference is negative and no grey hearts are
        // added.
        int remainHeart = totalHeart - valueHeart;
        for (int i = 0; i < remainHeart; i++) {
            ImageView image = new ImageView(appContext);
            image.setImageResource(R.drawable.icon_heart_grey);
            image.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            activity.heartLayout.addView(image);
        }

        // Only a positive addHeart changes the text, formatted with US grouping, so 1200 shows as
        // +1,200; zero or less keeps whatever text was there before.
        if (addHeart > 0) {
            activity.payAddText.setText(
                    TextUtil.builder("+")
                    .append(NumberFormat.getNumberInstance(Locale.US).format(addHeart))
                    .toString()
            );
        }
    }
}
