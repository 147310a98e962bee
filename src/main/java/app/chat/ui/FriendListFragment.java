/*
 * Shows the user's friend list, or in "block" mode the users they blocked, in a swipe-to-refresh
 * list. onCreateView sets the static appContext, builds FriendAdapter over the shared friends
 * list, then calls loadFriends. That starts FriendListTask, whose background step posts to the
 * server and leaves the reply in fields that its onPostExecute turns into rows. A row's button
 * confirms and runs DeleteFriendTask, which reloads the list on success. The chat button opens the
 * talk dialog built by send_talk, and SendMessageTask posts the message. All three tasks share
 * progressDialog and the fragment's views.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.TalkItem;
import app.chat.BorderTransformation;
import app.chat.LoadingDialog;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import common.util.AppUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.PhotoViewAc;
import me.calrivik.chat.activity.ProfileActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friend list tab. It loads the user's friend list from the server into a swipe-to-refresh list
 * and lets the user open a photo, remove a friend or start a talk. The background tasks write
 * results into fragment fields (response, pageEnd, resultCode, message, userPoint), which their
 * onPostExecute then reads on the UI thread; SendMessageTask keeps its reply in its own field.
 */
@SuppressLint({"InflateParams", "UseSparseArrays"})
@SuppressWarnings("deprecation")
public class FriendListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	// Set by loadFriends and never cleared here, so after the first load every visible report from
	// setUserVisibleHint starts a new fetch.
	public Boolean needsReload = false;
	// While true, FriendListTask may show the loading dialog. onCreateView sets it and
	// FriendListTask's onPostExecute clears it, so refreshes after the first parsed reply show
	// only the swipe spinner.
	public Boolean firstLoad = true;

	// Holds the dialog that send_talk creates, so SendMessageTask can dismiss it after a
	// successful send.
	public Dialog talkDialog;

	// Static context assigned in onCreateView. Tasks, dialogs and click handlers all read it, so onCreateView must run
	// before any of them.
	public static Context appContext;

	// Shared by all three tasks. FriendListTask and DeleteFriendTask create one only when this is
	// null. Only DeleteFriendTask sets it back to null after dismissing; the others leave the
	// dismissed instance here.
	public LoadingDialog progressDialog;

	// Written by FriendListTask on its background thread and read in its onPostExecute. Null there
	// means the post returned nothing, which shows the connection error.
	public JSONObject response = null;
	// Taken from the reply's "pageEnd". A value of 1 makes FriendListTask remove the list's scroll
	// listener.
	public int pageEnd;
	// FriendListTask.onPostExecute sets this back to false after a reply is parsed.
	public boolean isLoading = false;

	// The same list instance is held by FriendAdapter. It is cleared and refilled in place, so
	// notifyDataSetChanged is enough to show new rows.
	public List<TalkItem> friends;
	public FriendAdapter adapter;

	public SwipeRefreshLayout refreshLayout;
	public ListView listView;
	public LinearLayout listLayout;
	public LinearLayout infoLayout;

	// loadFriends resets it to 0, and FriendListTask's background step sets it to 1 before
	// posting, so each request asks for page 1.
	public int page;
	// resultCode, message and userPoint are filled by SendMessageTask from "success", "message"
	// and "user_point", and read in its onPostExecute.
	public int resultCode;
	public String message = "";
	public int userPoint = 0;
	// "block" (BlockAc page 1): the list of users this user blocked, each row with an unblock button.
	public String mode = "";

	// Called by SwipeRefreshLayout on a pull. The spinner is stopped in the started task's
	// onPostExecute.
	@Override
	public void onRefresh() {
		loadFriends();
	}

	// Doesn't check isLoading, so two quick calls start two tasks, and both write the same
	// response and pageEnd fields.
	public final void loadFriends() {
		page = 0;
		getActivity();

		new FriendListTask().execute();
		needsReload = true;
	}

	// Reloads on becoming visible, but only after an earlier loadFriends has set needsReload.
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && needsReload) {
			loadFriends();
		}
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_friend_list, container, false);
		// Assigned before loadFriends below, because the task's onPreExecute and doInBackground
		// read appContext.
		appContext = getActivity();

		TextView txtInfo = (TextView) rootView.findViewById(R.id.txtInfo);
		// mode was read from the arguments in onCreate, which runs before this method.
		if (mode.equals("block"))
			txtInfo.setText(R.string.info_block_list);
		else
		txtInfo.setText("회원님이 친구추가한 회원 목록입니다.");

		listLayout = (LinearLayout) rootView.findViewById(R.id.lay_list);
		infoLayout = (LinearLayout) rootView.findViewById(R.id.lay_info);
		listView = (ListView) rootView.findViewById(R.id.list);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright);

		Log.e("aaaaa", "init-c");

		// A fresh list and adapter are made each time the view is created. The scroll listener
		// gets this fragment, and it can later be removed when pageEnd is 1.
		page = 0;
		friends = new ArrayList<TalkItem>();
		adapter = new FriendAdapter(getActivity(), friends);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new FriendScrollListener(this));

		// Makes this first load eligible for the loading dialog.
		firstLoad = true;
		loadFriends();

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.isJoined(getActivity()).booleanValue();
		// An absent argument leaves mode empty, which selects the friend list, its endpoints and
		// its labels.
		if (getArguments() != null) mode = getArguments().getString("mode", "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Takes no parameters and returns null. The request results travel through the fragment fields
	// response and pageEnd.
	public class FriendListTask extends AsyncTask<String, Void, String> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Shows a dialog only for the first load and only if none is held, so a pull refresh
			// doesn't stack a dialog on the spinner.
			if ((progressDialog == null) && firstLoad) {
				progressDialog = LoadingDialog.show(appContext, true);
			}
		}

		@Override
		public String doInBackground(String... params) {
			page = 1;

			HashMap<String, String> hashPostParameters = new HashMap<String, String>();
			hashPostParameters.put("page", Integer.toString(page));
			hashPostParameters.put("user_sno", AppUtil.getPrefString(appContext, "user_sno"));
			hashPostParameters.put("user_uuid", AppUtil.getPrefString(appContext, "user_uuid"));
			hashPostParameters.put("user_device", "A");
			hashPostParameters.put("user_app_code", "HT1");
			// The endpoint follows mode, and the same post parameters go to either one.
			response = AppUtil.postJson(mode.equals("block") ? "https://app.service.example/chat/block_list.php"
					: "https://app.service.example/chat/friend_list.php", hashPostParameters);
			if (response != null) {
				try {
					// "success" is read but not kept. If it or "pageEnd" is missing, the
					// JSONException is only printed, and pageEnd keeps its previous value.
					response.getInt("success");
					pageEnd = response.getInt("pageEnd");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(String feed) {
			// The dialog and spinner are stopped before the getActivity() check so neither is left showing
			// when the task returns early.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
			// If the fragment is detached, it returns without touching the list, so firstLoad
			// stays unchanged.
			if (getActivity() == null) {
				return;
			}
			if (response == null) {
				AppUtil.showError(getActivity(), getString(R.string.internet_nogood));
				return;
			}

			try {
				// The list is emptied before parsing. If a row later throws, the rows added so far
				// stay in friends, but the adapter isn't notified and the info layout is shown
				// instead.
				friends.clear();
				JSONArray users = response.getJSONArray("user_list");
				// Each field is read with getString, which throws on a missing key. user_udate and
				// user_auth are read without being stored, so a row lacking them still aborts the
				// parse.
				for (int i = 0; i < users.length(); i++) {
					JSONObject object = (JSONObject) users.get(i);
					TalkItem item = new TalkItem();
					String userDistance = object.getString("user_distance");
					item.distance = userDistance;
					String userSno = object.getString("user_sno");
					item.userSno = userSno;
					String userName = object.getString("user_name");
					item.userName = userName;
					String userSex = object.getString("user_sex");
					item.userSex = userSex;
					String userAge = object.getString("user_age");
					item.userAge = userAge;
					String userImage = object.getString("user_thum");
					item.userThumb = userImage;
					String user_bimage = object.getString("user_image");
					item.userImage = user_bimage;
					object.getString("user_udate");
					String user_message = object.getString("user_subject");
					item.memo = user_message;
					object.getString("user_auth");
					String user_action = object.getString("user_action");
					item.mind = user_action;
					String user_asset = object.getString("user_asset");
					item.asset = user_asset;
					friends.add(item);
				}

				listLayout.setVisibility(View.VISIBLE);
				infoLayout.setVisibility(View.GONE);

				adapter.notifyDataSetChanged();

				isLoading = false;

				// With pageEnd 1, the scroll listener is removed, so scrolling triggers nothing
				// more.
				if (pageEnd == 1) {
					listView.setOnScrollListener(null);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply or a missing "user_list" swaps the list for the info layout.
				listLayout.setVisibility(View.GONE);
				infoLayout.setVisibility(View.VISIBLE);
			}

			// Reached after a parse, whether it succeeded or failed, but not after the early
			// returns above.
			firstLoad = false;
		}
	}

	// Binds rows over the fragment's shared friends list. Item ids are simply positions, and each
	// bind reads mode and the fragment's resources.
	public class FriendAdapter extends BaseAdapter {
		public List<TalkItem> items;
		public Activity activity;

		public FriendAdapter(Activity activity, List<TalkItem> items) {
			this.activity = activity;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "SimpleDateFormat", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the child views only for a new row. A recycled row reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.row_friend, null);
				holder = new ViewHolder();
				holder.memoView = (TextView) convertView.findViewById(R.id.txtMemo);
				holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
				holder.profileImage = (ImageView) convertView.findViewById(R.id.imgProfile);
				holder.exButton = (Button) convertView.findViewById(R.id.btnEx);
				holder.chatButton = (ImageView) convertView.findViewById(R.id.btnChat);
				holder.distanceView = (TextView) convertView.findViewById(R.id.txtDistance);
				holder.mindView = (TextView) convertView.findViewById(R.id.txtMind);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reset on every bind, before block mode overrides them, so a recycled row starts from
			// the friend-list state.
			holder.exButton.setText("친구삭제");
			holder.chatButton.setVisibility(View.VISIBLE);
			if (mode.equals("block")) {
				holder.exButton.setText(R.string.str_unblock);
				holder.chatButton.setVisibility(View.GONE);
			}

			final TalkItem item = items.get(position);

			holder.memoView.setText(item.memo);
			// Only "F" selects the woman style; any other value, including empty, gets the man
			// style. The mind text comes from item.mind for "F" and from item.asset otherwise.
			if (item.userSex.equals("F")) {
				holder.nameView.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.color_woman) + "'>" + item.userName + " (" + getResources().getString(R.string.str_woman) + " " + item.userAge + getResources().getString(R.string.str_se) + ")</font>"));
				holder.chatButton.setBackgroundResource(R.drawable.bg_talk_f);
				AppUtil.setMindText("F", item.mind, holder.mindView, "#FF7D7D");
			} else {
				holder.nameView.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.color_man_text) + "'>" + item.userName + " (" + getResources().getString(R.string.str_man) + " " + item.userAge + getResources().getString(R.string.str_se) + ")</font>"));
				holder.chatButton.setBackgroundResource(R.drawable.bg_talk_m);
				AppUtil.setMindText("M", item.asset, holder.mindView, "#00A2E8");
			}
			// This second branch overwrites nameView set just above. The final row shows only the
			// coloured name, with sex and age moved into distanceView.
			if (item.userSex.equals("F")) {
				holder.nameView.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.color_woman) + "'>" + item.userName + "</font>"));
				holder.distanceView.setText(getResources().getString(R.string.str_woman) + " " + item.userAge + getResources().getString(R.string.str_se));
			} else {
				holder.nameView.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.color_man_text) + "'>" + item.userName + "</font>"));
				holder.distanceView.setText(getResources().getString(R.string.str_man) + " " + item.userAge + getResources().getString(R.string.str_se));
			}

			RequestCreator imageRequest;
			// An empty thumbnail URL loads a default image chosen by sex. All four branches apply
			// the same 200x200 resize, centre crop and border.
			if (!item.userThumb.equals("")) {
				if (item.userSex.equals("F")) {
					imageRequest = Picasso.with(getActivity()).load(item.userThumb);
					imageRequest.resize(200, 200);
					imageRequest.centerCrop();
					imageRequest.transform(new BorderTransformation(1, 14, Color.parseColor("#999999")));
				} else {
					imageRequest = Picasso.with(getActivity()).load(item.userThumb);
					imageRequest.resize(200, 200);
					imageRequest.centerCrop();
					imageRequest.transform(new BorderTransformation(1, 14, Color.parseColor("#999999")));
				}
			} else {
				if (item.userSex.equals("F")) {
					imageRequest = Picasso.with(getActivity()).load("http://img.service.example/files/woman4.png");
					imageRequest.resize(200, 200);
					imageRequest.centerCrop();
					imageRequest.transform(new BorderTransformation(1, 14, Color.parseColor("#999999")));
				} else {
					imageRequest = Picasso.with(getActivity()).load("http://img.service.example/files/man4.png");
					imageRequest.resize(200, 200);
					imageRequest.centerCrop();
					imageRequest.transform(new BorderTransformation(1, 14, Color.parseColor("#999999")));
				}
			}
			imageRequest.into(holder.profileImage, null);

			// Opens PhotoViewAc with the full-size image URL, not the thumbnail.
			holder.profileImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(appContext, PhotoViewAc.class);
					intent.putExtra("image_url", item.userImage);
					appContext.startActivity(intent);
				}
			});

			holder.exButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Removal runs only after confirmation and sends item.userSno to DeleteFriendTask.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("확인");
					builder.setMessage("선택하신 회원을 친구에서 제외 할까요?");
					// In block mode this message replaces the removal prompt set just before.
					if (mode.equals("block")) builder.setMessage(R.string.info_unblock);
					builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							getActivity();
							// The row's userSno becomes params[0], which DeleteFriendTask sends as
							// bl_user_sno.
							new DeleteFriendTask().execute(new String[] { item.userSno });
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					builder.show();
				}
			});

			holder.chatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only joined users get the talk dialog. Others are offered ProfileActivity
					// instead.
					if (AppUtil.isJoined(appContext)) {
						// Builds the dialog header as HTML: a coloured name, sex and age in
						// parentheses, then the distance with "Km" appended. Example: item.distance "3.2"
						// ends the header with "3.2Km".
						StringBuilder builder = new StringBuilder("<font color='");
						if (item.userSex.equals("F")) {
							builder.append(getResources().getColor(
									R.color.color_woman));
						} else {
							builder.append(getResources()
									.getColor(R.color.color_man_text));
						}
						builder.append("'>").append(item.userName).append(" (");
						if (item.userSex.equals("F")) {
							builder.append(getResources().getString(
									R.string.str_woman));
						} else {
							builder.append(getResources().getString(R.string.str_man));
						}
						builder.append(" ").append(item.userAge)
								.append(getResources().getString(R.string.str_se))
								.append(")</font> ");

						String contents = builder
								.append(item.distance)
								.append("Km")
								.toString();
						// The HTML header becomes the dialog title. userSno is the recipient
						// passed on to the dialog's listeners.
						send_talk(contents, item.userSno, item.userName);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
						builder.setMessage(R.string.info_join_go);
						builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(getActivity(), ProfileActivity.class);
								startActivity(intent);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
						builder.show();
					}
				}
			});

			return convertView;
		}

		/**
		 * One per inflated row view, stored with setTag, so findViewById runs once per row view
		 * rather than once per bind.
		 */
		public class ViewHolder {
			public TextView memoView;
			public TextView nameView;
			public ImageView profileImage;
			public Button exButton;
			public ImageView chatButton;
			public TextView distanceView;
			public TextView mindView;
		}
	}

	// Removes a friend, or in block mode unblocks a user. success stays 0 and resultMessage null
	// if the post fails or the reply lacks those keys.
	public class DeleteFriendTask extends AsyncTask<String, Void, String> {

		public int success;
		public String resultMessage;

		@Override
		public String doInBackground(String... params) {
			HashMap<String, String> hashPostParameters = new HashMap<String, String>();
			hashPostParameters.put("user_sno", AppUtil.getPrefString(
					appContext, "user_sno"));
			hashPostParameters.put("user_uuid", AppUtil.getPrefString(
					appContext, "user_uuid"));
			// The target user is the only parameter supplied by the caller, and it comes from the
			// confirmed row.
			hashPostParameters.put("bl_user_sno", params[0]);
			hashPostParameters.put("user_device", "A");
			hashPostParameters.put("user_app_code", "HT1");

			String url = "https://app.service.example/chat/friend_ex.php";
			if (mode.equals("block")) {
				// Unblocks through the same call the chat screen uses, with no room.
				hashPostParameters.put("flag_block", "N");
				hashPostParameters.put("bang_sno", "");
				hashPostParameters.put("user_app", "HT1");
				url = "https://app.service.example/chat/bang_block.php";
			}
			// This local response shadows the fragment field, so a list load running at the same
			// time keeps its own reply.
			JSONObject response = AppUtil.postJson(url, hashPostParameters);

			if (response != null) {
				try {
					success = response.getInt("success");
					resultMessage = response.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(String feed) {
			// Nulls the reference so the next task that checks for null creates a new dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
			if (getActivity() != null) {
				// On success 1, the server message is shown if non-empty and the list is reloaded.
				// Any other value, including the 0 left by a failed post, shows an alert with
				// resultMessage.
				if (success == 1) {

					if (!resultMessage.equals("")) {
						AppUtil.showMessage(getActivity(), resultMessage);
					}

					loadFriends();
				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext);
					alertDialog.setTitle(R.string.infor).setMessage(resultMessage).setPositiveButton(R.string.confirm, null);
					alertDialog.show();
				}
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			// Reuses a dialog that is still held instead of opening a second one.
			if (progressDialog == null) {
				progressDialog = LoadingDialog.show(appContext, true);
			}
		}
	}

	// Builds and shows the talk dialog. contents is HTML for the title, and toidx and toname are
	// handed to the dialog's listeners together with this fragment. The text box is prefilled with
	// the last successfully sent message. The point line formats the stored user_point with
	// grouping, so 12345 shows as "12,345" in a locale that groups with commas.
	private void send_talk(String contents, String toidx, String toname) {
		LinearLayout linear = (LinearLayout) LinearLayout.inflate(appContext, R.layout.custom_dialog_talk, null);
		final EditText edtMessage = (EditText) linear.findViewById(R.id.edtMessage);
		TextView title = (TextView) linear.findViewById(R.id.tv_content);
		TextView txtPoint = (TextView) linear.findViewById(R.id.txtPoint);

		Button bt_left = (Button) linear.findViewById(R.id.bt_left);
		Button bt_right = (Button) linear.findViewById(R.id.bt_right);

		ImageView imgPoli = (ImageView) linear.findViewById(R.id.imgPoli);

		imgPoli.setOnClickListener(new PoliClickListener(this, toidx, toname));

		bt_left.setOnClickListener(new TalkCancelClickListener(this));

		bt_right.setOnClickListener(new TalkSendClickListener(this, edtMessage, toidx));

		title.setText(Html.fromHtml(contents));
		// An empty default means a user who has never sent anything sees an empty text box.
		edtMessage.setText(appContext.getSharedPreferences("chat_talk", android.content.Context.MODE_PRIVATE).getString("last_talk", ""));
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		String unitCost = formatter.format(AppUtil.getPrefInt(appContext, "user_point"));
		StringBuilder builderAlert = new StringBuilder();
		builderAlert.append("* ").append(getResources().getString(R.string.info_25)).append("<br>");

		builderAlert.append("* ").append(getResources().getString(R.string.info_26)).append(" <font color='#12988D'><b>").append(unitCost).append("</b></font> ");
		builderAlert.append(getResources().getString(R.string.info_27));
		txtPoint.setText(Html.fromHtml(builderAlert.toString()));

		// Stored in the field so SendMessageTask can close it after a successful send. A new call
		// replaces the reference.
		talkDialog = new Dialog(appContext);
		talkDialog.setCancelable(true);
		talkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 다이얼로그 남은 부분의 색상 (투명으로 설정하려면 0)
		talkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		talkDialog.setContentView(linear);
		talkDialog.show();
	}

	// params[0] is the recipient's user number and params[1] is the message text. The code,
	// message and point balance go into fragment fields; the reply itself stays in this task's
	// response.
	public class SendMessageTask extends AsyncTask<String, Void, String> {
		public final FriendListFragment owner = FriendListFragment.this;
		// The text the user wrote, kept as the next prefill once the send succeeds.
		public String sentText;
		// This task's own reply, so a list load running at the same time keeps its own.
		public JSONObject response;

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			// Unlike the other tasks, this one shows a new dialog without checking, replacing any
			// reference already held.
			progressDialog = LoadingDialog.show(appContext, true);
		}

		@Override
		public String doInBackground(String... params) {
			HashMap<String, String> hashPostParameters = new HashMap<String, String>();
			hashPostParameters.put("from_user_sno", AppUtil.getPrefString(appContext, "user_sno"));
			hashPostParameters.put("user_uuid", AppUtil.getPrefString(appContext, "user_uuid"));
			hashPostParameters.put("to_user_sno", params[0]);
			sentText = params[1];
			hashPostParameters.put("to_message", sentText);
			hashPostParameters.put("user_device", "A");
			hashPostParameters.put("user_app", "HT1");
			response = AppUtil.postJson("https://app.service.example/chat/talk_2send.php", hashPostParameters);

			if (response != null) {
				try {
					// These fields are set one after another. If "user_point" is missing,
					// resultCode and message are already updated when the exception is printed,
					// and userPoint keeps its old value.
					resultCode = response.getInt("success");
					message = response.getString("message");
					userPoint = response.getInt("user_point");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(String feed) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
			if (getActivity() == null) {
				return;
			}

			if (response == null) {
				AppUtil.showError(getActivity(), getString(R.string.internet_nogood));
				return;
			}

			// 2 shows the server message as HTML with a confirm button handled by
			// PointBuyClickListener. 1 is success. Any other code shows the plain message.
			if (resultCode == 2) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
				alertDialog.setTitle(R.string.infor);
				alertDialog.setMessage(Html.fromHtml(message));
				alertDialog.setPositiveButton(R.string.confirm, new PointBuyClickListener(this))
						.setNegativeButton(R.string.cancel, null);
				alertDialog.show();
			} else if (resultCode == 1) {
				SharedPreferences prefs = getActivity().getSharedPreferences("chat_talk", android.content.Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// Saves the text the user wrote; send_talk later uses it to pre-fill the dialog.
				editor.putString("last_talk", sentText);

				editor.commit();

				// Stores the returned balance, so the next send_talk shows the updated points.
				AppUtil.putPrefInt(appContext, "user_point", userPoint);

				if (talkDialog != null) {
					talkDialog.dismiss();
				}

				AppUtil.showMessage(getActivity(), getResources().getString(R.string.info_mess_ok));
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT);
				alertDialog.setTitle(R.string.infor);
				alertDialog.setMessage(message);
				alertDialog.setPositiveButton(R.string.confirm, null);
				alertDialog.show();
			}
		}
	}
}
