/*
 * Hosts the user browsing screen: gender tabs, sort tabs, a list/grid toggle and a search box
 * above a child fragment that shows the users. onCreateView restores the saved choices from the
 * "chat_order" preferences and resolves a location, or shows a bar explaining why distances read
 * '?'. It then uploads the coordinates, attaches the child through showTab and fetches a notice.
 * Controls change gridMode, sexFilter or orderFilter and then call showTab, which rebuilds the
 * child from those fields. onResume starts a timer that reloads an ad banner, and onPause stops it
 * along with location updates.
 */
package app.chat.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.chat.LocationHelper;
import common.text.TextUtil;
import common.util.AppUtil;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.ConfigActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTabsFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    public Context context;
    public LocationHelper locationHelper;

    /**
     * Sent as ad_page by AdBannerTask.
     */
    public String adPage = "user";
    /**
     * Static, so it is shared across instances. onResume resets it to false.
     */
    public static Boolean searchOpen = false;

    //현재의 gps 값
    public double latitude;
    public double longitude;
    /**
     * Text forms of the coordinates that GpsUpdateTask sends. They are filled once at the end of
     * onCreateView, for example "0.0" when no location was found.
     */
    public String latText = "";
    public String lngText = "";

    /**
     * Set from ad_url only when a reply carries a non-empty ad_image. Otherwise it keeps its last
     * value.
     */
    public String adUrl;

    /**
     * Static, so each newly created view overwrites these. showTab reads searchEdit for the
     * keyword check.
     */
    public static EditText searchEdit;
    public static LinearLayout searchLayout;

    public LinearLayout gpsLayout;
    public LinearLayout noticeLayout;
    public TextView gpsText;
    public TextView noticeText;
    public TextView goText;

    /**
     * "Y" shows the grid fragment. Any other value shows the list. The value is persisted under
     * view_grid.
     */
    public String gridMode = "";
    /**
     * sexFilter is "A", "F" or "M" and is sent to the child as view_mode. sexIndex is the matching
     * tab, 0, 1 or 2.
     */
    public String sexFilter = "";
    /**
     * Sent to the child as view_order. showTab highlights the distance tab only when this equals
     * the literal "거리순".
     */
    public String orderFilter = "";
    public int sexIndex;
    public Button searchButton;
    public Button allTab, femaleTab, maleTab, distanceTab, timeTab;
    public ImageButton gridButton, listButton;

    public LinearLayout adLayout;
    public ImageView adImage;
    /**
     * refreshTask and refreshTimer are created in onResume and cancelled in onPause.
     */
    public TimerTask refreshTask;
    public Timer refreshTimer;
    /**
     * Written by NoticeTask on its background thread and read in its onPostExecute.
     */
    public String noticeMessage, noticeBackColor, noticeLinkUrl;
    public Boolean noticeViewOk;
    public String noticeTitle;
    /**
     * A Boolean that onCreate sets to false before onCreateView unboxes it in the location check.
     */
    public Boolean locationDenied;
    /**
     * Null after a failed notice request, which makes onPostExecute show the connection alert.
     */
    public JSONObject noticeJson = null;

    public UserTabsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_user, container,
                false);

        context = getActivity();
        String title = getString(R.string.menu_user);

        MainActivity.titleText.setText(title);

        //GPS not found message
        gpsLayout = (LinearLayout) rootView.findViewById(R.id.layGps);
        gpsText = (TextView) rootView.findViewById(R.id.txtGps);
        goText = (TextView) rootView.findViewById(R.id.txtGo);

        //notice layout
        noticeLayout = (LinearLayout) rootView.findViewById(R.id.layNotice);
        noticeText = (TextView) rootView.findViewById(R.id.txtNotice);

        searchLayout = (LinearLayout) rootView.findViewById(R.id.laySearch);
        searchEdit = (EditText) rootView.findViewById(R.id.edtKeyword);
        // Cleared so a new view starts with no keyword, since showTab reads this box on every
        // rebuild.
        searchEdit.setText("");

        searchButton = (Button) rootView.findViewById(R.id.btnSearch);
        // Rebuilds the current tab. The keyword length is validated inside showTab.
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTab(sexIndex);
            }
        });

        listButton = (ImageButton) rootView.findViewById(R.id.imgView1);
        listButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty gridMode selects UserListFragment and "Y" selects UserGridFragment. It
                // is saved so the next visit opens in the same layout.
                gridMode = "";
                // Mode 0 is MODE_PRIVATE. commit writes synchronously before the rebuild.
                SharedPreferences prefs = getActivity().getSharedPreferences("chat_order", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("view_grid", gridMode);
                editor.commit();

                showTab(sexIndex);
            }
        });

        gridButton = (ImageButton) rootView.findViewById(R.id.imgView2);
        gridButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gridMode = "Y";
                SharedPreferences prefs = getActivity().getSharedPreferences("chat_order", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("view_grid", gridMode);
                editor.commit();

                showTab(sexIndex);
            }
        });

        //0:A, 1:F, 2:M
        SharedPreferences prefs = getActivity().getSharedPreferences("chat_order", 0);
        // A missing user_order falls back to the order_distance string resource.
        gridMode = prefs.getString("view_grid", "");
        sexFilter = prefs.getString("user_view", "");
        orderFilter = prefs.getString("user_order", getString(R.string.order_distance));

        allTab = (Button) rootView.findViewById(R.id.tab0);
        femaleTab = (Button) rootView.findViewById(R.id.tab1);
        maleTab = (Button) rootView.findViewById(R.id.tab2);
        distanceTab = (Button) rootView.findViewById(R.id.tab7);
        timeTab = (Button) rootView.findViewById(R.id.tab8);

        allTab.setOnClickListener(this);
        femaleTab.setOnClickListener(this);
        maleTab.setOnClickListener(this);
        distanceTab.setOnClickListener(this);
        timeTab.setOnClickListener(this);

        //처음 보기옵션이 없으면 디폴트값을 이성표시로, 즉 사용자 성별과 반대로 설정
        if (sexFilter.equals("")) {
            // With no saved choice, the default is the opposite sex. For example, user_sex "M"
            // gives sexFilter "F" and sexIndex 1, so the female tab is highlighted. Any other or
            // empty user_sex gives "A" and 0.
            if (AppUtil.getPref(context, "user_sex").equals("M")) {
                sexFilter = "F";
                sexIndex = 1;
            } else if (AppUtil.getPref(context, "user_sex").equals("F")) {
                sexFilter = "M";
                sexIndex = 2;
            } else {
                sexFilter = "A";
                sexIndex = 0;
            }
        } else {
            // Maps the saved filter back to its tab. Anything other than "M" or "F", including
            // "A", gives index 0.
            if (sexFilter.equals("M")) {
                sexIndex = 2;
            } else if (sexFilter.equals("F")) {
                sexIndex = 1;
            } else {
                sexIndex = 0;
            }
        }

        //처음 보기정렬 옵션이 없으면 디폴트값을 거리순으로
        if (orderFilter.equals("")) {
            // Reached only when user_order was stored as an empty string, because a missing key
            // already took the resource default.
            orderFilter = "거리순";
        }

        //check location access permission
        int permissionChk = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Three cases follow: no system permission, location turned off in the app's settings, or
        // a lookup. Each failing case shows gpsLayout with a message and a link and leaves both
        // coordinates at 0.
        if (permissionChk != PackageManager.PERMISSION_GRANTED) { //앱의 위치사용 권한 설정이 없을때
            gpsLayout.setVisibility(View.VISIBLE);
            gpsText.setVisibility(View.VISIBLE);
            goText.setVisibility(View.VISIBLE);
            gpsText.setText("폰의 위치정보 사용권한이 없어 거리정보가 '?'로 표시되고 있습니다.");
            goText.setText("권한설정하기");
            goText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // ACTION_APPLICATION_DETAILS_SETTINGS expects a "package:" URI naming this
                    // app, which opens its system details page.
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            });
            latitude = 0;
            longitude = 0;
        } else {
            if (locationDenied) { //앱에서 위치정보 사용안함 설정하였을때
                gpsLayout.setVisibility(View.VISIBLE);
                gpsText.setVisibility(View.VISIBLE);
                goText.setVisibility(View.VISIBLE);
                gpsText.setText("앱설정에서 위치정보 사용안함 설정하여 거리정보가 '?'로 표시되고 있습니다.");
                goText.setText("설정변경하기");
                goText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // This link goes to the app's own ConfigActivity instead of system
                        // settings.
                        Intent intent = new Intent(getActivity(), ConfigActivity.class);
                        startActivity(intent);
                    }
                });

                latitude = 0;
                longitude = 0;
            } else {
                //getting lat,lng using location helper
                locationHelper = new LocationHelper(getActivity());
                if (locationHelper.canGetLocation) {
                    if (locationHelper.location != null) {
                        locationHelper.latitude = locationHelper.location.getLatitude();
                    }
                    latitude = locationHelper.latitude;
                    if (locationHelper.location != null) {
                        locationHelper.longitude = locationHelper.location.getLongitude();
                    }
                    longitude = locationHelper.longitude;
                } else {
                    latitude = 0;
                    longitude = 0;
                }
                // (0, 0) is treated as a failed lookup, even if the helper actually reported those
                // coordinates. The link opens the system location source settings.
                if (latitude == 0 && longitude == 0) {
                    gpsLayout.setVisibility(View.VISIBLE);
                    gpsText.setVisibility(View.VISIBLE);
                    goText.setVisibility(View.VISIBLE);
                    gpsText.setText("위치정보 확인에 실패하여 거리정보가 '?'로 표시되고 있습니다. (위치 켜기, 높은정확도 선택 필요)");
                    goText.setText("설정하기");
                    goText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
                }
            }
        }
        // String.valueOf(0.0) yields "0.0", so a failed lookup still sends numeric text.
        latText = String.valueOf(latitude);
        lngText = String.valueOf(longitude);

        //gps 좌표값을 서버로 업데이트
        new GpsUpdateTask().execute();

        //listFragment 초기 부착
        showTab(sexIndex);

        //notice show
        new NoticeTask().execute();

        // These are looked up after the tasks start. AdBannerTask first runs 1000 ms after
        // onResume, by which time they are set.
        adLayout = (LinearLayout) rootView.findViewById(R.id.layAD);
        adImage = (ImageView) rootView.findViewById(R.id.imgAD);

        return rootView;
    }

    @Override
    public void onPause() {
        // A cancelled Timer cannot be scheduled again, so it is dropped here and onResume creates
        // a new one.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (locationHelper != null) {
            LocationManager locationManager = locationHelper.locationManager;
            if (locationManager != null) {
                try {
                    // The helper is the registered listener. Removing it stops further fixes while
                    // paused. A SecurityException can occur if the permission was revoked.
                    locationManager.removeUpdates(locationHelper);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            // The helper is recreated only in onCreateView, so location is not requested again on
            // a plain resume.
            locationHelper = null;
        }
        super.onPause();
    }

    /**
     * Starts reloading the ad banner 1000 ms from now and then every 8000 ms. Each run starts a
     * new AdBannerTask from the timer thread. onPause() cancels this timer.
     */
    @Override
    public void onResume() {
        super.onResume();
        searchOpen = false;
        //광고 배너를 주기적으로 다시 읽어옴
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                new AdBannerTask().execute();
            }
        };
        refreshTimer = new Timer();
        refreshTimer.schedule(refreshTask, 1000, 8000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is also set here, so it exists before onCreateView runs.
        context = getActivity();
        locationDenied = false;
    }

    /**
     * Checks the search text, updates both tab rows, then replaces the child container with a new
     * list or grid fragment built from gridMode, sexFilter and orderFilter. tabIndex only drives
     * the highlight and the tag. The filter itself comes from sexFilter, so callers set that field
     * first.
     */
    public void showTab(int tabIndex) {
        //검색어 확인
        String searchText = TextUtil.getText(searchEdit);
        // An empty keyword is allowed. A one-character keyword such as "a" shows an alert and
        // returns before any tab or fragment changes.
        if (!searchText.equals("") && searchText.length() < 2) {
            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor)
                    .setMessage("검색어는 최소 2글자 이상 입력하셔야 합니다.")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int sumthin) {
                            searchEdit.requestFocus();
                        }
                    }).show();
            return;
        }

        //정렬순서 표시변경
        if (orderFilter.equals("거리순")) {
            distanceTab.setSelected(true);
            timeTab.setSelected(false);
        } else {
            distanceTab.setSelected(false);
            timeTab.setSelected(true);
        }

        // set currently selected tab as clicked
        switch (tabIndex) {
            case 0:
                allTab.setSelected(true);
                femaleTab.setSelected(false);
                maleTab.setSelected(false);
                break;
            case 1:
                allTab.setSelected(false);
                femaleTab.setSelected(true);
                maleTab.setSelected(false);
                break;
            case 2:
                allTab.setSelected(false);
                femaleTab.setSelected(false);
                maleTab.setSelected(true);
                break;
            default:
                break;
        }

        //이곳에서 각 탭별 fragment 객체를 생성해서 붙여넣는다.
        String tag = TextUtil.builder("tName888").append(Integer.toString(tabIndex)).toString();
        androidx.fragment.app.Fragment fragment;
        if (gridMode.equals("Y")) {
            fragment = new UserGridFragment();
        } else {
            fragment = new UserListFragment();
        }
        Bundle args = new Bundle();
        args.putString("view_mode", sexFilter);
        args.putString("view_order", orderFilter);
        fragment.setArguments(args);

        androidx.fragment.app.FragmentManager fm = this.getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        // replace discards the previous child. commitAllowingStateLoss lets this run after the
        // state is saved, at the cost of losing the change if that state is later restored.
        ft.replace(R.id.ll_fragment333, fragment, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Posts the user's identity to the notice endpoint and copies the reply into the outer notice
     * fields. onPostExecute shows the notice bar only when viewOk is true.
     */
    public class NoticeTask extends AsyncTask<String, Integer, String> {
        final UserTabsFragment owner = UserTabsFragment.this;

        public void onPreExecute() {
            super.onPreExecute();
        }

        public String doInBackground(String... params) {
            HashMap<String, String> data = new HashMap();
            data.put("user_sno", AppUtil.getPref(context, "user_sno"));
            data.put("user_uuid", AppUtil.getPref(context, "user_uuid"));
            TextUtil.putPrefParams(context, "user_sex", data, "user_sex", "user_device", "A");
            data.put("user_app", "HT1");

            noticeJson = AppUtil.postJson("https://api.service.example/chat/user_notice.php", data);
            if (noticeJson != null) {
                // Each getter throws on a missing key and stops there, so keys after the failing
                // one keep their previous values.
                try {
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

        public void onPostExecute(String list) {
            // getActivity() is null once the fragment is detached, and then the UI is left
            // untouched.
            if (getActivity() != null)  {
                if (noticeJson == null) {
                    AppUtil.showAlert(getActivity(), getString(R.string.internet_nogood));
                } else {
                    // An incomplete reply leaves noticeViewOk null, which shows no banner.
                    if(Boolean.TRUE.equals(noticeViewOk)) {

                        noticeLayout.setVisibility(View.VISIBLE);

                        // noticeBackColor must be a string Color.parseColor accepts, such as
                        // "#FFCC00". Nothing in this method catches a failure.
                        noticeLayout.setBackgroundColor(Color.parseColor(noticeBackColor));
                        noticeText.setText(Html.fromHtml(noticeMessage));
                        // A tap handler is attached only when a link URL is present. The listener
                        // receives this task.
                        if (!noticeLinkUrl.equals("")) {
                            noticeLayout.setOnClickListener(new NoticeClickListener(this));
                        }
                    }
                }
            }
        }
    }


    /**
     * Uploads latText and lngText with the user's identity. Nothing in the UI changes afterwards.
     */
    public class GpsUpdateTask extends AsyncTask<String, Integer, String> {
        public void onPreExecute() {
            super.onPreExecute();

        }

        public String doInBackground(String... params) {

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("user_lat", latText);
            data.put("user_lng", lngText);

            data.put("user_uuid", AppUtil.getPref(context, "user_uuid"));
            TextUtil.putPrefParams(context, "user_sno", data, "user_sno", "user_device", "A");
            data.put("user_app", "HT1");

            // A null reply means the request failed and is ignored.
            JSONObject gpsUpdateJson = AppUtil.postJson("https://api.service.example/chat/gps_update.php", data);
            if (gpsUpdateJson != null) {
                try {
                    int success = gpsUpdateJson.getInt("success");
                    if (success == 1) {
                        //업데이트 완료
                        String debug = latText;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @SuppressLint("NewApi")
        public void onPostExecute(String list) {
        }
    }

    /**
     * Tabs 0 to 2 set the gender filter and tabs 7 and 8 set the order, then the view is rebuilt.
     * For example, tapping tab8 sets order_time, rebuilds with the current sexIndex, then saves
     * user_view unchanged and the new user_order.
     */
    @Override
    public void onClick(View view) {
        // when we click tab, tabIndex is 0 <= x <= 2
        switch(view.getId()) {
            case R.id.tab0:
                sexFilter = "A";
                sexIndex = 0;
                showTab(0);
                break;
            case R.id.tab1:
                sexFilter = "F";
                sexIndex = 1;
                showTab(1);
                break;
            case R.id.tab2:
                sexFilter = "M";
                sexIndex = 2;
                showTab(2);
                break;
            case R.id.tab7:
                // The distance tab lights up in showTab only if this resource string equals the
                // literal "거리순" tested there.
                orderFilter = getString(R.string.order_distance);
                showTab(sexIndex);
                break;
            case R.id.tab8:
                orderFilter = getString(R.string.order_time);
                showTab(sexIndex);
                break;
        }
        //보기옵션 저장
        SharedPreferences prefs = getActivity().getSharedPreferences("chat_order", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_view", sexFilter);
        editor.putString("user_order", orderFilter);
        editor.commit();
    }

    /**
     * Fetches an ad for adPage on each timer tick and, when the reply has an image, applies its
     * colour, image and link to the banner views.
     */
    public class AdBannerTask extends AsyncTask<String, Integer, JSONObject> {
        final UserTabsFragment owner = UserTabsFragment.this;

        public AdBannerTask() {
            super();
        }

        public void onPreExecute() {
            super.onPreExecute();
        }

        public JSONObject doInBackground(String... params) {

            HashMap<String, String> data = new HashMap();
            data.put("user_sno", AppUtil.getPref(context, "user_sno"));
            data.put("user_uuid", AppUtil.getPref(context, "user_uuid"));
            data.put("user_sex", AppUtil.getPref(context, "user_sex"));
            data.put("ad_page", adPage);
            data.put("user_device", "A");//안드로이드
            data.put("user_app", "HT1");

            // A null result makes onPostExecute do nothing, so the previous banner stays.
            JSONObject json = AppUtil.postJson("https://api.service.example/chat/ad_banner.php", data);
            return json;
        }

        public void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    // An empty ad_image means no ad, and the banner keeps whatever it showed
                    // before.
                    String adimage = json.getString("ad_image");

                    if (!adimage.equals("")) {
                        adUrl = json.getString("ad_url");
                        String adBackColor = json.getString("ad_backcolor");
                        // ad_backcolor must be a colour string Color.parseColor accepts, or this
                        // call throws and the banner is left as it was.
                        adLayout.setBackgroundColor(Color.parseColor(adBackColor));

                        // Glide loads the image asynchronously into adImage on every refresh,
                        // using the fragment's context.
                        com.bumptech.glide.Glide.with(context).load(adimage).into(adImage);
                        // A new listener is set on each refresh. It receives this task, whose
                        // owner field leads back to this fragment.
                        adLayout.setOnClickListener(new LinkClickListener(this));
                    }
                } catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException e) {

                }
            }
        }
    }

}
