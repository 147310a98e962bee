/*
 * Builds the video chat tab screen: a search box, tab buttons that swap a ChatFragment carrying a
 * distance argument into a child container, a notice banner and an ad banner. onCreateView wires
 * the views, shows tab 0 and starts one NoticeTask. onResume starts a Timer that launches an
 * AdBannerTask one second later and then every eight seconds, and onPause cancels it. Both tasks
 * post stored user preferences to a server and apply the JSON reply on the UI thread.
 * searchLayout, keywordField and searchOpen are static, so the most recently built view's widgets
 * serve every instance.
 */
package app.chat.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.ProfileActivity;
import me.calrivik.chat.activity.TalkWriteNew;

import org.json.JSONException;
import org.json.JSONObject;

import common.util.AppUtil;

// 영상 채팅 탭 화면
public class VideoFragment extends Fragment implements View.OnClickListener{
    /**
     * Set to the hosting activity in both onCreate and onCreateView. The tasks read preferences
     * through it, Glide loads into it, and showTab builds its dialogs with it.
     */
    public Context context;

    /**
     * These are static, so they are shared by every instance and reassigned each time onCreateView inflates
     * the layout.
     */
    public static LinearLayout searchLayout;
    public static EditText keywordField;
    public Button searchButton;

    public Button tabAll;
    public Button tabFirst;
    public Button tabSecond;
    public Button tabThird;
    public Button tabFourth;
    public Button tabWrite;

    /**
     * Last tab passed to showTab; the search button reuses it, so a search keeps the current
     * distance filter. It only takes 0, 1, 2, 3 or 5, because tab4 opens the writing screen
     * without changing it.
     */
    public int currentTab;

    /**
     * Sent as ad_page with every banner request.
     */
    public String adPage = "video";
    public LinearLayout adLayout;
    public ImageView adImage;
    /**
     * Replaced by each banner reply that carries a non-empty image.
     */
    public String adUrl;

    /**
     * Reset to false each time onResume starts the banner refresh.
     */
    public static Boolean searchOpen = false;
    /**
     * Non-null only between onResume and onPause; onPause cancels it.
     */
    public Timer refreshTimer;
    public TimerTask refreshTask;

    public LinearLayout noticeLayout;
    /**
     * Filled by NoticeTask on its background thread and read in its onPostExecute on the UI
     * thread.
     */
    public String noticeMessage, noticeBackColor, noticeLinkUrl, noticeTitle;
    public TextView noticeText;
    /**
     * Stays null until a reply is parsed through the viewOk key.
     */
    public Boolean noticeViewOk;
    /**
     * Holds the raw notice reply, or null when the request returned nothing, which onPostExecute
     * reports as a connection message.
     */
    public JSONObject noticeJson = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        getActivity();
        context = getActivity();

        String title = getString(R.string.menu_video);
        // Writes the tab title into the host activity's static title view each time the view is
        // built.
        MainActivity.titleText.setText(title);

        // 공지 보이기
        noticeLayout = view.findViewById(R.id.layNotice);
        noticeText = view.findViewById(R.id.txtNotice);

        // 검색 필드 설정
        searchLayout = view.findViewById(R.id.laySearch);
        keywordField = view.findViewById(R.id.edtKeyword);
        // Cleared so the first showTab below passes the keyword check. keywordField is static, so
        // rebuilding the view also resets the shared field.
        keywordField.setText("");

        // 검색 버튼 클릭
        searchButton = view.findViewById(R.id.btnSearch);
        // Re-shows the current tab. showTab first rejects a one-character keyword with a dialog.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(currentTab);
            }
        });

        SharedPreferences pref = getActivity().getSharedPreferences("chat_order", 0);
        String viewGrid = pref.getString("view_grid", "");

        // 탭 버튼 클릭
        tabAll = view.findViewById(R.id.tab0);
        // All six tab buttons share this fragment's onClick, which maps view ids to tab numbers.
        tabAll.setOnClickListener(this);
        tabFirst = view.findViewById(R.id.tab1);
        tabFirst.setOnClickListener(this);
        tabSecond = view.findViewById(R.id.tab2);
        tabSecond.setOnClickListener(this);
        tabThird = view.findViewById(R.id.tab3);
        tabThird.setOnClickListener(this);
        tabFourth = view.findViewById(R.id.tab4);
        tabFourth.setOnClickListener(this);
        tabWrite = view.findViewById(R.id.tab5);
        tabWrite.setOnClickListener(this);

        // showTab reads keywordField and every tab button, so this first call has to come after
        // all of them are assigned above.
        currentTab = 0;
        showTab(currentTab);

        // 공지 읽기 시작
        getActivity();
        NoticeTask noticeTask = new NoticeTask();
        // The notice is fetched once per view creation, while the ad banner is refreshed from
        // onResume.
        noticeTask.execute();

        // 광고 배너
        adLayout = view.findViewById(R.id.layAD);
        // adLayout and adImage are assigned here, before onResume's first timer tick one second
        // later, and AdBannerTask.onPostExecute draws into them.
        adImage = view.findViewById(R.id.imgAD);

        return view;
    }

    @Override
    public void onPause() {

        // A cancelled Timer cannot be scheduled again, so onResume always builds a new one.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        searchOpen = false;

        // A new TimerTask is made on every onResume, since a TimerTask can be scheduled only once. run()
        // is called on the Timer's own thread, and each tick starts a new AdBannerTask.
        refreshTask = new TimerTask() {
            public void run() {
                getActivity();
                AdBannerTask adBannerTask = new AdBannerTask();
                adBannerTask.execute();
            }
        };

        refreshTimer = new Timer();
        // A periodic Timer.schedule is fixed-delay, timing each run from the previous run's start.
        // run() returns right after starting an AsyncTask, so ticks do not wait for a banner
        // reply.
        refreshTimer.schedule(refreshTask, 1000, 8000); // 1초 후 실행하고 8초마다 반복 실행

    }

    // 광고 배너정보
    public class AdBannerTask extends AsyncTask<String, JSONObject, JSONObject> {
        /**
         * Enclosing fragment, exposed to the click listener that receives this task.
         */
        public final VideoFragment owner = VideoFragment.this;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Request fields: the stored user serial, uuid and sex, this fragment's adPage, and
            // fixed device and app codes.
            HashMap<String, String> map = new HashMap<>();
            map.put("user_sno", AppUtil.getPref(context, "user_sno"));
            map.put("user_uuid", AppUtil.getPref(context, "user_uuid"));
            map.put("user_sex", AppUtil.getPref(context, "user_sex"));
            map.put("ad_page", adPage);
            map.put("user_device", "A");
            map.put("user_app", "HT1");
            // A null result skips all banner updates in onPostExecute.
            return AppUtil.postJson("https://app.service.example/chat/ad_banner.php", map);
        }

        @Override
        protected void onPostExecute(JSONObject serverData) {
            String adImageGot = "";

            // An empty ad_image keeps the current banner. A missing key or an empty or malformed
            // ad_backcolor drops this update.
            if (serverData != null) {
                try {
                    adImageGot = serverData.getString("ad_image");
                    if (!adImageGot.equals("")) {
                        // adUrl is stored before the colour is parsed. A reply with a bad colour
                        // still replaces adUrl, but the background, image and click listener stay
                        // as they were.
                        adUrl = serverData.getString("ad_url");
                        String adColor = serverData.getString("ad_backcolor");
                        int colorInt = Color.parseColor(adColor);
                        adLayout.setBackgroundColor(colorInt);

                        // 광고 이미지 로딩
                        Glide.with(context).load(adImageGot).into(adImage);

                        // 광고 배너 클릭
                        adLayout.setOnClickListener(new VideoAdClickListener(this));
                      }
                } catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException ignored) {
                }
            }
        }
    }

    // 탭 선택 및 목록 프래그먼트 교체
    public void showTab(int tabID) {

        // The keyword comes from the static field, so it is whatever the latest built view holds.
        String searchKeyword = keywordField.getText().toString();

        // An empty keyword passes. A one-character keyword such as "a" shows the dialog and
        // returns before any tab changes, while "ab" passes.
        if(!(searchKeyword.equals(""))) {
            if(searchKeyword.length() < 2) {
                new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.infor)
                        .setMessage("\uac80\uc0c9\uc5b4\ub294 \ucd5c\uc18c 2\uae00\uc790 \uc774\uc0c1 \uc785\ub825\ud558\uc154\uc57c \ud569\ub2c8\ub2e4.")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Returns focus to the search field when the dialog is confirmed.
                                keywordField.requestFocus();
                            }
                        }).show();
                return;
            }
        }

        // Distance per tab: 0 gives "", 1 gives "100", 2 gives "20", 3 gives "10" and 5 gives
        // "me". Any other id keeps "" and leaves every button's selection as it was.
        String distance = "";

        switch (tabID) {
            case 0:
                distance = "";
                // Each case selects exactly one button. tabFourth is deselected in every case and
                // never selected.
                tabAll.setSelected(true);
                tabFirst.setSelected(false);
                tabSecond.setSelected(false);
                tabThird.setSelected(false);
                tabFourth.setSelected(false);
                tabWrite.setSelected(false);
                break;
            case 1:
                distance = "100";
                tabAll.setSelected(false);
                tabFirst.setSelected(true);
                tabSecond.setSelected(false);
                tabThird.setSelected(false);
                tabFourth.setSelected(false);
                tabWrite.setSelected(false);
                break;
            case 2:
                distance = "20";
                tabAll.setSelected(false);
                tabFirst.setSelected(false);
                tabSecond.setSelected(true);
                tabThird.setSelected(false);
                tabFourth.setSelected(false);
                tabWrite.setSelected(false);
                break;
            case 3:
                distance = "10";
                tabAll.setSelected(false);
                tabFirst.setSelected(false);
                tabSecond.setSelected(false);
                tabThird.setSelected(true);
                tabFourth.setSelected(false);
                tabWrite.setSelected(false);
                break;
            case 5:
                distance = "me";
                tabAll.setSelected(false);
                tabFirst.setSelected(false);
                tabSecond.setSelected(false);
                tabThird.setSelected(false);
                tabFourth.setSelected(false);
                tabWrite.setSelected(true);
                break;
        }

        Fragment newFragment;

        // A new child is built on every call, so choosing the same tab again still replaces it
        // with a fresh instance.
        ChatFragment fragment2 = new ChatFragment();

        // 데이터 전달
        Bundle bundle = new Bundle();
        bundle.putString("distance", distance);
        fragment2.setArguments(bundle);

        newFragment = fragment2;

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever child sits in this container. The tag is "tName555" followed by
        // the tab number, e.g. tab 2 gives "tName5552".
        fragmentTransaction.replace(R.id.ll_fragment333,
                newFragment,
                new StringBuilder("tName555").append(Integer.toString(tabID)).toString());

        // commitAllowingStateLoss lets the swap run even after the fragment's state is saved; such
        // a change is not kept if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();//backstack이 안잡힘.
    }


    // 공지 읽기
    public class NoticeTask extends AsyncTask<String, JSONObject, JSONObject> {
        /**
         * Enclosing fragment, exposed to the link listener that receives this task.
         */
        public final VideoFragment owner = VideoFragment.this;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Same identity fields as the banner request, without ad_page.
            HashMap<String, String> map = new HashMap<>();
            map.put("user_sno", AppUtil.getPref(context, "user_sno"));
            map.put("user_uuid", AppUtil.getPref(context, "user_uuid"));
            map.put("user_sex", AppUtil.getPref(context, "user_sex"));
            map.put("user_device", "A");
            map.put("user_app", "HT1");
            // The reply travels through noticeJson rather than the return value, which is always
            // null.
            noticeJson = AppUtil.postJson("https://app.service.example/vchat/vtalk_notice.php", map);

            if (noticeJson != null) {
                try {
                    // The getters run in order, and the first missing or mistyped key throws.
                    // Fields after it keep their previous values, so on a first load noticeViewOk
                    // stays null.
                    int success = noticeJson.getInt("success");
                    noticeMessage = noticeJson.getString("message");
                    noticeBackColor = noticeJson.getString("backColor");
                    noticeLinkUrl = noticeJson.getString("linkUrl");
                    noticeViewOk = noticeJson.getBoolean("viewOk");
                    noticeTitle = noticeJson.getString("title");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject serverData) {
            // When getActivity() returns null, every UI update is skipped.
            Context currentContext = getActivity();

            if (currentContext != null) {
                if (noticeJson == null) {
                    // Only a null reply shows the connection message. A reply with missing keys
                    // shows nothing.
                    AppUtil.showMessage(getActivity(), getString(R.string.internet_nogood));
                } else {
                    // 공지 표시 여부 확인. An incomplete reply leaves noticeViewOk null, which
                    // shows no banner.
                    if (Boolean.TRUE.equals(noticeViewOk)) {
                        noticeLayout.setVisibility(View.VISIBLE);
                        int colorInt = Color.parseColor(noticeBackColor);
                        noticeLayout.setBackgroundColor(colorInt);
                        // The message is parsed as HTML, so markup in it is rendered rather than
                        // shown as text.
                        noticeText.setText(Html.fromHtml(noticeMessage));
                        // An empty linkUrl leaves the notice without a click listener.
                        if (!noticeLinkUrl.equals("")) {
                            noticeLayout.setOnClickListener(new WebLinkListener(this));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // context is set here too, so it already holds the activity before onCreateView runs.
        context = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // tab0, tab1, tab2 and tab5 fall through to the shared showTab at the end, and tab3 calls
        // showTab itself. tab4 opens the writing screen without changing currentTab, and any other
        // id does nothing.
        int tabID = 0;

        switch(view.getId()) {
            case R.id.tab0:
                tabID = 0;
                break;
            case R.id.tab1:
                tabID = 1;
                break;
            case R.id.tab2:
                tabID = 2;
                break;
            case R.id.tab3:
                currentTab = 3;
                showTab(currentTab);
                return;
            case R.id.tab4:
                // 글 쓰기 => 회원정보가 있을 경우에만 (TalkWriteNew 클래스 호출함)
                if (AppUtil.hasProfile(context)) {
                    Intent intent = new Intent(getActivity(), TalkWriteNew.class);
                    // Tells TalkWriteNew to post to the "vtalk" board.
                    intent.putExtra("bbs", "vtalk");
                    startActivity(intent);
                } else {
                    // 회원정보 등록 안내
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    alertDialogBuilder.setMessage(R.string.info_join_go);

                    // '예' 버튼 처리
                    alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming opens ProfileActivity. Cancel only closes the dialog.
                            Intent intent = new Intent(getActivity(), ProfileActivity.class);
                            startActivity(intent);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialogBuilder.show();
                }
                // Returns before the shared tab switch, so the visible tab stays as it was.
                return;
            case R.id.tab5:
                tabID = 5;
                break;
            default:
                return;
        }

        currentTab = tabID;
        showTab(currentTab);
    }
}
