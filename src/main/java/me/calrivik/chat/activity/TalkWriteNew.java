package me.calrivik.chat.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.ui.listeners.TalkWriteNowPermitNoopListener;
import app.ui.listeners.TalkWriteSubmitNoopListener;
import app.ui.listeners.TalkWriteExitListener;
import app.ui.listeners.TalkDismissClickListener;
import app.ui.listeners.TalkSendClickListener;
import app.ui.listeners.TalkWriteDialogListener;
import app.ui.listeners.TalkWriteCheckedListener;
import app.ui.listeners.TalkWriteDeleteClickListener;
import app.ui.listeners.TalkWriteRefreshListener;
import app.lock.LockAwareActivity;
import app.chat.LoadingDialog;
import app.chat.MoneyAdapter;
import app.chat.BorderTransformation;
import common.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Composes a new talk entry and posts it to the server. onCreate wires the buttons, shows a
 * default photo and starts LoadPermitListTask, which builds a radio group: a basic option with a
 * subject spinner, then one row per saved memo, each with a delete button. The submit button sends
 * the chosen subject, the picked photo's image value and the bbs extra through SubmitPermitTask,
 * and DeletePermitTask removes a memo and rebuilds the list. The four AsyncTask classes share the
 * response, successCode, message and progressDialog fields: doInBackground fills them on a worker
 * thread and onPostExecute reads them on the UI thread. The static context must be set in onCreate
 * before any task or dialog uses it.
 */
public class TalkWriteNew extends LockAwareActivity {
	/**
	 * Value of the "bbs" extra, never null after onCreate; it is sent with each submit, and
	 * "vtalk" makes a successful submit select tab 6 instead of tab 0.
	 */
	public String bbsId;
	public LinearLayout listLayout;
	/**
	 * LoadPermitListTask allots ten slots: slot 0 is the basic option and slot i+1 belongs to the
	 * i-th data_list entry, matching that button's view id.
	 */
	public RadioButton[] optionButtons;
    public RadioGroup optionGroup;
	public Spinner subjectSpinner;
	/**
	 * Read by the submit button: 0 sends the spinner's subject, and any other value sends a stored
	 * memo.
	 */
	public int selectedIndex;
	/**
	 * Memo texts in button order; index 0 holds an empty placeholder, so the memo for button id n
	 * sits at index n.
	 */
	public List<String> talkMemos;

	public String subject;
	public String message;

	/**
	 * Together with response and message, this is filled by the running task's doInBackground and
	 * read in its onPostExecute; each task returns null and passes results only through these
	 * fields.
	 */
	public int successCode;
	public ImageView userPhoto;
	public Button submitButton;
	public Button permitButton;
	public JSONObject response;
	/**
	 * Each task's onPreExecute replaces this with a new dialog and its onPostExecute dismisses it;
	 * onDestroy dismisses whatever is left.
	 */
	public LoadingDialog progressDialog;
	public Dialog permitDialog;
	/**
	 * Static, and set to this activity in onCreate before any listener or task reads it.
	 */
	public static Context context;
	/**
	 * Image value from the last PhotoManager result, sent as talk_image; it stays empty until a
	 * photo is chosen.
	 */
	public String photoImage = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 471 is the request code that both photo click handlers pass to startActivityForResult;
		// other codes go to the superclass.
		switch (requestCode) {
			// Result of the PhotoManager screen
			case 471:
				// When the screen returns no Intent, the shown photo and photoImage stay as they
				// were.
				if (data != null) {
					String photoUrl = data.getStringExtra("photo_url");

					photoImage = data.getStringExtra("photo_image");

					// Shows the chosen photo at 200 by 200 pixels, centre-cropped and bordered, in
					// place of the default image loaded in onCreate.
					RequestCreator request = Picasso.with(TalkWriteNew.this).load(photoUrl);
					request.resize(200, 200);
					request.centerCrop();
					request.transform(new BorderTransformation(0, 16, Color.parseColor("#46C97E")));
					request.into(userPhoto, null);
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.talk_write_new);

		// Defaults to an empty string, so the later equals call and the bbs request parameter
		// never see null.
		bbsId = getIntent().getStringExtra("bbs");
		if (bbsId == null) {
			bbsId = "";
		}

		listLayout = (LinearLayout) findViewById(R.id.layList);

		TextView titleText = (TextView) findViewById(R.id.txt_page_title);
		titleText.setText(R.string.title_talk_write);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.lay_back);
		backLayout.setOnClickListener(new BackClickListener(this));

		// This must run before the dialogs and tasks below, which build views and read preferences
		// through this static field.
		context = this;

		userPhoto = (ImageView) findViewById(R.id.user_photo);

		submitButton = (Button) findViewById(R.id.bt_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 0 is the basic option, so the subject is the spinner's current item; otherwise
				// it comes from talkMemos, whose order follows the radio buttons.
				if (selectedIndex == 0) {
					subject = String.valueOf(subjectSpinner.getSelectedItem());
				} else {
					subject = String.valueOf(optionButtons[selectedIndex/3].getText());
					subject = talkMemos.get(selectedIndex/3);
				}

                new SubmitPermitTask().execute(subject);
			}
		});

		permitButton = (Button) findViewById(R.id.btnPermit);
		permitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Builds a fresh message dialog on every click. The right button receives the
				// message field and checkbox, and permitDialog keeps the dialog so that
				// TalkNowPermitTask can dismiss it on success.
				LinearLayout alertLiLayout = (LinearLayout) View.inflate(context,
						R.layout.custom_dialog_talknew, null);

				final EditText input = (EditText) alertLiLayout.findViewById(R.id.edtMessage);
				
				Button left_b = (Button) alertLiLayout.findViewById(R.id.bt_left);
				Button right_b = (Button) alertLiLayout.findViewById(R.id.bt_right);
				
		        final CheckBox tog_never = (CheckBox) alertLiLayout.findViewById(R.id.tog_never);
		        
				left_b.setOnClickListener(new TalkDismissClickListener(TalkWriteNew.this));
				right_b.setOnClickListener(new TalkSendClickListener(TalkWriteNew.this, input, tog_never));

				
				permitDialog = new Dialog(context);
				// With cancelable off, the back key and outside taps do not close the dialog; only
				// its buttons can.
				permitDialog.setCancelable(false);
				permitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				permitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				permitDialog.setContentView(alertLiLayout);
				permitDialog.show();
			}
		});

		TextView txtInfoAdd = (TextView) findViewById(R.id.txtInfoAdd);
		// The info text is an HTML string resource; tapping it opens WebContents with the
		// permit-info title and a terms page.
		txtInfoAdd.setText(Html.fromHtml(getString(R.string.talk_new_info)));
		txtInfoAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goW = new Intent(context, WebContents.class);
				goW.putExtra("goTitle", getString(R.string.talk_permit_info));
				goW.putExtra("goUrl",
						"https://app.chatservice.example/chat/web_g5_one.php?bo_table=terms&wr_id=13");
				startActivity(goW);
			}
		});

		Button btnImgEdit = (Button) findViewById(R.id.btnEdit);
		btnImgEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, PhotoManager.class);
				startActivityForResult(intent, 471);
			}
		});
		
		userPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This is the same PhotoManager request as the edit button, so tapping the photo
				// also changes it.
				Intent intent = new Intent(context, PhotoManager.class);
				startActivityForResult(intent, 471);
			}
		});
		
		// Default profile picture, shown until onActivityResult loads the chosen photo with the
		// same size and border.
		RequestCreator request = Picasso.with(TalkWriteNew.this).load("http://img.chatservice.example/files/profile_no2.png");
		request.resize(200, 200);
		request.centerCrop();
		request.transform(new BorderTransformation(0, 16, Color.parseColor("#46C97E")));
		request.into(userPhoto, null);

		// Clears the container before LoadPermitListTask appends its radio group; DeletePermitTask
		// clears it the same way before it reloads.
		listLayout.removeAllViews();

		new LoadPermitListTask().execute();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        AppUtil.release(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();

        // MainActivity.skipRefresh is true only while this screen is in the foreground: onResume
        // sets it and onPause clears it.
        MainActivity.skipRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity.skipRefresh = true;
    }

	/**
	 * Deletes one saved memo, sending key[0] as talk_sno. On success it clears the list and runs
	 * LoadPermitListTask again; otherwise it shows the server's message.
	 */
	public class DeletePermitTask extends AsyncTask<String, Void, String> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.show(context, true);
		}

		@Override
		public String doInBackground(String... key) {
			HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("talk_sno", key[0]);
			params.put("user_sno", AppUtil.getPref(context, "user_sno"));
			params.put("user_uuid", AppUtil.getPref(context, "user_uuid"));
			params.put("user_device", "A");
			params.put("user_app", "HT1");

			// Blocking post on the worker thread; a null result leads to the network alert in
			// onPostExecute.
			response = AppUtil.postRequest("https://app.chatservice.example/chat/talk_permit_delete.php", params);

			if (response != null) {
				try {
					successCode = response.getInt("success");
					message = response.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(String str) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (response == null) {
				AppUtil.showAlert(TalkWriteNew.this, getString(R.string.internet_nogood));
			} else {
				// Only success code 1 counts as a deletion. The view is emptied first so that the
				// reload does not append a second radio group.
				if (successCode == 1) {
					listLayout.removeAllViews();
					new LoadPermitListTask().execute();
				} else {
					new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle(R.string.infor)
							.setMessage(message)
							.setPositiveButton(R.string.confirm, new TalkWriteDialogListener(this))
							.show();
				}
			}
		}
	}

	/**
	 * Fetches the user's basic subjects and saved memos and builds the radio group in listLayout;
	 * it runs on create and after each successful delete.
	 */
	public class LoadPermitListTask extends AsyncTask<String, Void, String> {
		/**
		 * Public handle on the enclosing activity, reachable by the listeners that this task
		 * passes itself to.
		 */
		public final TalkWriteNew activity = TalkWriteNew.this;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.show(context, true);
		}

		@Override
		public String doInBackground(String... key) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_sno", AppUtil.getPref(context, "user_sno"));
			params.put("user_uuid", AppUtil.getPref(context, "user_uuid"));
			params.put("user_device", "A");
			params.put("user_app", "HT1");

			response = AppUtil.postRequest("https://app.chatservice.example/chat/talk_permit_list.php", params);

			if (response != null) {
				try {
					successCode = response.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(String str) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (response == null) {
				AppUtil.showAlert(TalkWriteNew.this, getString(R.string.internet_nogood));
			} else {
				// Nothing is drawn unless success is 1; on any other code the list stays empty.
				if (successCode == 1) {
					optionButtons = new RadioButton[10];
					optionGroup = new RadioGroup(context);
					optionGroup.setOrientation(RadioGroup.VERTICAL);
					RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(getBaseContext(), null);
					lp.setMargins(0, 0, 0, 0);
					optionGroup.setLayoutParams(lp);
					optionGroup.setOnCheckedChangeListener(new TalkWriteCheckedListener(this));

					// Button 0 selects the basic subject chosen from the spinner
					optionButtons[0] = new RadioButton(context);
					optionButtons[0].setId(0);
					optionButtons[0].setTextSize(16);
					optionButtons[0].setText(R.string.talk_basic_ment);
					optionGroup.addView(optionButtons[0]);

					// basic_talk holds the subject spinner, which sits right under button 0 inside
					// the group.
					LayoutInflater layIn = getLayoutInflater();
					View layoutView = layIn.inflate(R.layout.basic_talk, null, false);
					final MoneyAdapter adapter = new MoneyAdapter(TalkWriteNew.this);
					try {
						// Each basic_list entry adds its "ment" text to the spinner adapter. An
						// entry that fails to parse is skipped, and a missing array leaves the
						// spinner empty.
						JSONArray jsonArray = response.getJSONArray("basic_list");

						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								try {
									JSONObject dataJsonObject = (JSONObject) jsonArray.get(i);
									String memo = dataJsonObject.getString("ment");

									adapter.items.add(memo);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					subjectSpinner = (Spinner) layoutView.findViewById(R.id.spn_subject);
					subjectSpinner.setAdapter(adapter);

					optionGroup.addView(layoutView);

					// A grey LinearLayout 2 pixels tall, as wide as its parent, serves as a
					// divider between rows.
					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setBackgroundColor(Color.parseColor("#CCCCCC"));
					ll.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 2));
					optionGroup.addView(ll);

					optionButtons[0].setChecked(true);

					try {
						JSONArray jsonArray = response
								.getJSONArray("data_list");
						// Rebuilt on every load, with the empty slot 0, so that list entry i lands
						// at talkMemos index i+1 and at button id i+1.
						talkMemos = new ArrayList<String>();
						talkMemos.add("");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								try {
									JSONObject dataJsonObject = (JSONObject) jsonArray
											.get(i);
									String memo = "";
									try {
										memo = dataJsonObject
												.getString("talk_memo");
										// The lines below index optionButtons[i+1]. With ten slots
										// and slot 0 taken, entries after the ninth throw
										// ArrayIndexOutOfBoundsException, and the catch below
										// skips that entry's views.
										talkMemos.add(memo);
										
										// Each entry adds a radio button, a row with its delete button and a divider
										optionButtons[(i + 1)] = new RadioButton(context);
										optionButtons[(i + 1)].setId(i + 1);
										optionButtons[(i + 1)].setTextSize(15);
										// The label is talk_view and talk_memo joined by a space
										// and rendered as HTML.
										optionButtons[(i + 1)].setText(Html
												.fromHtml(dataJsonObject
														.getString("talk_view")
														+ " "
														+ dataJsonObject.getString("talk_memo")));

										// Only entries whose talk_ok is exactly "Y" can be
										// selected; all others are shown disabled.
										if (dataJsonObject.getString("talk_ok").equals("Y")) {
											optionButtons[(i + 1)].setEnabled(true);
										} else {
											optionButtons[(i + 1)].setEnabled(false);
										}

										optionGroup.addView(optionButtons[(i + 1)]);

										layIn = getLayoutInflater();
										layoutView = layIn.inflate(R.layout.basic_talk_button, null, false);

										// layMain and btnDelete come out of the inflated layout
										// already attached to parents, and Android will not add a
										// view that has a parent. Each is therefore detached
										// before btnDelete is appended to layMain and layMain to
										// the group.
										LinearLayout layMain = (LinearLayout) layoutView.findViewById(R.id.layMain);
										Button btnDelete = (Button) layoutView.findViewById(R.id.btnDel);

										btnDelete.setOnClickListener(new TalkWriteDeleteClickListener(this, dataJsonObject));

										((ViewGroup) layMain.getParent()).removeView(layMain);
										((ViewGroup) btnDelete.getParent()).removeView(btnDelete);
										layMain.addView(btnDelete);
										optionGroup.addView(layMain);

										LinearLayout ll2 = new LinearLayout(context);
										ll2.setOrientation(LinearLayout.VERTICAL);
										ll2.setBackgroundColor(Color.parseColor("#CCCCCC"));
										ll2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
										optionGroup.addView(ll2);
									} catch (ArrayIndexOutOfBoundsException e) {
										e.printStackTrace();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					listLayout.addView(optionGroup);
				}
			}
		}
	}

	/**
	 * Sends key[0] as content and key[1] as talk_now, so execute needs two strings. On success it
	 * closes permitDialog and shows the server's HTML message in an alert that cannot be
	 * cancelled.
	 */
	public class TalkNowPermitTask extends AsyncTask<String, Void, String> {
		public final TalkWriteNew activity = TalkWriteNew.this;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.show(context, true);
		}

		@Override
		public String doInBackground(String... key) {
			HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("content", key[0]);
			params.put("talk_now", key[1]);
			params.put("user_sno", AppUtil.getPref(context, "user_sno"));
			params.put("user_uuid", AppUtil.getPref(context, "user_uuid"));
			params.put("user_device", "A");
			params.put("user_app", "HT1");

			response = AppUtil.postRequest("https://app.chatservice.example/chat/talk_permit.php", params);

			if (response != null) {
				try {
					successCode = response.getInt("success");
					message = response.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(String str) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (response == null) {
				AppUtil.showAlert(TalkWriteNew.this, getString(R.string.internet_nogood));
			} else {
				if (successCode == 1) {
					if (permitDialog != null) {
						permitDialog.dismiss();
					}
					// Success closes the compose dialog first, so only the result alert remains;
					// TalkWriteRefreshListener handles its confirm button.
					new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle(R.string.infor)
							.setMessage(Html.fromHtml(message))
							.setCancelable(false)
							.setPositiveButton(R.string.confirm, new TalkWriteRefreshListener(this))
							.show();

				} else {
					new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle(R.string.infor)
							.setMessage(Html.fromHtml(message))
							.setPositiveButton(R.string.confirm, new TalkWriteNowPermitNoopListener(this))
							.show();
				}
			}
		}
	}

	/**
	 * Posts the chosen subject with photoImage and bbsId. A code of 0 means failure and any other
	 * code success, whereas the other tasks test for 1.
	 */
	public class SubmitPermitTask extends AsyncTask<String, Void, String> {
		public final TalkWriteNew talkWrite = TalkWriteNew.this;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.show(context, true);
		}

		@Override
		public String doInBackground(String... key) {
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("content", key[0]);
			params.put("user_sno", AppUtil.getPref(context, "user_sno"));
			params.put("user_uuid", AppUtil.getPref(context, "user_uuid"));
			params.put("talk_image", photoImage);
			params.put("bbs", bbsId);
			params.put("user_device", "A");
			params.put("user_app", "HT1");

			response = AppUtil.postRequest("https://app.chatservice.example/chat/talk_permit_write.php", params);

			if (response != null) {
				try {
					successCode = response.getInt("success");
					message = response.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(String str) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (response == null) {
				AppUtil.showAlert(TalkWriteNew.this, getString(R.string.internet_nogood));
			} else {
				if (successCode == 0) {
					new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle(R.string.fail)
							.setMessage(message)
							.setPositiveButton(R.string.confirm, new TalkWriteSubmitNoopListener(this))
							.show();
				} else {
					// After a success, an empty message leads straight to a toast, a MainActivity
					// tab switch and finish. A non-empty message first appears in an alert that
					// cannot be cancelled, and TalkWriteExitListener handles its confirm.
					if (message.equals("")) {
						AppUtil.showToast(TalkWriteNew.this, getString(R.string.join_ok));

						// e.g. bbs "vtalk" selects tab 6, and any other value, including the
						// default empty string, selects tab 0.
						if (bbsId.equals("vtalk")) {
							MainActivity.selectTab(6);
						} else {
							MainActivity.selectTab(0);
						}
						finish();
					} else {
						new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
								.setTitle(R.string.infor)
								.setMessage(Html.fromHtml(message))
								.setCancelable(false)
								.setPositiveButton(R.string.confirm, new TalkWriteExitListener(this))
								.show();
					}
                }
            }
        }
    }
}
