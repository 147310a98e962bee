/*
 * Shows the talk screen: distance tabs that swap a list or thumbnail child fragment, a search box,
 * a location status bar, a notice banner and an ad banner. Inner AsyncTasks fetch server data, and
 * the notice and ad results are stored in fields that click listeners read. onCreate stores the
 * activity as context and clears locationOptedOut before onCreateView reads both. onCreateView
 * builds the views, loads tab 0, works out the position, then starts GpsUpdateTask and
 * NoticeLoadTask. onResume starts a timer that runs AdLoadTask every 8 seconds; onPause cancels it
 * and stops location updates.
 */
package app.chat.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.listeners.TalkWriteActivity;
import app.chat.LocationHelper;
import common.util.AppUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import common.text.TextUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.ConfigActivity;
import me.calrivik.chat.activity.ProfileActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so one value is shared by every instance of the fragment; onResume resets it to
     * false.
     */
    public static Boolean searchOpen = false;

    /**
     * Static like searchLayout. loadTab reads the keyword from it, so it points at the views of
     * the most recently created instance.
     */
    public static EditText searchInput;
    public static LinearLayout searchLayout;
    public Button searchButton;
    public Context context;

    public String noticeMessage;
    public String noticeBackColor;
    public String noticeLinkUrl;
    public String noticeTitle;
    public Boolean noticeViewOk;
    public LinearLayout noticeLayout;
    public TextView noticeText;

    /**
     * Set by AdLoadTask.onPostExecute from ad_url and read by AdClickListener on each banner
     * click.
     */
    public String adUrl;
    public LinearLayout adLayout;
    public ImageView adImage;

    /**
     * Created in onResume, then cancelled and cleared in onPause, so ad refreshes run only while
     * the fragment is resumed.
     */
    public Timer refreshTimer;
    public TimerTask refreshTask;
    public LocationHelper locationHelper;
    public LinearLayout gpsLayout;
    public TextView gpsText;
    public TextView gpsButton;

    /**
     * The tab last chosen through onClick: 0 to 3 or 5, never 4. The search button and both
     * view-mode buttons reload this tab.
     */
    public int currentTab;
    public Button tabButton0;
    public Button tabButton1;
    public Button tabButton2;
    public Button tabButton3;
    public Button tabButton4;
    public Button tabButton5;
    public ImageButton listViewButton;
    public ImageButton gridViewButton;

    /**
     * loadTab picks TalkThumbFragment for "Y" and TalkListFragment for any other value. It is
     * saved as view_grid in the chat_order preferences.
     */
    public String viewMode = "";
    /**
     * Sent as ad_page with every ad request.
     */
    public String adPage = "talk";
    /**
     * String forms of latitude and longitude, fixed in onCreateView before GpsUpdateTask sends
     * them. They are "0.0" when no position was found.
     */
    public String latitudeText = "";
    public String longitudeText = "";
    public double latitude;
    public double longitude;

    /**
     * Written by NoticeLoadTask on its background thread and read in onPostExecute on the main
     * thread. Null there means the request failed.
     */
    public JSONObject noticeJson = null;

    /**
     * onCreateView unboxes this, so onCreate must set it first or that read throws a
     * NullPointerException.
     */
    public Boolean locationOptedOut;

    @Override
    public void onPause() {
        // Cancelling discards the pending ad refreshes. A cancelled Timer cannot take new tasks,
        // which is why onResume builds a new one.
        if (refreshTimer!=null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (locationHelper!=null) {
            if (locationHelper.locationManager!=null) {
                try {
                    // The helper is the LocationListener being unregistered. Only onCreateView
                    // creates a helper, so a plain resume does not register one again.
                    locationHelper.locationManager.removeUpdates(locationHelper);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            locationHelper = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        searchOpen = false;
        // A TimerTask can be scheduled only once, so each resume needs a new one.
        refreshTask = new TimerTask(){
            public void run(){
                new AdLoadTask().execute();
            }
        };
        refreshTimer = new Timer();
        // The first ad load runs 1 s after resume, then every 8 s. The task runs on the Timer's
        // own thread and only starts an AsyncTask there.
        refreshTimer.schedule(refreshTask, 1000, 8000);
    }

    /**
     * Selects tab c and replaces the child fragment with a new list or thumbnail fragment, passing
     * a "distance" argument. The keyword is checked first: empty or 2+ characters passes, but a
     * single character such as "a" shows an alert, refocuses the search box and leaves the tab
     * unchanged.
     */
    public void loadTab(int c) {
        // Search keyword validation
        String searchKeyword = TextUtil.getText(searchInput);
        if (!searchKeyword.equals("") && searchKeyword.length() < 2) {
            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage("검색어는 최소 2글자 이상 입력하셔야 합니다.")
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface arg0,
                                                    int arg1){
                                    searchInput.requestFocus();
                                }
                            }
                    ).show();
            return;
        }

        // Distance per tab: 0 keeps "", 1 gives "100", 2 gives "20", 3 gives "5" and 5 gives "me".
        // Tab 4 or any other c keeps "" and leaves the button states unchanged.
        String distance = "";
        switch (c) {
            case 0:
                tabButton0.setSelected(true);
                tabButton1.setSelected(false);
                tabButton2.setSelected(false);
                tabButton3.setSelected(false);
                tabButton4.setSelected(false);
                tabButton5.setSelected(false);
                break;
            case 1:
                tabButton0.setSelected(false);
                tabButton1.setSelected(true);
                tabButton2.setSelected(false);
                tabButton3.setSelected(false);
                tabButton4.setSelected(false);
                tabButton5.setSelected(false);
                distance = "100";
                break;
            case 2:
                tabButton0.setSelected(false);
                tabButton1.setSelected(false);
                tabButton2.setSelected(true);
                tabButton3.setSelected(false);
                tabButton4.setSelected(false);
                tabButton5.setSelected(false);
                distance = "20";
                break;
            case 3:
                tabButton0.setSelected(false);
                tabButton1.setSelected(false);
                tabButton2.setSelected(false);
                tabButton3.setSelected(true);
                tabButton4.setSelected(false);
                tabButton5.setSelected(false);
                distance = "5";
                break;
            case 4:
                break;
            case 5:
                tabButton0.setSelected(false);
                tabButton1.setSelected(false);
                tabButton2.setSelected(false);
                tabButton3.setSelected(false);
                tabButton4.setSelected(false);
                tabButton5.setSelected(true);
                distance = "me";
                break;
        }

        Fragment selFragment;
        // Only the exact string "Y" picks the thumbnail view; "" or any other stored value picks
        // the list.
        if (viewMode.equals("Y")) {
            selFragment = new TalkThumbFragment();
        } else {
            selFragment = new TalkListFragment();
        }

        Bundle args = new Bundle();
        args.putString("distance", distance);
        selFragment.setArguments(args);

        FragmentManager activity = getChildFragmentManager();
        FragmentTransaction trans = activity.beginTransaction();
        // The tag is "tName555" followed by the tab index, e.g. "tName5553" for tab 3.
        trans.replace(R.id.ll_fragment333, selFragment, TextUtil.builder("tName555").append(Integer.toString(c)).toString());
        // Commits even after the activity's state is saved instead of throwing. Such a change can
        // be lost if the activity is restored.
        trans.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean permission;
        View v = inflater.inflate(R.layout.fragment_talk, container, false);

        Activity curAct = getActivity();
        context = curAct;

        String title = getString(R.string.menu_talk);
        // Writes to MainActivity's static title view, which must already exist when this view is
        // created.
        MainActivity.titleText.setText(title);

        gpsLayout = (LinearLayout) v.findViewById(R.id.layGps);
        gpsText = (TextView) v.findViewById(R.id.txtGps);
        gpsButton = (TextView) v.findViewById(R.id.txtGo);
        noticeLayout = (LinearLayout) v.findViewById(R.id.layNotice);
        noticeText = (TextView) v.findViewById(R.id.txtNotice);
        searchLayout = (LinearLayout) v.findViewById(R.id.laySearch);

        searchInput = (EditText) v.findViewById(R.id.edtKeyword);
        // Clears any keyword left in the shared search box, so the keyword check in the first
        // loadTab below passes.
        searchInput.setText("");
        searchButton = (Button) v.findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadTab(currentTab);
            }
        });

        gridViewButton = (ImageButton) v.findViewById(R.id.imgView1);
        gridViewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // imgView1 saves "" so that this and later views open TalkListFragment.
                viewMode = "";
                SharedPreferences preferences = getActivity().getSharedPreferences("chat_order", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("view_grid", viewMode);
                editor.commit();
                loadTab(currentTab);
            }
        });
        listViewButton = (ImageButton) v.findViewById(R.id.imgView2);
        listViewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // imgView2 saves "Y", which loadTab turns into TalkThumbFragment.
                viewMode = "Y";
                SharedPreferences preferences = getActivity().getSharedPreferences("chat_order", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("view_grid", viewMode);
                editor.commit();
                loadTab(currentTab);
            }
        });
        // The saved mode is read after the buttons are wired but before the first loadTab below,
        // which uses it.
        SharedPreferences viewPreferences = getActivity().getSharedPreferences("chat_order", Context.MODE_PRIVATE);
        String savedViewMode = viewPreferences.getString("view_grid", "");
        viewMode = savedViewMode;

        tabButton0 = (Button) v.findViewById(R.id.tab0);
        tabButton0.setOnClickListener(this);
        tabButton1 = (Button) v.findViewById(R.id.tab1);
        tabButton1.setOnClickListener(this);
        tabButton2 = (Button) v.findViewById(R.id.tab2);
        tabButton2.setOnClickListener(this);
        tabButton3 = (Button) v.findViewById(R.id.tab3);
        tabButton3.setOnClickListener(this);
        tabButton4 = (Button) v.findViewById(R.id.tab4);
        tabButton4.setOnClickListener(this);
        tabButton5 = (Button) v.findViewById(R.id.tab5);
        tabButton5.setOnClickListener(this);
        currentTab = 0;
        // This always starts on tab 0 with no distance filter. It runs before the location checks,
        // so the child fragment is created before a position is known.
        loadTab(currentTab);

        // Only fine location is checked, so coarse-only permission counts as missing.
        int hasFineLocationPermission = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasFineLocationPermission == PackageManager.PERMISSION_GRANTED) {
            permission = true;
        } else {
            permission = false;
        }

        if (!permission) {
            // 1. 앱권한에러가 발생한경우
            gpsLayout.setVisibility(View.VISIBLE);
            gpsText.setVisibility(View.VISIBLE);
            gpsButton.setVisibility(View.VISIBLE);
            gpsText.setText("폰의 위치정보 사용권한이 없어 거리정보가 '?'로 표시되고 있습니다.");
            gpsButton.setText("권한설정하기");
            gpsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            });
            // Zero coordinates mark "no position" throughout this method and reach the server as
            // "0.0".
            latitude = 0.0;
            longitude = 0.0;
        } else {
            if (!locationOptedOut) {
                locationHelper = new LocationHelper(getActivity());
                // GPS ON 여부 체크
                if (locationHelper.canGetLocation) {
                    // When the helper has no Location object, its own latitude and longitude
                    // fields are used as they stand.
                    if (locationHelper.location!=null) locationHelper.latitude = locationHelper.location.getLatitude();
                    latitude = locationHelper.latitude;
                    if (locationHelper.location!=null) locationHelper.longitude = locationHelper.location.getLongitude();
                    longitude = locationHelper.longitude;
                } else {
                    // GPS 가 꺼져있을때 처리
                    latitude = 0.0;
                    longitude = 0.0;
                }
                // Both coordinates exactly 0.0 count as failure, whether location was off or no
                // fix arrived. A real fix at 0,0 also shows this warning.
                if ((latitude == 0.0) && (longitude == 0.0)) {
                    // 2. GPS가 OFF 되어 있는 경우
                    gpsLayout.setVisibility(View.VISIBLE);
                    gpsText.setVisibility(View.VISIBLE);
                    gpsButton.setVisibility(View.VISIBLE);
                    gpsText.setText("위치정보 확인에 실패하여 거리정보가 '?'로 표시되고 있습니다. (위치 켜기, 높은정확도 선택 필요)");
                    gpsButton.setText("설정하기");
                    gpsButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(gpsOptionsIntent);
                        }
                    });
                }
            } else {
                // 3. 앱설정에서 위치사용안함으로 세팅한경우
                gpsLayout.setVisibility(View.VISIBLE);
                gpsText.setVisibility(View.VISIBLE);
                gpsButton.setVisibility(View.VISIBLE);
                gpsText.setText("앱설정에서 위치정보 사용안함 설정하여 거리정보가 '?'로 표시되고 있습니다.");
                gpsButton.setText("설정변경하기");
                gpsButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent gpsOptionsIntent = new Intent(getActivity(), ConfigActivity.class);
                        startActivity(gpsOptionsIntent);
                    }
                });
                latitude = 0.0;
                longitude = 0.0;
            }
        }
        // String.valueOf gives e.g. "37.5" or "0.0". These strings are fixed here, and
        // GpsUpdateTask reads them when it runs.
        latitudeText = String.valueOf(latitude);
        longitudeText = String.valueOf(longitude);

        // Both requests start on every onCreateView; GpsUpdateTask's reply is only logged.
        new GpsUpdateTask().execute();
        new NoticeLoadTask().execute();

        // The ad views are bound last, but before onResume's timer can fire its first AdLoadTask,
        // which uses them.
        adLayout = (LinearLayout) v.findViewById(R.id.layAD);
        adImage = (ImageView) v.findViewById(R.id.imgAD);

        return v;
    }

    /**
     * Fetches the notice text, colour, link, title and visibility flag. When the flag is true, it
     * shows the banner and adds a click listener for a non-empty link.
     */
    public class NoticeLoadTask extends AsyncTask<String, Void, String> {
        // Lets the separate click listener reach this fragment
        final TalkFragment owner = TalkFragment.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            String jsonURL = "https://app.chatservice.example/chat/talk_notice.php";
            params.put("user_sno", AppUtil.getPref(context, "user_sno"));
            params.put("user_uuid", AppUtil.getPref(context, "user_uuid"));
            TextUtil.putPrefParams(context, "user_sex", params, "user_sex", "user_device", "A");
            params.put("user_app", "HT1");
            // A null result here is reported by onPostExecute as a network alert.
            noticeJson = AppUtil.postJson(jsonURL, params);

            if (noticeJson!=null) {
                try {
                    // The value is discarded, but a missing key throws and skips every later
                    // assignment. For example, a missing backColor leaves linkUrl, viewOk and
                    // title at their earlier values.
                    noticeJson.getInt("success");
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

        public void onPostExecute(String file_url) {
            // The fragment may be detached by the time the request finishes; then no UI work is
            // done.
            if (getActivity() == null) return;
            if (noticeJson==null) {
                String alertMessage = getString(R.string.internet_nogood);
                AppUtil.showAlert(getActivity(), alertMessage);
            } else {
                // An incomplete reply leaves noticeViewOk null, which shows no banner.
                if (Boolean.TRUE.equals(noticeViewOk)) {
                    noticeLayout.setVisibility(View.VISIBLE);
                    noticeLayout.setBackgroundColor(Color.parseColor(noticeBackColor));
                    noticeText.setText(Html.fromHtml(noticeMessage));
                    // An empty linkUrl leaves the banner without a click listener.
                    if (!noticeLinkUrl.equals("")) {
                        noticeLayout.setOnClickListener(new MenuLinkClickListener(this));
                    }
                }
            }
        }

    }

    /**
     * Started by the refresh timer. It fetches the current ad for adPage. When the ad has an
     * image, it sets adUrl, the banner colour, the image and an AdClickListener.
     */
    public class AdLoadTask extends AsyncTask<String, Void, JSONObject> {
        // Lets AdClickListener reach this fragment
        final TalkFragment owner = TalkFragment.this;

        public void onPreExecute() {
            super.onPreExecute();
        }
        public JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            String jsonURL = "https://app.chatservice.example/chat/ad_banner.php";
            params.put("user_sno", AppUtil.getPref(context,"user_sno"));
            params.put("user_uuid", AppUtil.getPref(context,"user_uuid"));
            params.put("user_sex", AppUtil.getPref(context,"user_sex"));
            params.put("ad_page", adPage);
            params.put("user_device", "A");
            params.put("user_app", "HT1");
            // The reply goes straight to onPostExecute, where null means the request failed.
            return AppUtil.postJson(jsonURL, params);
        }

        public void onPostExecute(JSONObject json) {
            // A failed request, or a reply with an empty ad_image, leaves the current banner
            // untouched.
            if (json!=null) {
                try {
                    final String imageUrl = json.getString("ad_image");

                    if (!imageUrl.equals("")) {
                        adUrl = json.getString("ad_url");
                        String backColor = json.getString("ad_backcolor");

                        // An empty or malformed ad_backcolor throws here and leaves the banner as
                        // it was.
                        adLayout.setBackgroundColor(Color.parseColor(backColor));
                        com.bumptech.glide.Glide.with(context).load(imageUrl).into(adImage);
                        // Each refresh that has an image attaches a new listener in place of the
                        // previous one.
                        adLayout.setOnClickListener(new AdClickListener(this));

                    }
                } catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException e) {
                }
            }
        }

    }

    /**
     * Posts the position fixed in onCreateView and logs whether the reply's success equals 1.
     * Nothing follows on the main thread.
     */
    public class GpsUpdateTask extends AsyncTask<String, Void, String> {
        public void onPreExecute() {
            super.onPreExecute();
        }

        public String doInBackground(String... args) {
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            String jsonURL = "https://app.chatservice.example/chat/gps_update.php";
            params.put("user_lat", latitudeText);
            params.put("user_lng", longitudeText);
            params.put("user_uuid", AppUtil.getPref(context,"user_uuid"));
            TextUtil.putPrefParams(context, "user_sno", params, "user_sno", "user_device", "A");
            params.put("user_app", "HT1");
            JSONObject json = AppUtil.postJson(jsonURL, params);
            if (json!=null) {
                try {
                    // Only success == 1 counts as stored. A missing success key is printed as a
                    // JSONException.
                    boolean flag = (json.getInt("success") == 1);
                    if (flag) {
                        Log.e("appdev", "GPS DB update ------------ " + latitudeText + " / " + longitudeText);
                    } else {
                        Log.e("appdev", "GPS DB update 실패!!!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @SuppressLint("NewApi")
        public void onPostExecute(String file_url) {
        }
    }

    /**
     * Runs before onCreateView, so context and locationOptedOut are set when it reads them.
     * onCreateView sets context again from getActivity().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity curAct = getActivity();
        context = curAct;
        locationOptedOut = false;
    }

    /**
     * Tabs 0 to 3 and 5 set currentTab and reload. Tab 4 opens post writing or a join prompt
     * instead and keeps the current tab.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab0:
                currentTab = 0;
                loadTab(currentTab);
                break;
            case R.id.tab1:
                currentTab = 1;
                loadTab(currentTab);
                break;
            case R.id.tab2:
                currentTab = 2;
                loadTab(currentTab);
                break;
            case R.id.tab3:
                currentTab = 3;
                loadTab(currentTab);
                break;
            // Clears viewMode in memory only, so this tab shows TalkListFragment and the saved
            // view_grid preference stays as it was.
            case R.id.tab5:
                viewMode = "";
                currentTab = 5;
                loadTab(currentTab);
                break;
            case R.id.tab4:
                // Non-joined users get a dialog. Its confirm button opens ProfileActivity and its
                // cancel button just closes it.
                if (AppUtil.isJoined(context)) {
                    Intent intent = new Intent(getActivity(), TalkWriteActivity.class);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    alert.setMessage(R.string.info_join_go);
                    alert.setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichBtn) {
                                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                    startActivity(intent);
                                }
                            }
                    ).setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichBtn) {
                                }
                            }
                    );
                    alert.show();
                }
                break;
        }

    }

}
