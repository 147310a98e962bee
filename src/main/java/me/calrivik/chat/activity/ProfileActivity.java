/*
 * Shows and saves the user's chat profile: nickname, sex, age, main interest, a taste choice and a
 * photo, plus three agreement checkboxes for users who have not joined yet. onCreate picks one of
 * two modes from the stored user_name preference. A joined user gets the info layout, filled by
 * ProfileLoadTask, and cannot change sex. A new user gets the terms layout, a default photo and
 * ProfileCheckTask. Both save buttons go through validateAndSubmit, which copies the form into the
 * activity's String fields and starts ProfileSaveTask; the three tasks share the response,
 * resultCode, message and progressDialog fields.
 */
package me.calrivik.chat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.text.TextUtil;
import common.util.AppUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.chat.BorderTransformation;
import app.ui.chat.DeviceIdProvider;
import app.chat.LoadingDialog;
import app.chat.MoneyAdapter;

import app.ui.listeners.ProfileAgeFocusListener;
import app.ui.listeners.ProfileExitListener;
import app.ui.listeners.ProfileFinishListener;
import app.ui.listeners.ProfileFinishOnlyListener;
import app.ui.listeners.ProfileFinishSecondListener;
import app.ui.listeners.ProfilePrivacyFocusListener;
import app.ui.listeners.ProfileGpsFocusListener;
import app.ui.listeners.ProfileFocusSecondListener;
import app.ui.listeners.ProfileMindFocusListener;
import app.ui.listeners.ProfileNameFocusListener;
import app.ui.listeners.ProfileOptionsListener;
import app.ui.listeners.ProfileSexFocusListener;
import app.ui.listeners.ProfileSubjectFocusListener;
import app.ui.listeners.ProfileTermsFocusListener;
import app.ui.listeners.ProfileTextFocusListener;

import java.util.ArrayList;
import java.util.HashMap;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.SplashScreen;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Set in onCreate to this activity. The static validateAndSubmit and openPhotoOptions build
     * their dialogs and Intents from it, so it must be assigned before any click can reach them.
     */
    public static Context appContext;
	public Button btSave;
	public EditText edtName;
	public RadioButton radioSexM, radioSexF;
	public LinearLayout layTerms, layInfo;

	/**
	 * Written by whichever AsyncTask last ran doInBackground and read in that task's
	 * onPostExecute. resultCode keeps its earlier value, starting at 0, when the response is null
	 * or lacks success.
	 */
	public int resultCode;
	public JSONObject response;

    /**
     * Set in onCreate from whether the stored user_name preference is empty.
     */
    public Boolean isRegistered = false; // 가입된 사용자면 true

	/**
	 * validateAndSubmit fills name, sexCode, age, subject and mind just before ProfileSaveTask
	 * posts them. sex instead holds the value loaded from the server, and restoreSexSelection puts
	 * it back. photoImage is sent as talk_image and photoDeleteFlag as flagPdel.
	 */
	public String name, sex, sexCode, subject, mind, age, message, 
		    photoImage, photoDeleteFlag;

	/**
	 * Shared by all three tasks: each onPreExecute replaces it, and onPostExecute or onDestroy
	 * dismisses it.
	 */
	public LoadingDialog progressDialog;

    public ImageView userImage;

    /**
     * Set true by onActivityResult or by a non-empty user_thum from ProfileLoadTask;
     * openPhotoOptions reads it.
     */
    public Boolean hasPhoto; // 프로필 사진 존재시 true;

    public CheckBox chkTerms, chkPrivacy, chkGps; // 서비스 이용약관, 개인정보 이용약관, 위치정보 제공
    public TextView txtTerms, txtPrivacy, txtGps, txtGps2;

    /**
     * Item 0 of each adapter is a prompt entry, and validateAndSubmit treats a selected text equal
     * to item 0 as no choice.
     */
    public Spinner spn_sub, spn_age, spn_mind; // 사용자 프로필 정보 추가

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		// Must come before the click listeners can fire, because the static helpers read this
		// field.
		appContext = ProfileActivity.this;

        // Reset so that a save with no photo action sends an empty talk_image and an empty
        // flagPdel.
        photoDeleteFlag = "";
        photoImage = "";
        hasPhoto = false;

		// This flag picks the layout, the loading task, whether sex can be changed and whether the
		// agreement checks apply.
		isRegistered = !AppUtil.getPref(appContext, "user_name").equals("") ;

        ((TextView)findViewById(R.id.txt_page_title)).setText(R.string.profile);
        ((RelativeLayout)findViewById(R.id.lay_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the back arrow through onBackPressed, so the join-cancel dialog applies
                // here too.
                onBackPressed();
            }
        });

        //profile 수정 저장 버튼
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.save);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as btSave, so both buttons run the full validation.
                validateAndSubmit(ProfileActivity.this);
            }
        });

		layTerms = (LinearLayout) findViewById(R.id.layTerm);
		layInfo = (LinearLayout) findViewById(R.id.layInfo);
		edtName = (EditText) findViewById(R.id.edtName);
		btSave = (Button) findViewById(R.id.btnSave);
		radioSexM = (RadioButton) findViewById(R.id.radioSexM);
		radioSexF = (RadioButton) findViewById(R.id.radioSexF);
        userImage = (ImageView) findViewById(R.id.user_photo);

        ImageButton btnEdit = (ImageButton) findViewById(R.id.btnEdit); // 사용자 프로필 사진 수정
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hasPhoto flag decides whether the user gets the options menu or goes straight
                // to the picker.
                openPhotoOptions(ProfileActivity.this, hasPhoto);	// 기존 프로필 사진 없으면 false;
            }
        });
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoOptions(ProfileActivity.this, hasPhoto);	// 기존 프로필 사진 없으면 false;
            }
        });

        chkTerms = (CheckBox) findViewById(R.id.chkTerms); // 서비스 이용약관
        txtTerms = (TextView) findViewById(R.id.txtTerms);

        chkPrivacy = (CheckBox) findViewById(R.id.chkPrivacy); // 개인정보 이용약관
        txtPrivacy = (TextView) findViewById(R.id.txtPrivacy);

        chkGps = (CheckBox) findViewById(R.id.chkGps); // 위치정보 이용약관
        txtGps = (TextView) findViewById(R.id.txtGps);

        txtTerms.setText(Html.fromHtml(getString(R.string.agree_service)));
        txtTerms.setOnClickListener(new View.OnClickListener() { // 서비스 이용약관
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, TermsActivity.class);
                // index selects which agreement TermsActivity opens: 0 here, 1 for privacy and 2
                // for location.
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        });

		txtPrivacy.setText(Html.fromHtml(getString(R.string.agree_private)));
		txtPrivacy.setOnClickListener(new View.OnClickListener() { // 개인정보 이용약관
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, TermsActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);
            }
        });

		txtGps.setText(Html.fromHtml(getString(R.string.agree_gps)));
		txtGps.setOnClickListener(new View.OnClickListener() { // 위치정보 이용약관
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, TermsActivity.class);
                intent.putExtra("index", 2);
                startActivity(intent);
            }
        });

        CheckBox chkGps2 = (CheckBox) findViewById(R.id.chkGps2);
        txtGps2 = (TextView) findViewById(R.id.txtGps2);
        txtGps2.setText(Html.fromHtml(getString(R.string.agree_gps2)));

        // 사랑방의 취향 추가
        MoneyAdapter mindAdapter = new MoneyAdapter(this);
        // The order matters: positions 1 to 3 become mind codes "1" to "3" in validateAndSubmit,
        // and ProfileLoadTask maps those codes back to these same strings.
        mindAdapter.items.add(getString(R.string.join_mind));
        mindAdapter.items.add(getString(R.string.join_mind1));
        mindAdapter.items.add(getString(R.string.join_mind2));
        mindAdapter.items.add(getString(R.string.join_mind3));
        spn_mind = (Spinner)findViewById(R.id.spn_mind);
        spn_mind.setAdapter(mindAdapter);

        // 사용자 프로필 주 관심사 선택 입력
        MoneyAdapter subAdapter = new MoneyAdapter(this);
        // The chosen text itself is sent as user_subject, and ProfileLoadTask reselects it by that
        // text.
        subAdapter.items.add(getString(R.string.join_select));
        subAdapter.items.add(getString(R.string.join_2));
        subAdapter.items.add(getString(R.string.join_3));
        subAdapter.items.add(getString(R.string.join_4));
        subAdapter.items.add(getString(R.string.join_5));
        subAdapter.items.add(getString(R.string.join_6));
        subAdapter.items.add(getString(R.string.join_7));
        subAdapter.items.add(getString(R.string.join_8));
        subAdapter.items.add(getString(R.string.join_9));
        subAdapter.items.add(getString(R.string.join_10));
        subAdapter.items.add(getString(R.string.join_11));
        subAdapter.items.add(getString(R.string.join_12));
        subAdapter.items.add(getString(R.string.join_13));
        subAdapter.items.add(getString(R.string.join_14));
        subAdapter.items.add(getString(R.string.join_15));
        subAdapter.items.add(getString(R.string.join_16));
        subAdapter.items.add(getString(R.string.join_17));
        subAdapter.items.add(getString(R.string.join_18));
        subAdapter.items.add(getString(R.string.join_19));
        spn_sub = (Spinner)findViewById(R.id.spn_subject);
        spn_sub.setAdapter(subAdapter);

        // 사용자 프로필 나이 선택 입력
        MoneyAdapter ageAdapter = new MoneyAdapter(this);
        ageAdapter.items.add(getString(R.string.join_select));
        // Ages 18 to 70 inclusive, because i stops before 71. That gives 53 entries after the
        // prompt; the selected text is sent as user_age.
        for (int i=18; i<71; i++) {
            ageAdapter.items.add(Integer.toString(i));
        }
        spn_age = (Spinner)findViewById(R.id.spn_age);
        spn_age.setAdapter(ageAdapter);

        //저장버튼
		btSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Same validation as the title-bar save button.
                validateAndSubmit(ProfileActivity.this);
            }
		});


        // 이용 약관 동의 여부
		if (isRegistered) {
			// Joined user: the terms layout stays hidden, so the agreement checks in
			// validateAndSubmit are skipped.
			layInfo.setVisibility(View.VISIBLE);
            // Until this task returns, sex is null and restoreSexSelection would select male.
            new ProfileLoadTask().execute();
            radioSexM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sex is fixed after joining: each tap puts back the loaded value and then
                    // shows a warning.
                    restoreSexSelection(ProfileActivity.this);
                    AppUtil.showWarning(ProfileActivity.this, getString(R.string.join_sex));
                }
            });
            radioSexF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restoreSexSelection(ProfileActivity.this);
                    AppUtil.showWarning(ProfileActivity.this, getString(R.string.join_sex));
                }
            });
		} else {
			// New user: the terms layout is shown, and validateAndSubmit requires all three
			// agreements.
			layTerms.setVisibility(View.VISIBLE);
            loadDefaultPhoto();
            // Male is preselected, so the first check in validateAndSubmit passes unless the user
            // changes it.
            radioSexM.setChecked(true);
			// Asks the server about this device before joining. Results 2 and 3 end in a dialog
			// that cannot be cancelled.
			new ProfileCheckTask().execute();
		}

	}

    public void onPickImage(View view) {
    }

    public final void loadDefaultPhoto() {
        // Uses the same 200 by 200 resize, center crop and BorderTransformation as loaded and
        // picked photos, so all three look alike in userImage.
        RequestCreator ir = Picasso.with(ProfileActivity.this).load("http://img.chatapp.example/files/profile_no2.png");
        ir.resize(200, 200);
        ir.centerCrop();
        ir.transform(new BorderTransformation(0, 16, Color.parseColor("#46C97E")));
        ir.into(userImage, null);
    }

    /**
     * With a photo, shows a two-item list, open album then delete photo, handled by
     * ProfileOptionsListener. Without one there is nothing to delete, so PhotoManager opens
     * directly.
     */
    public static void openPhotoOptions(ProfileActivity activity, Boolean hasPhoto) {
        if(hasPhoto) {
            ArrayList<CharSequence> items = new ArrayList<>();
            items.add(activity.getString(R.string.photo_album_open));
            items.add(activity.getString(R.string.del_photo));
            CharSequence[] sequences = items.toArray(new CharSequence[items.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
            builder.setItems(sequences, new ProfileOptionsListener(activity));
            builder.show();

        } else {
            // 472: 사진 선택 요청 코드
            activity.startActivityForResult(new Intent(appContext, PhotoManager.class), 472);
        }
    }

    /**
     * Checks run in a fixed order: sex, nickname present, nickname length, age, subject, taste for
     * females, then the three agreements for new users. Only the first failure shows a dialog,
     * whose listener receives the activity. Only when every check passes are sexCode and name set
     * and ProfileSaveTask started. age, subject and mind are assigned along the way, and the next
     * attempt overwrites them.
     */
    public static void validateAndSubmit(ProfileActivity activity) {
        AlertDialog.Builder builder = null;
        if (!activity.radioSexM.isChecked() && !activity.radioSexF.isChecked()) { // 사용자 성별 미선택시
            builder =  new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.select_sex);
            builder.setPositiveButton(R.string.confirm, new ProfileSexFocusListener(activity)).show();
        } else if(TextUtil.length(activity.edtName) == 0) { // 닉네임 미입력시
            builder =  new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.join_nick);
            builder.setPositiveButton(R.string.confirm, new ProfileNameFocusListener(activity)).show();
        } else if(TextUtil.length(activity.edtName) < 2 || TextUtil.length(activity.edtName) > 15) { // 닉네임 최소(2자), 최대 글자수(15자)
            builder =  new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.join_215);
            builder.setPositiveButton(R.string.confirm, new ProfileTextFocusListener(activity)).show();
        } else {
            // getSelectedItem gives the display text, so a match with item 0's text counts as no
            // age chosen.
            activity.age = String.valueOf(activity.spn_age.getSelectedItem());
            if (String.valueOf(activity.spn_age.getItemAtPosition(0)).equals(activity.age)) { // 사용자 나이 미선택시
                builder =  new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.join_age);
                builder.setPositiveButton(R.string.confirm, new ProfileAgeFocusListener(activity)).show();
            } else {
                activity.subject = String.valueOf(activity.spn_sub.getSelectedItem());
                if (String.valueOf(activity.spn_sub.getItemAtPosition(0)).equals(activity.subject)) { // 주관심사 미선택시
                    builder =  new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.join_subject);
                    builder.setPositiveButton(R.string.confirm, new ProfileSubjectFocusListener(activity)).show();
                } else {
                    // Taste is required only when female is checked. For a male, any choice is
                    // kept but none is required.
                    if (activity.radioSexF.isChecked()) {	// 여성이고 취향을 선택하지 않은 경우
                        activity.mind = String.valueOf(activity.spn_mind.getSelectedItem());
                        if (String.valueOf(activity.spn_mind.getItemAtPosition(0)).equals(activity.mind)) { // 사랑방의 취향 미선택시
                            builder =  new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.join_mind_not);
                            builder.setPositiveButton(R.string.confirm, new ProfileMindFocusListener(activity)).show();
                            return;
                        }
                    }
                    // Turns the position into the code sent as user_mind. Positions 1 to 3 give
                    // "1" to "3", and the prompt gives "". For example, a male who left the prompt
                    // selected sends an empty user_mind.
                    if (activity.spn_mind.getSelectedItemPosition() == 1) {
                        activity.mind = "1";
                    } else if (activity.spn_mind.getSelectedItemPosition() == 2) {
                        activity.mind = "2";
                    } else if (activity.spn_mind.getSelectedItemPosition() == 3) {
                        activity.mind = "3";
                    } else {
                        activity.mind = "";
                    }

                    // Agreement checks apply only before joining, in the order service, privacy,
                    // location.
                    if (!activity.isRegistered) {
                        if (!activity.chkTerms.isChecked()) { // 약관 정보 미동의시
                            builder =  new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.join_a_terms);
                            builder.setPositiveButton(R.string.confirm, new ProfileTermsFocusListener(activity)).show();
                            return;
                        } else if (!activity.chkPrivacy.isChecked()) { // 약관 정보 미동의시
                            builder =  new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.join_a_private);
                            builder.setPositiveButton(R.string.confirm, new ProfilePrivacyFocusListener(activity)).show();
                            return;
                        } else if (!activity.chkGps.isChecked()) { // 약관 정보 미동의시
                            builder =  new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(R.string.join_a_gps);
                            builder.setPositiveButton(R.string.confirm, new ProfileGpsFocusListener(activity)).show();
                            return;
                        }
                    }

                    activity.sexCode = ""; // 성별 선택

                    // Falls to "F" otherwise, which the first check guarantees is checked.
                    if (activity.radioSexM.isChecked()) {
                        activity.sexCode = "M";
                    } else {
                        activity.sexCode = "F";
                    }

                    /* 사용자가 입력한 개인 정보 저장 */
                    activity.name = TextUtil.getText(activity.edtName);
                    // Built on the passed activity, so the task reads and writes that instance's
                    // fields.
                    activity.new ProfileSaveTask().execute();
                }
            }
        }

    }

    /**
     * Any value other than "F", including null before ProfileLoadTask finishes, checks male.
     */
    public static void restoreSexSelection(ProfileActivity activity) {
        if ("F".equals(activity.sex)) { // 성별 선택 버튼
            activity.radioSexF.setChecked(true);
        } else {
            activity.radioSexM.setChecked(true);
        }
    }

	/**
	 * Posts the form plus the stored advertising number. It then either shows a server message by
	 * success code or stores the returned user in preferences and leaves the screen.
	 */
	public class ProfileSaveTask extends AsyncTask<String, Integer, String> {

        public final ProfileActivity outer = ProfileActivity.this;

        /**
         * Read from join_new. "Y" opens SplashScreen before this screen finishes.
         */
        public String joinNew;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.show(appContext, true);
		}

		@Override
		public String doInBackground(String... params) {
			// ad_no comes from a separate preferences file and is sent as empty when absent.
			SharedPreferences prefs = appContext.getSharedPreferences("ad_adsync", MODE_PRIVATE);
			String ad_no = prefs.getString("ad_no", "");
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("user_sno", AppUtil.getPref(appContext ,"user_sno"));
            hashMap.put("user_uuid", AppUtil.getPref(appContext ,"user_uuid"));
            hashMap.put("talk_image", photoImage);
            hashMap.put("user_name", name);
            hashMap.put("user_age", age);
			hashMap.put("user_sex", sexCode);
			hashMap.put("user_mind", mind);
			hashMap.put("user_subject", subject);
			hashMap.put("flagPdel", photoDeleteFlag);
            hashMap.put("ad_no", ad_no);
            // user_device and user_app carry the same fixed values in all three requests.
            hashMap.put("user_device", "A");
            hashMap.put("user_app", "HT1");

			// Runs on the background thread. A null result is reported later as a connection
			// warning.
			response = AppUtil.postJson("https://app.chatapp.example/chat/profile_save_new.php", hashMap);
			if (response != null) {
				// If a key is missing, the reads after it are skipped and those fields keep
				// earlier values.
				try {
					resultCode = response.getInt("success");
					message = response.getString("message");
                    joinNew = response.getString("join_new");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(String result) {
            if (progressDialog != null)
                progressDialog.dismiss();
			// Order matters: a null response first, then codes 4 and 0 as server messages. Any
			// other code, including 1, is treated as success.
			if (response == null) {
				AppUtil.showWarning(ProfileActivity.this, getString(R.string.internet_nogood));
			} else if (resultCode == 4) {
                AlertDialog.Builder builder =  new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(message).setCancelable(false);
				// Cannot be cancelled and uses ProfileExitListener; code 0 instead gets a
				// cancellable dialog with ProfileFocusSecondListener.
				builder.setPositiveButton(R.string.confirm, new ProfileExitListener(this)).show();
			} else if (resultCode == 0) {
                AlertDialog.Builder builder =  new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(message);
                builder.setPositiveButton(R.string.confirm, new ProfileFocusSecondListener(this)).show();
			} else { // 회원 프로필 저장 성공
                try {
                    // Copies the server's user into preferences. A non-empty user_name here is
                    // what makes the next onCreate treat the user as registered.
                    JSONObject json = response.getJSONObject("user");
                    AppUtil.setPref(appContext, "user_sno", json.getString("user_sno"));
                    AppUtil.setPref(appContext, "user_uuid", json.getString("user_uuid"));
                    AppUtil.setPref(appContext, "user_name", json.getString("user_name"));
                    AppUtil.setPref(appContext, "user_age", json.getString("user_age"));
                    AppUtil.setPref(appContext, "user_sex", json.getString("user_sex"));
                    AppUtil.setPref(appContext, "user_subject", json.getString("user_subject"));
                    AppUtil.setPref(appContext, "user_push", json.getString("user_push"));
                    AppUtil.setPref(appContext, "user_bell", json.getString("user_bell"));
                    AppUtil.setPref(appContext, "user_vib", json.getString("user_vib"));
                    AppUtil.setPref(appContext, "user_video", json.getString("user_video"));
                    AppUtil.setPref(appContext, "user_asset_view", json.getString("user_asset_view"));
                    AppUtil.setPrefInt(appContext, "user_point", json.getInt("user_point"));
                    AppUtil.setPref(appContext, "user_auth", json.getString("user_auth"));
                    // Marks the user as a member for MainActivity once the profile is stored.
                    MainActivity.isMember = true;
                    // An empty message means plain success: an info notice, SplashScreen when
                    // join_new is "Y", then finish.
                    if (message.equals("")) { // 회원 정보 입력 완료시 안내메시지
                        AppUtil.showInfo(ProfileActivity.this, getString(R.string.join_ok));
                        if (joinNew.equals("Y")) { // 최초 회원가입시 스플래시 화면 시작
                            Intent intent = new Intent(ProfileActivity.this, SplashScreen.class);
                            startActivity(intent);
                        }
                        finish();
                    } else { // 서버 안내 메시지 표시
                        // A non-empty message is shown as HTML, and leaving the screen is left to
                        // ProfileFinishSecondListener.
                        AlertDialog.Builder builder = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(Html.fromHtml(message)).setCancelable(false);
                        builder.setPositiveButton(R.string.confirm, new ProfileFinishSecondListener(this)).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
		}
	}

	/**
	 * Fetches the saved profile of a joined user and fills the form. Only success code 1 fills it;
	 * any other code just shows the default photo.
	 */
	public class ProfileLoadTask extends AsyncTask<String, Integer, String> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.show(ProfileActivity.this, true);
		}

		@Override
		public String doInBackground(String... params) {
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("user_sno", AppUtil.getPref(appContext ,"user_sno"));
			hashMap.put("user_uuid", AppUtil.getPref(appContext ,"user_uuid"));
            hashMap.put("user_device", "A");
            hashMap.put("user_app", "HT1");

			response = AppUtil.postJson("https://app.chatapp.example/chat/profile_get.php", hashMap);
			if (response != null) {
				try {
					resultCode = response.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(String result) {
            if (progressDialog != null)
                progressDialog.dismiss();
			if (response == null) {
				AppUtil.showWarning(ProfileActivity.this, getString(R.string.internet_nogood));
			} else if (resultCode == 1) {
				try {
					JSONObject json = response.getJSONObject("user");
					edtName.setText(json.getString("user_name"));
                    sex = json.getString("user_sex");
					restoreSexSelection(ProfileActivity.this); // 성별 선택 버튼
					// Subject and age are matched by display text, the same text validateAndSubmit
					// sends.
					AppUtil.selectSpinnerItem(spn_sub, json.getString("user_subject")); // 주관심사 선택
                    AppUtil.selectSpinnerItem(spn_age, json.getString("user_age")); // 나이대 선택

					// Reverses the position-to-code mapping of validateAndSubmit. Any other value
					// leaves the prompt selected.
					if (json.getString("user_mind").equals("1")) { // 사랑방 취향별 선택
						AppUtil.selectSpinnerItem(spn_mind, getString(R.string.join_mind1));
					} else if (json.getString("user_mind").equals("2")) {
						AppUtil.selectSpinnerItem(spn_mind, getString(R.string.join_mind2));
					}else if (json.getString("user_mind").equals("3")) {
						AppUtil.selectSpinnerItem(spn_mind, getString(R.string.join_mind3));
					}

                    // user_thum drives the shown image, while user_only becomes photoImage. A
                    // later save with no photo change therefore sends the existing photo back.
                    if(json.getString("user_thum").equals("")) {
                        loadDefaultPhoto();
                        hasPhoto = false;
                        photoImage = ""; // 사진 업로드 파라미터 (생성, 수정, 삭제)
                    } else {
                        RequestCreator ir = Picasso.with(ProfileActivity.this).load(json.getString("user_thum"));
                        ir.resize(200, 200);
                        ir.centerCrop();
                        ir.transform(new BorderTransformation(0, 16, Color.parseColor("#46C97E")));
                        ir.into(userImage, null);
                        hasPhoto = true;
                        photoImage = json.getString("user_only");
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
                loadDefaultPhoto();
            }
		}
	}

    /**
     * For a new user, sends the stored user_sno with the device id. Codes 2 and 3 show a server
     * message that cannot be cancelled, and its listener decides what happens next; any other code
     * leaves the form open.
     */
    public class ProfileCheckTask extends AsyncTask<String, Integer, String> {

        public final ProfileActivity outer = ProfileActivity.this;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = LoadingDialog.show(ProfileActivity.this, true);
        }

        @Override
        public String doInBackground(String... params) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_sno", AppUtil.getPref(appContext ,"user_sno"));
            // DeviceInfo 생성으로 기기 uuid 값을 준비
            new DeviceIdProvider(appContext);
            // Reads the static deviceId, so the constructor call above must run first even though
            // its instance is discarded.
            hashMap.put("user_uuid", DeviceIdProvider.deviceId.toString());
            hashMap.put("user_device", "A");
            hashMap.put("user_app", "HT1");

            response = AppUtil.postJson("https://app.chatapp.example/chat/profile_check.php", hashMap);
            if (response != null) {
                try {
                    resultCode = response.getInt("success");
                    message = response.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Only codes 2 and 3 act. Any other value, including the initial 0, just closes the
            // loading dialog.
            switch (resultCode) {
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(message).setCancelable(false);
                    builder.setPositiveButton(R.string.confirm, new ProfileFinishListener(this)).show();
                    break;
                case 3:
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(message).setCancelable(false);
                    builder2.setPositiveButton(R.string.confirm, new ProfileFinishOnlyListener(this)).show();
                    break;
            }
            // Dismissed in every case, after any result dialog has been shown.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //앨범에서 이미지 등록
        if(requestCode == 472 ) {
            // Only the photo request is handled here. A null Intent leaves the current photo and
            // flags as they were.
            if (data != null) {

                // The new photo_image is what the next save sends. Clearing photoDeleteFlag keeps
                // an earlier delete choice from being sent with it.
                photoImage = data.getStringExtra("photo_image");
                photoDeleteFlag = "";
                hasPhoto = true;

                // Shows the picked photo with the same size, crop and border as the other two load
                // paths.
                RequestCreator ir = Picasso.with(ProfileActivity.this).load(data.getStringExtra("photo_url"));
                ir.resize(200, 200);
                ir.centerCrop();
                ir.transform(new BorderTransformation(0, 16, Color.parseColor("#46C97E")));
                ir.into(userImage, null);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // skipRefresh is true only between this screen's onResume and onPause.
        MainActivity.skipRefresh = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.skipRefresh = false;
    }


    @Override
    public void onDestroy() {
		// Closes a loading dialog left by a task still running, before the activity goes away.
		if (progressDialog != null) {
			this.progressDialog.dismiss();
            progressDialog = null;
		}
		super.onDestroy();
		AppUtil.releaseResources(getApplicationContext());
	}

    // 회원가입 취소시 앱 종료
    @Override
   public void onBackPressed() {
        // An empty stored user_sex means joining is unfinished, so leaving asks whether to quit.
        // Once a save has stored user_sex, back behaves normally.
        if (AppUtil.getPref(ProfileActivity.this, "user_sex").equals("")) { // 회원 가입 중 창 닫기 메시지
            AlertDialog.Builder builder =  new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle(R.string.confirm);
            builder.setMessage(R.string.join_info);
            builder.setPositiveButton(R.string.join_end,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finishes this screen and, when MainActivity is active, that one too, closing
                    // both.
                    finish();
                    if (MainActivity.active)
                        MainActivity.mainActivity.finish();
                }
            });
            // Choosing to continue only closes the dialog and keeps the form as it is.
            builder.setNegativeButton(R.string.join_ahead,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

}
