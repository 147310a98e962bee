/*
 * Lets the user write or edit their talk post with an optional photo. onCreate binds the views and
 * buttons, sets the static appContext used by the static helpers and inner tasks, and then starts
 * LoadTalkTask to fetch the existing talk into the text and photo views. A picked photo returns
 * through onActivityResult with code 234 into selectedPhoto. Saving runs validateAndSubmit, which
 * checks the length and then starts UploadTask to post the text, deletePhotoFlag and any selected
 * photo as multipart form data.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.chat.BitmapUtils;
import app.chat.BorderTransformation;
import app.chat.LoadingDialog;
import app.lock.LockAwareActivity;
import common.text.TextUtil;
import common.util.AppUtil;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.WebContents;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkWriteActivity extends LockAwareActivity {
	/**
	 * Sent as flag_pdel on upload. It starts empty and is cleared again whenever a new photo is
	 * picked.
	 */
	public String deletePhotoFlag;
	public Button submitButton;
	/**
	 * The picked bitmap. When it is non-null, UploadTask compresses it to JPEG and attaches it;
	 * otherwise no file part is sent.
	 */
	public Bitmap selectedPhoto;
	public EditText contentInput;
	/**
	 * Static so the static helpers can build dialogs on it; each onCreate overwrites it with the
	 * newest instance.
	 */
	public static Context appContext;
	public ProgressDialog progressDialog;
	public ImageView photoView;
	public LoadingDialog loadingDialog;
	/**
	 * Controls whether showPhotoOptions offers the delete entry. It stays false until a photo is
	 * picked or a stored thumbnail is loaded.
	 */
	public Boolean hasPhoto;
	/**
	 * Filled by LoadTalkTask in the background and read in its onPostExecute together with
	 * successCode. successCode keeps its previous value (0 at first) when no reply arrives or the
	 * reply lacks a numeric success.
	 */
	public JSONObject talkJson;
	public int successCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_write);

		TextView mTitleText = (TextView) this.findViewById(R.id.txt_page_title);
		mTitleText.setText("토크 쓰기");

		RelativeLayout mBackButton = (RelativeLayout) this.findViewById(R.id.lay_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The title bar's save button and the bottom submit button both run the same
		// validateAndSubmit.
		Button btnRight = (Button) this.findViewById(R.id.btnRight);
		btnRight.setText("저장");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				validateAndSubmit(TalkWriteActivity.this);
			}
		});

		appContext = this;
		deletePhotoFlag = "";
		hasPhoto = false;

		contentInput = (EditText) this.findViewById(R.id.txt_contents);

		photoView = (ImageView) this.findViewById(R.id.user_photo);

		submitButton = (Button) this.findViewById(R.id.bt_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				validateAndSubmit(TalkWriteActivity.this);
			}
		});

		final TextView txtInfoAdd = (TextView) findViewById(R.id.txtInfoAdd);

		// Only a stored user_sex of F shows the info line, but the click handler that opens the
		// usage page in WebContents is attached in every case.
		if (AppUtil.getPref(appContext, "user_sex").equals("F")) {
			txtInfoAdd.setVisibility(View.VISIBLE);
			String str = getString(R.string.talk_write_woman);
			txtInfoAdd.setText(Html.fromHtml(str));
		}

		txtInfoAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(appContext, WebContents.class);
				intent.putExtra("goTitle", "이용 안내");
				intent.putExtra("goUrl", "https://api.service.example/chat/web_g5_one.php?bo_table=terms&wr_id=4");
				startActivity(intent);
			}
		});

		ImageButton btnEdit;
		btnEdit = (ImageButton) this.findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPhotoOptions(TalkWriteActivity.this, hasPhoto);
			}
		});

		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPhotoOptions(TalkWriteActivity.this, hasPhoto);
			}
		});

		// Started last, after contentInput and photoView are bound, because its onPostExecute
		// writes into both.
		new LoadTalkTask().execute();
	}

	public void onPickImage(View view) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only request code 234 is handled. If no bitmap comes back, the previous photo,
			// deletePhotoFlag and hasPhoto are kept.
			case 234:
				selectedPhoto = BitmapUtils.getImageFromResult(TalkWriteActivity.this, resultCode, data);
				if (selectedPhoto != null) {
					photoView.setImageBitmap(selectedPhoto);
					deletePhotoFlag = "";
					hasPhoto = true;
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Length rules on the untrimmed text: under 2 characters shows an alert whose button goes to
	 * TalkWriteContentFocusListener. From 2 to 150 starts the upload, and more than 150 shows an
	 * alert with the current length appended. Example: 150 characters uploads, while 151 shows the
	 * over-length alert.
	 */
	public static void validateAndSubmit(TalkWriteActivity activity) {
		if (activity.contentInput.getText().toString().length() < 2) {
			new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
					.setTitle(R.string.infor)
					.setMessage(R.string.send_2)
					.setPositiveButton(R.string.confirm, new TalkWriteContentFocusListener(activity)).show();
		} else if (activity.contentInput.getText().toString().length() <= 150) {
			// UploadTask is an inner class and this method is static, so the instance is created
			// through the given activity.
			activity.new UploadTask().execute();
		} else {
			String content = activity.getString(R.string.info_150);
			String str = String.format(activity.getString(R.string.now_length),
					Integer.toString(activity.contentInput.length()));
			content = content + str;
			new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
					.setTitle(R.string.infor)
					.setMessage(content)
					.setPositiveButton(R.string.confirm, new TalkWriteNoOpListener(activity)).show();
		}
	}

	public class UploadTask extends AsyncTask<String, Void, String> {
		public final TalkWriteActivity activity = TalkWriteActivity.this;
		/**
		 * Stays null when building a text part throws, and onPostExecute then reports it as a
		 * network problem.
		 */
		public String response = null;

		@Override
		public String doInBackground(String... params) {
			java.nio.charset.Charset charSet = java.nio.charset.Charset.forName("UTF-8");

			org.apache.http.entity.mime.MultipartEntity entity = new org.apache.http.entity.mime.MultipartEntity(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

			try {
				org.apache.http.entity.mime.content.StringBody sp_sno = new org.apache.http.entity.mime.content.StringBody(
						AppUtil.getPref(appContext, "user_sno"), charSet);
				org.apache.http.entity.mime.content.StringBody sp_uuid = new org.apache.http.entity.mime.content.StringBody(
						AppUtil.getPref(appContext, "user_uuid"), charSet);
				org.apache.http.entity.mime.content.StringBody sp_device = new org.apache.http.entity.mime.content.StringBody("A", charSet);
				org.apache.http.entity.mime.content.StringBody sp_content = new org.apache.http.entity.mime.content.StringBody(contentInput.getText()
						.toString().trim(), charSet);
				org.apache.http.entity.mime.content.StringBody sp_del = new org.apache.http.entity.mime.content.StringBody(deletePhotoFlag, charSet);
				org.apache.http.entity.mime.content.StringBody sp_app = new org.apache.http.entity.mime.content.StringBody("HT1", charSet);

				entity.addPart("user_sno", sp_sno);
				entity.addPart("user_uuid", sp_uuid);
				entity.addPart("user_device", sp_device);
				entity.addPart("content", sp_content);
				entity.addPart("flag_pdel", sp_del);
				entity.addPart("user_app", sp_app);

				// The photo is recompressed until it fits: starting at quality 100, each pass
				// lowers quality by 10 until the size is at most 400 KB. Example: 900 KB at 100,
				// then 520 KB at 90, then 380 KB at 80, so the quality-80 bytes are sent.
				if (selectedPhoto != null) {
					String fileName = AppUtil.getPref(appContext, "user_sno") + ".jpg";
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					int quality = 100;

					selectedPhoto.compress(Bitmap.CompressFormat.JPEG, quality, stream);

					// Integer division rounds down, so anything under 410,624 bytes counts as at
					// most 400 KB.
					int img_size = stream.toByteArray().length / 1024;
					while (img_size > 400) {
						quality = quality - 10;
						// The stream is cleared before each retry. Without that, the new JPEG
						// would be appended to the old bytes and the size would never drop.
						stream.reset();
						selectedPhoto.compress(Bitmap.CompressFormat.JPEG, quality, stream);
						img_size = stream.toByteArray().length / 1024;
					}

					org.apache.http.entity.mime.content.ByteArrayBody fp = new org.apache.http.entity.mime.content.ByteArrayBody(
							stream.toByteArray(), fileName);

					entity.addPart("bf_file[]", fp);
				}

				response = AppUtil.postMultipart("https://api.service.example/chat/talk_write.php", entity);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}


			return response;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			// The final false makes the dialog non-cancelable, so the user cannot dismiss it while
			// the upload runs.
			progressDialog = ProgressDialog.show(TalkWriteActivity.this, "",
					getString(R.string.http_ing), false, false);
		}

		@Override
		public void onPostExecute(final String response) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (response == null) {
				AppUtil.showToast(TalkWriteActivity.this, getString(
						R.string.internet_nogood));
			} else {

				try {
					JSONObject jsonResult = new JSONObject(response);

					int successCode = jsonResult.getInt("success");
					String message = jsonResult.getString("message");

					// Success 0 shows the server message in a failure dialog. Any other code with
					// an empty message shows a toast, selects tab 0 and finishes. Otherwise the
					// message is shown as HTML in a dialog that cannot be cancelled.
					if (successCode == 0) {
						new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
								.setTitle(R.string.fail).setMessage(message)
								.setPositiveButton(R.string.confirm, new PhotoEmptyListener(this)).show();

					} else {
						if (message.equals("")) {
							AppUtil.showToast(TalkWriteActivity.this,"등록 되었습니다.");

							MainActivity.selectTab(0);
							finish();
						} else {
							new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT)
									.setTitle(R.string.infor)
									.setMessage(Html.fromHtml(message)).setCancelable(false)
									.setPositiveButton(R.string.confirm, new MainExitListener(this)).show();
						}

					}
				} catch (Exception e) {
					// Malformed JSON or a missing success or message key lands here. The exception
					// message is shown as a long toast and logged.
					Toast.makeText(getApplicationContext(), e.getMessage(),
							Toast.LENGTH_LONG).show();
					Log.e(e.getClass().getName(), e.getMessage(), e);
				}

			}

		}
	}



	/**
	 * Options are ordered gallery, camera and then, only when hasPhoto is true, delete photo.
	 * ImagePickDialogListener therefore receives index 0, 1 or 2 in that order.
	 */
	public static void showPhotoOptions(TalkWriteActivity activity, Boolean hasPhoto) {
		List<CharSequence> optionList = new ArrayList<>();
		optionList.add(activity.getString(R.string.gellery));
		optionList.add(activity.getString(R.string.camera));
		if (hasPhoto) {
			optionList.add(activity.getString(R.string.del_photo));
		}
		CharSequence[] options = optionList.toArray(new CharSequence[optionList.size()]);
		AlertDialog.Builder ab = new AlertDialog.Builder(activity,
				AlertDialog.THEME_HOLO_LIGHT);
		ab.setTitle(activity.getString(R.string.photo_select));
		ab.setItems(options, new ImagePickDialogListener(activity));
		ab.show();
	}

    /**
     * Loads the user's current talk. doInBackground stores the reply in talkJson and successCode
     * and returns null, so onPostExecute reads those fields rather than its argument.
     */
    public class LoadTalkTask extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            loadingDialog = LoadingDialog.show(appContext,
                    true);
        }

        @Override
        public String doInBackground(String... arg0) {

            HashMap<String, String> params = new HashMap<>();
            params.put("user_sno", AppUtil.getPref(appContext, "user_sno"));

            TextUtil.putPrefParams(appContext, "user_uuid", params, "user_uuid", "user_device", "A");
            params.put("user_app", "HT1");

            talkJson = AppUtil.postJson("https://api.service.example/chat/talk_get.php", params);
            if(talkJson != null) {
                try {
                    // A reply without a numeric success leaves successCode at its previous value.
                    successCode = talkJson.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(final String result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // With no reply there is only a toast; the text and photo stay as the layout set them.
            if (talkJson == null) {
                AppUtil.showToast(TalkWriteActivity.this ,getString(R.string.internet_nogood));
            } else {
                if (successCode == 1) {
                    try {
                        JSONObject talk_info = talkJson.getJSONObject("talk");

                        contentInput.setText(talk_info.getString("talk_memo"));

                        // An empty talk_thum means no stored photo, so the default image is shown
                        // and delete is not offered. hasPhoto turns true as soon as the thumbnail
                        // request is queued, before the image has loaded.
                        if(talk_info.getString("talk_thum").equals("")) {
                            showDefaultPhoto(TalkWriteActivity.this);
                            hasPhoto = false;
                        } else {
                            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(TalkWriteActivity.this)
                                    .load(talk_info.getString("talk_thum"));
                            request.resize(200, 200);
                            request.centerCrop();
                            request.transform(new BorderTransformation(0, 16, Color.parseColor("#46C97E")));
                            request.into(photoView, null);  // 사진 불러오기 이미지뷰랑 연동
                            hasPhoto = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                // Any success code other than 1 shows the default image and leaves contentInput
                // unchanged.
                showDefaultPhoto(TalkWriteActivity.this);
                }
            }
        }
    }

    public static void showDefaultPhoto(TalkWriteActivity activity) {
	    com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(activity)
                .load("http://img.service.example/files/profile_no2.png");
        request.resize(200, 200);
        request.centerCrop();
        request.transform(new BorderTransformation(0, 16, Color.parseColor("#46C97E")));
        request.into(activity.photoView, null);  // 사진 불러오기 이미지뷰랑 연동
    }

	@Override
	public void onDestroy() {
		// Dialogs still showing are dismissed so they do not outlive the destroyed window.
		super.onDestroy();
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		AppUtil.release(getApplicationContext());
	}

	// 이 화면이 보이는 동안 MainActivity의 skipRefresh를 켜 둠
	@Override
	public void onResume() {
		super.onResume();

		MainActivity.skipRefresh = true;
	}

	@Override
	public void onPause() {
		super.onPause();

		MainActivity.skipRefresh = false;
	}


}
