/*
 * Shows a paged list of posts fetched as JSON from a server, and lets a member write a post,
 * delete their own, send a chat message to a poster or request a video call with them.
 * onCreateView wires the views and calls reloadList, which resets the paging state, builds a fresh
 * list and adapter, and starts LoadVideosTask; that task appends the parsed items to the shared
 * talks list and notifies the adapter. Row buttons open dialogs, or start DeleteVideoTask, whose
 * results come back in onPostExecute on the UI thread. The send tasks pass their results from
 * doInBackground to onPostExecute through fields on the fragment, such as response, resultCode,
 * message and userPoint. All tasks share the one loadingDialog field.
 */
package app.chat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.chat.BorderTransformation;
import app.chat.LoadingDialog;
import app.model.TalkItem;

import common.text.TextUtil;
import common.util.AppUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.PhotoViewAc;
import me.calrivik.chat.activity.ProfileActivity;
import me.calrivik.chat.activity.TalkWriteNew;
import me.calrivik.chat.activity.VideoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Read from the "distance" argument in onCreate and sent as view_mode with every list request.
	 */
	public String viewMode;
	public VideoAdapter adapter;
	public ListView listView;
	public SwipeRefreshLayout swipeRefresh;
	/**
	 * Backing list for the adapter: reloadList replaces it with an empty list, and LoadVideosTask
	 * appends to it. The adapter holds this same instance, so appended items appear after
	 * notifyDataSetChanged.
	 */
	public List<TalkItem> talks;
	public String keyword;
	/**
	 * The "success" code from the last send reply: 1 means sent, 2 shows the server message with a
	 * point-purchase choice, and any other value shows the server message as an error.
	 */
	public int resultCode;
	public int userPoint = 0;//유저포인트
	/**
	 * Server text from the last send reply, shown in the result dialogs.
	 */
	public String message = "";
	/**
	 * Read from the video-send reply and passed to VideoActivity as the "user_sno2" extra.
	 */
	public String userSno2;
	/**
	 * Last JSON reply of the list and send tasks, shared between them; null means the request
	 * returned nothing, and each onPostExecute checks for that before reading results.
	 */
	public JSONObject response = null;
	public boolean loading = false;
	/**
	 * Page counter: reloadList sets it to 0 and each list request adds one first, so the first
	 * request after a reload asks for page 1.
	 */
	public int page;
	/**
	 * When the list reply sets this to 1, the scroll listener is removed so no further pages are
	 * requested.
	 */
	public int pageEnd;
    /**
     * Static reference to the hosting activity, set in onCreateView and used by the adapter, the
     * tasks and the dialogs.
     */
    public static Context mContext;
    public static
    ViewGroup layBan;
    /**
     * Value from the previous list reply's first_value, sent back with the next page request;
     * reloadList resets it to empty so a reload starts fresh.
     */
    public String firstValue = "";
    /**
     * Computed once in onCreateView and used by the write button; the chat and video buttons check
     * membership again on each click.
     */
    public static Boolean isMember = false;
    /**
     * Replaced by each task's onPreExecute and dismissed in its onPostExecute; with overlapping
     * tasks, only the most recently shown dialog is held here.
     */
    public LoadingDialog loadingDialog;

    //edtext 창 입력
	public Dialog inputDialog;
	/**
	 * Shown when a list reply fails to parse, and hidden again after a page parses.
	 */
	public LinearLayout infoLayout;
	public static Boolean bannerShown;

	/**
	 * Read from the video-send reply and passed to VideoActivity as the "invite" extra.
	 */
	public String invite="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the fragment to have been created with arguments; getArguments() returning null
		// would throw here.
		viewMode = getArguments().getString("distance");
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_videolist, container, false);
        mContext = getActivity();
        // Membership is cached here for the write button only.
        isMember = AppUtil.isMember(getActivity()) ? Boolean.TRUE : Boolean.FALSE;
        layBan = (ViewGroup) rootView.findViewById(R.id.layBan);
        bannerShown = true;
        LinearLayout listLayout = (LinearLayout)rootView. findViewById(R.id.lay_list);
		infoLayout = (LinearLayout) rootView.findViewById(R.id.lay_info);
		listView = (ListView) rootView.findViewById(R.id.list);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright);
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {

			}
		});
		ImageView btnWrite = (ImageView) rootView.findViewById(R.id.btnWrite);
		btnWrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A member opens the post editor for the "vtalk" board; anyone else gets an info
				// dialog whose confirm button does nothing but close it.
				if(isMember) {
					Intent wr = new Intent(getActivity(), TalkWriteNew.class);
					wr.putExtra("bbs", "vtalk");
					startActivity(wr);
				}else{
					new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle(R.string.infor)
							.setMessage(R.string.info_join)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			}
		});

		// Called last because reloadList uses listView, and the load task uses swipeRefresh and
		// infoLayout, which must all be assigned by now.
		reloadList();

		return rootView;
	}

	/**
	 * Starts the list over. It builds a new list and adapter rather than clearing the old ones,
	 * takes the search keyword from VideoFragment's field, and re-attaches the scroll listener
	 * because LoadVideosTask removes it after the last page.
	 */
	public final void reloadList() {
		page = 0;
		firstValue = "";
		keyword = TextUtil.textOf(VideoFragment.keywordField);
		talks = new ArrayList<TalkItem>();
		adapter = new VideoAdapter(getActivity(), talks);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new VideoScrollListener(this));
		listView.setOnTouchListener(new SwipeToggleListener(ChatFragment.this));
		getActivity();
	    new LoadVideosTask().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A pull-to-refresh reloads from page 1; the load task's onPostExecute stops the spinner.
	 */
	@Override
	public void onRefresh() {
		reloadList();
	}

	/**
	 * Adapter over the fragment's talks list. Each row shows either an ad or a post, and the
	 * post's buttons depend on who wrote it.
	 */
	public class VideoAdapter extends BaseAdapter {

		public Activity activity;
		public List<TalkItem> talks;

		public VideoAdapter(Activity a, List<TalkItem> d) {
			activity = a;
			talks = d;
		}

		public int getCount() {
			return talks.size();
		}

		public Object getItem(int position) {
			return talks.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through ViewHolder. Because a recycled row may carry the state of another
		 * item, every branch below sets visibility and listeners again, instead of relying on the
		 * layout's defaults.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_video, null);

				holder = new ViewHolder();
				holder.txtMemo = (TextView) convertView.findViewById(R.id.txtMemo);
				holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
				holder.txtDate = (TextView) convertView.findViewById(R.id.txtWdate);
				holder.imgFile = (ImageView) convertView.findViewById(R.id.imgFile);
				holder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
				holder.btnChat = (ImageView) convertView.findViewById(R.id.btnChat);
				holder.btnVideo = (ImageView) convertView.findViewById(R.id.btnVideo);
				holder.btnDel = (ImageView) convertView.findViewById(R.id.btnDel);
				holder.adLayout = (LinearLayout) convertView.findViewById(R.id.layAD);
				holder.talkLayout = (LinearLayout)convertView.findViewById(R.id.layTalk);
				holder.imgAd = (ImageView) convertView.findViewById(R.id.imgAD);
				holder.txtAdTitle = (TextView) convertView.findViewById(R.id.txtAdTitle);
				holder.txtAdMemo = (TextView) convertView.findViewById(R.id.txtAdMemo);
				holder.txtMind = (TextView) convertView.findViewById(R.id.txtMind);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final TalkItem item = talks.get(position);
			// A row is a post only when both adImage and adTitle are empty. For example, adTitle
			// "x" with adImage "" shows the ad layout with its image hidden.
			if (item.adImage.equals("") && item.adTitle.equals("")) {
				holder.adLayout.setVisibility(View.GONE);
				holder.talkLayout.setVisibility(View.VISIBLE);
			} else {
				holder.adLayout.setVisibility(View.VISIBLE);
				holder.talkLayout.setVisibility(View.GONE);
				holder.txtAdTitle.setText(Html.fromHtml(item.adTitle));
				holder.txtAdMemo.setText(Html.fromHtml(item.adMemo));
				if (!item.adImage.equals("")) {
					holder.imgAd.setVisibility(View.VISIBLE);
					RequestCreator adRequest = Picasso.with(getActivity()).load(item.adImage);
					adRequest.resize(200, 200);
					adRequest.centerCrop();
					adRequest.into(holder.imgAd, null);
				} else {
					holder.imgAd.setImageResource(R.drawable.blank_dot);
					holder.imgAd.setVisibility(View.GONE);
				}
				holder.imgAd.setTag(item);
				holder.adLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The ad opens in an ACTION_VIEW intent only when its URL contains one of
						// these three scheme prefixes; any other URL makes the click do nothing.
						if (item.adUrl.contains("market://") || item.adUrl.contains("http://") || item.adUrl.contains("https://")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.adUrl));
							mContext.startActivity(intent);
						}
					}
				});
			}

			holder.txtMemo.setText(item.memo);
			// Admin rows show only two spaces. Other rows show the date and two spaces, then go
			// through TextUtil.appendToString with the distance and "Km".
			holder.txtDate.setText((item.admin.equals("Y") ? "  " : TextUtil.appendToString(new StringBuilder().append(item.date).append("  "), item.distance, "Km")));

			if (item.admin.equals("Y")) {
				String display = TextUtil.builderOf("<font color='").append(getResources().getColor(R.color.color_admin)).append("'>").append(getString(R.string.str_admin_notice)).append("</font> ").toString();
				holder.txtName.setText(Html.fromHtml(display));
				holder.talkLayout.setBackgroundColor(Color.parseColor("#FFFEF9"));
			} else {
				// Any userSex other than "F" is drawn as male. Female rows pass the mind value to
				// setMindText, and male rows pass the asset value instead.
				if (item.userSex.equals("F")) {
					String display = TextUtil.builderOf("<font color='").append(getResources().getColor(R.color.color_woman)).append("'>").append(item.userName).append(" (").append(getResources().getString(R.string.str_woman)).append(" ").append(item.userAge).append(getString(R.string.str_se)).append(")</font> ").toString();
					holder.txtName.setText(Html.fromHtml(display));
					AppUtil.setMindText("F", item.mind, holder.txtMind, "#FF7D7D");
				} else {
					String display = TextUtil.builderOf("<font color='").append(getResources().getColor(R.color.color_man_text)).append("'>").append(item.userName).append(" (").append(getResources().getString(R.string.str_man)).append(" ").append(item.userAge).append(getResources().getString(R.string.str_se)).append(")</font> ").toString();
					holder.txtName.setText(Html.fromHtml(display));
					AppUtil.setMindText("M", item.asset, holder.txtMind, "#00A2E8");
				}
				holder.talkLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}

			RequestCreator request;
			// Uses the post's thumbnail when present, and otherwise a default image chosen by sex.
			// Every branch resizes to 200×200 with center crop before the shared border transform
			// below.
			if (!item.thumb.equals("")) {
				holder.imgFile.setVisibility(View.VISIBLE);
				if (item.userSex.equals("F")) {
					request = Picasso.with(getActivity()).load(item.thumb);
					request.resize(200, 200);
					request.centerCrop();
				} else {
					request = Picasso.with(getActivity()).load(item.thumb);
					request.resize(200, 200);
					request.centerCrop();
				}
			} else {
				if (item.userSex.equals("F")) {
					request = Picasso.with(getActivity()).load("http://img.messenger.example/files/woman4.png");
					request.resize(200, 200);
					request.centerCrop();
				} else {
					request = Picasso.with(getActivity()).load("http://img.messenger.example/files/man4.png");
					request.resize(200, 200);
					request.centerCrop();
				}
			}
			request.transform(new BorderTransformation(1, 0, Color.parseColor("#999999")));
			request.into(holder.imgFile, null);
			// A null listener on rows without a full image clears any listener left over from a
			// recycled row; otherwise a tap opens PhotoViewAc with the full image URL.
			holder.imgFile.setOnClickListener(item.image.equals("") ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(mContext, PhotoViewAc.class);
					intent1.putExtra("image_url", item.image);
					mContext.startActivity(intent1);
				}
			});
			holder.imgFile.setTag(item);

			// Compares the poster with the stored user_sno preference. The user's own posts show
			// only delete, admin posts show no buttons, and everyone else's posts show chat and
			// video.
			if (item.userSno.equals(AppUtil.getPrefString(mContext, "user_sno"))) {
				holder.btnDel.setVisibility(View.VISIBLE);
				holder.btnChat.setVisibility(View.GONE);
				holder.btnVideo.setVisibility(View.GONE);
				holder.btnDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
						dialog.setTitle(R.string.confirm_del);
						dialog.setMessage(R.string.talk_del);
						dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getActivity();
								// Runs the delete only after the user confirms; cancel just closes
								// the dialog.
								new DeleteVideoTask().execute();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialog.show();
					}
				});
			} else if (item.admin.equals("Y")) {
				holder.btnDel.setVisibility(View.GONE);
				holder.btnChat.setVisibility(View.GONE);
				holder.btnVideo.setVisibility(View.GONE);
			} else {
				holder.btnDel.setVisibility(View.GONE);
				holder.btnChat.setVisibility(View.VISIBLE);
				holder.btnVideo.setVisibility(View.VISIBLE);

				if (item.userSex.equals("F")) {
					holder.btnChat.setBackgroundResource(R.drawable.bg_talk_f);
					holder.btnVideo.setBackgroundResource(R.drawable.bg_talk_f);
				} else {
					holder.btnChat.setBackgroundResource(R.drawable.bg_talk_m);
					holder.btnVideo.setBackgroundResource(R.drawable.bg_talk_m);
				}

				holder.btnChat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Membership is read again at click time, so it reflects the current
						// stored state rather than the value cached in onCreateView.
						if (AppUtil.isMember(mContext)) {
							String userSno = item.userSno;
							String userName = item.userName;

							// Builds the dialog header as font-colored HTML: name, sex label, age
							// and suffix. The distance and "Km" are then added through
							// appendToString.
							StringBuilder display = (item.userSex.equals("F") ?
									TextUtil.builderOf("<font color='").append(getResources().getColor(R.color.color_woman)).append("'>").append(item.userName).append(" (").append(getResources().getString(R.string.str_woman)) :
									TextUtil.builderOf("<font color='").append(getResources().getColor(R.color.color_man_text)).append("'>").append(item.userName).append(" (").append(getResources().getString(R.string.str_man)))
									.append(" ").append(item.userAge).append(getResources().getString(R.string.str_se)).append(")</font> ");
							String display2 = TextUtil.appendToString(display, item.distance, "Km");
							//대화하기클릭 entext 창
							LinearLayout myLayout = (LinearLayout) View.inflate(mContext, R.layout.custom_dialog_talk, null);
							final EditText edtMessage = (EditText) myLayout.findViewById(R.id.edtMessage);
							TextView txtCont = (TextView) myLayout.findViewById(R.id.tv_content);
							TextView txtPoint = (TextView) myLayout.findViewById(R.id.txtPoint);
							Button btCancel = (Button) myLayout.findViewById(R.id.bt_left);
							Button btOk = (Button) myLayout.findViewById(R.id.bt_right);
							ImageView imgPoli = (ImageView) myLayout.findViewById(R.id.imgPoli);

							// The report, cancel and send buttons get listener objects that hold
							// the fragment, the recipient's user number and, for send, the message
							// field.
							imgPoli.setOnClickListener(new PoliceReportClickListener(ChatFragment.this, userSno, userName));
							btCancel.setOnClickListener(new DialogDismissListener(ChatFragment.this));
							btOk.setOnClickListener(new SendMemoListener(ChatFragment.this, edtMessage, userSno));

							txtCont.setText(Html.fromHtml(display2));

							// Formats the stored point balance with grouping, so 1234567 becomes
							// "1,234,567" (the separator follows the default locale).
							DecimalFormat dft = new DecimalFormat("#,###,###");
							String user_point = dft.format(AppUtil.getPrefInt(mContext, "user_point"));

							StringBuilder infoTexts = TextUtil.builderOf("* ")
									.append(getResources().getString(R.string.info_25)).append("<br>* ")
									.append(getResources().getString(R.string.info_26)).append(" <font color='#12988D'><b>").append(user_point).append("</b></font> ");
							TextUtil.appendStringToView(getResources(), R.string.info_27, infoTexts, txtPoint);


							SharedPreferences j = mContext.getSharedPreferences("chat_talk", Context.MODE_PRIVATE);
							// The empty default leaves the field blank until a chat send has
							// succeeded once.
							edtMessage.setText(j.getString("last_talk", ""));

							// Stored in the field before it is shown, so a send task finishing
							// later can dismiss this dialog.
							inputDialog = new Dialog(mContext);
							inputDialog.setCancelable(true);
							inputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							TextUtil.setWindowBackground(0, inputDialog.getWindow());
							inputDialog.setContentView(myLayout);
							inputDialog.show();
						} else {
							// Non-members are offered a jump to ProfileActivity; cancel only
							// closes the prompt.
							AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
							dialog.setMessage(R.string.info_join_go);
							dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent p = new Intent(getActivity(), ProfileActivity.class);
									startActivity(p);
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							dialog.show();
						}
					}
				});

				holder.btnVideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AppUtil.isMember(mContext)) {
							String userSno = item.userSno;

							StringBuilder display = (item.userSex.equals("F") ?
									TextUtil.builderOf("<font color='").append(getResources().getColor(R.color.color_woman)).append("'>").append(item.userName).append(" (").append(getResources().getString(R.string.str_woman)) :
									TextUtil.builderOf("<font color='").append(getResources().getColor(R.color.color_man_text)).append("'>").append(item.userName).append(" (").append(getResources().getString(R.string.str_man)))
									.append(" ").append(item.userAge).append(getResources().getString(R.string.str_se)).append(")</font> ");
							String display2 = TextUtil.appendToString(display, item.distance, "Km");

							// Mirrors the chat dialog, but this layout has no report button, its
							// info text has no "* " bullets, and it prefills from last_video
							// instead of last_talk.
							LinearLayout myLayout = (LinearLayout) View.inflate(mContext, R.layout.custom_dialog_video, null);
							final EditText edtMessage = (EditText) myLayout.findViewById(R.id.edtMessage);
							TextView txtCont = (TextView) myLayout.findViewById(R.id.tv_content);
							TextView txtPoint = (TextView) myLayout.findViewById(R.id.txtPoint);
							Button btCancel = (Button) myLayout.findViewById(R.id.bt_left);
							Button btOk = (Button) myLayout.findViewById(R.id.bt_right);

							btCancel.setOnClickListener(new VideoDialogDismissListener(ChatFragment.this));
							btOk.setOnClickListener(new MessageSendListener(ChatFragment.this, edtMessage, userSno));

							txtCont.setText(Html.fromHtml(display2));

							DecimalFormat dft = new DecimalFormat("#,###,###");
							String user_point = dft.format(AppUtil.getPrefInt(mContext, "user_point"));

							StringBuilder infoTexts = new StringBuilder()
									.append(getResources().getString(R.string.info_226)).append("<br>")
									.append(getResources().getString(R.string.info_26)).append(" <font color='#12988D'><b>").append(user_point).append("</b></font> ");
							TextUtil.appendStringToView(getResources(), R.string.info_27, infoTexts, txtPoint);

							SharedPreferences j = mContext.getSharedPreferences("chat_talk", Context.MODE_PRIVATE);
							edtMessage.setText(j.getString("last_video", ""));

							inputDialog = new Dialog(mContext);
							inputDialog.setCancelable(true);
							inputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							TextUtil.setWindowBackground(0, inputDialog.getWindow());
							inputDialog.setContentView(myLayout);
							inputDialog.show();
						} else {
							AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
							dialog.setMessage(R.string.info_join_go);
							dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent p = new Intent(getActivity(), ProfileActivity.class);
									startActivity(p);
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							dialog.show();
						}
					}
				});
			}

			// Every button is tagged with its row's item on each bind, including the hidden ones.
			holder.btnChat.setTag(item);
			holder.btnVideo.setTag(item);
			holder.btnDel.setTag(item);

			// A profile thumbnail is loaded at 100×100 when present, or a blank drawable is set
			// instead; either way the view is then hidden for every row.
			if (!item.userThumb.equals("")) {
				RequestCreator profileRequest = Picasso.with(getActivity()).load(item.userThumb);
				profileRequest.resize(100, 100);
				profileRequest.centerCrop();
				profileRequest.transform(new BorderTransformation(1, 16, Color.parseColor("#999999")));
				profileRequest.into(holder.imgProfile, null);
			} else {
				holder.imgProfile.setImageResource(R.drawable.blank_dot);
			}

			holder.imgProfile.setVisibility(View.GONE);
			holder.imgProfile.setTag(item);

			return convertView;
		}

		public class ViewHolder {
			public TextView txtMemo, txtName, txtDate, txtAdTitle, txtAdMemo, txtMind;
			public ImageView imgAd, btnDel, btnVideo, btnChat, imgFile, imgProfile;
			public LinearLayout adLayout, talkLayout;//광고 창, 기본 문장 창
		}
	}

	/**
	 * Loads one page of posts. onPreExecute shows the loading dialog, doInBackground advances page
	 * and posts the query, and onPostExecute appends the parsed items or shows an error.
	 */
	public class LoadVideosTask extends AsyncTask<String, String, Object> {
		public LoadVideosTask() {
		}

		@Override
		public Object doInBackground(String... param) {
			// Incremented before the request, so page holds the number of the page just requested.
			page += 1;
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("page", Integer.toString(page));
			hashMap.put("user_sno", AppUtil.getPrefString(mContext, "user_sno"));
			hashMap.put("user_uuid", AppUtil.getPrefString(mContext, "user_uuid"));
			hashMap.put("view_mode", viewMode);
			hashMap.put("first_value", firstValue);
			hashMap.put("keyword", keyword);
			hashMap.put("user_device", "A");
			hashMap.put("user_app", "HT1");

			//영상 리스트 상영
			response = AppUtil.requestJson("https://app.messenger.example/vchat/vtalk_list.php", hashMap);
			// The "success" value is read but not kept; only pageEnd is stored. If either key is
			// missing, pageEnd keeps its previous value.
			if (response != null) {
				try {
					response.getInt("success");
					pageEnd = response.getInt("pageEnd");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Object object) {
			if (loadingDialog != null) loadingDialog.dismiss();
			if (swipeRefresh != null) swipeRefresh.setRefreshing(false);

			// The dialog and spinner are stopped first, so they close even when the fragment has
			// left its activity and the rest is skipped.
			if (getActivity() == null) return;

			if (response == null) {
				AppUtil.showErrorMessage(getActivity(), getString(R.string.internet_nogood));
				return;
			}

			try {
				// A missing key in any item throws and ends the loop: items added before it stay
				// in talks but the adapter is not notified, and infoLayout is shown instead.
				JSONArray datacontents = response.getJSONArray("data_list");
				// Saved before parsing the items, so the next page request sends the new value
				// even if an item later fails to parse.
				firstValue = response.getString("first_value");

				for (int i = 0; i < datacontents.length(); i++) {
					JSONObject c = (JSONObject) datacontents.get(i);
					final TalkItem item = new TalkItem();
					c.getString("talk_sno");

					item.memo = c.getString("talk_memo");
					item.date = c.getString("talk_udate");
					item.image = c.getString("talk_image");
					item.thumb = c.getString("talk_thum");
					item.distance = c.getString("talk_distance");
					item.userSno = c.getString("user_sno");
					item.userName = c.getString("user_name");
					item.userSex = c.getString("user_sex");
					item.userAge = c.getString("user_age");
					item.userImage = c.getString("user_image");
					item.userThumb = c.getString("user_thum");
					item.admin = c.getString("user_admin");
					item.adImage = c.getString("ad_img");
					item.adTitle = c.getString("ad_title");
					item.adMemo = c.getString("ad_memo");
					item.adUrl = c.getString("ad_url");

					c.getString("user_auth");

					item.mind = c.getString("user_mind");
					item.asset = c.getString("user_asset");

					talks.add(item);
				}
				infoLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				loading = false;

				// Removing the scroll listener stops further paging; only reloadList attaches it
				// again.
				if (pageEnd == 1) {
					listView.setOnScrollListener(null);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				infoLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog = LoadingDialog.showLoading(mContext, true);
		}
	}

	/**
	 * Sends a delete request, then reloads the whole list on success. Unlike the other tasks, it
	 * returns the reply as its result instead of storing it in the shared response field.
	 */
	public class DeleteVideoTask extends AsyncTask<String, String, Object> {

		public int deleteResult;

		public DeleteVideoTask() {
		}

		@Override
		public Object doInBackground(String... param) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("user_sno", AppUtil.getPrefString(mContext, "user_sno"));
			TextUtil.putPrefParam(mContext, "user_uuid", hashMap, "user_uuid", "user_device", "A");
			hashMap.put("user_app", "HT1");

			JSONObject response = AppUtil.requestJson("https://app.messenger.example/vchat/vtalk_delete.php", hashMap);
			if (response != null) {
				try {
					// Keeps only the success code; a reply without it leaves deleteResult at 0,
					// which is reported as an error.
					deleteResult = response.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Returned so onPostExecute receives this reply as its argument; a null here means the
			// request returned nothing.
			return response;
		}

		@Override
		public void onPostExecute(Object object) {
			if (loadingDialog != null) loadingDialog.dismiss();
			if (swipeRefresh != null) swipeRefresh.setRefreshing(false);

			if (getActivity() == null) return;

			JSONObject response = (JSONObject) object;

			if (response == null) {
				AppUtil.showErrorMessage(getActivity(), getString(R.string.internet_nogood));
			} else {
				// Only a success code of 1 counts as deleted. A successful delete starts a full
				// reload from page 1, which replaces the list and adapter.
				if (deleteResult == 1) {
					AppUtil.showMessage(getActivity(), getResources().getString(R.string.str_del_ok));
					reloadList();
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
					dialog.setTitle(R.string.infor);
					dialog.setMessage(R.string.str_error);
					dialog.setPositiveButton(R.string.confirm, new VideoDeleteErrorListener(this)).show();
				}
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog = LoadingDialog.showLoading(getActivity(), true);
		}

	}

	/**
	 * Sends a chat message. execute must be given the recipient's user number and the message
	 * text, in that order; fewer than two strings throws in doInBackground.
	 */
	public class SendTalkTask extends AsyncTask<String, String, Object> {
		public final ChatFragment owner = ChatFragment.this;
		// The text the user wrote, kept as the next prefill once the send succeeds.
		public String toMessage;

		public SendTalkTask() {}

		@Override
		public Object doInBackground(String... param) {
			String toUserSno = param[0];
			toMessage = param[1];

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("from_user_sno", AppUtil.getPrefString(mContext, "user_sno"));
			hashMap.put("user_uuid", AppUtil.getPrefString(mContext, "user_uuid"));
			hashMap.put("to_user_sno", toUserSno);
			hashMap.put("to_message", toMessage);
			hashMap.put("user_device", "A");
			hashMap.put("user_app", "HT1");

			response = AppUtil.requestJson("https://app.messenger.example/chat/talk_2send.php", hashMap);
			if (response != null) {
				try {
					// The keys are read in order, so a missing key stops the rest. For example, if
					// "message" is absent, resultCode is updated but message and userPoint keep
					// values from an earlier send.
					resultCode = response.getInt("success");
					message = response.getString("message");
					userPoint = response.getInt("user_point");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Object response) {
			if (loadingDialog != null) loadingDialog.dismiss();
			if (swipeRefresh != null) swipeRefresh.setRefreshing(false);

			if (getActivity() == null) return;

			// Checks the fragment's response field; the response parameter of this method is
			// always null, because doInBackground returns null.
			if (ChatFragment.this.response == null) {
				AppUtil.showErrorMessage(getActivity(), getString(R.string.internet_nogood));
				return;
			}

			// Code 2 shows the server's HTML message, with a confirm button handled by
			// PointBuyClickListener and a cancel button handled by DismissClickListener.
			if (resultCode == 2) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
				dialog.setTitle(R.string.infor);
				dialog.setMessage(Html.fromHtml(message));
				dialog.setPositiveButton(R.string.confirm, new PointBuyClickListener(this))
						.setNegativeButton(R.string.cancel, new DismissClickListener(this));
				dialog.show();
			} else if (resultCode == 1) {
				SharedPreferences.Editor edt = getActivity().getSharedPreferences("chat_talk", Activity.MODE_PRIVATE).edit();
				// The text the user wrote is stored as last_talk and prefills the next chat dialog.
				edt.putString("last_talk", toMessage);
				edt.commit();
				// Copies the balance returned by the server into preferences, where the dialogs
				// read it through the "user_point" key.
				AppUtil.putPrefInt(mContext, "user_point", userPoint);

				// The input dialog stays open on any other result, so the user can edit the
				// message and try again.
				if (inputDialog != null) inputDialog.dismiss();

				AppUtil.showMessage(getActivity(), getResources().getString(R.string.info_mess_ok));
			} else {
				new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
						.setTitle(R.string.infor)
						.setMessage(message)
						.setPositiveButton(R.string.confirm, new SendErrorListener(this)).show();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog = LoadingDialog.showLoading(mContext, true);
		}

	}

	/**
	 * Sends a video-call request the same way as SendTalkTask, but also reads the peer and invite
	 * values, and opens VideoActivity on success.
	 */
	public class SendVideoTask extends AsyncTask<String, String, Object> {
		public final ChatFragment owner = ChatFragment.this;
		// The text the user wrote, kept as the next prefill once the send succeeds.
		public String toMessage;

		public SendVideoTask() {}

		@Override
		public Object doInBackground(String... param) {
			String toUserSno = param[0];
			toMessage = param[1];

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("from_user_sno", AppUtil.getPrefString(mContext, "user_sno"));
			hashMap.put("user_uuid", AppUtil.getPrefString(mContext, "user_uuid"));
			hashMap.put("to_user_sno", toUserSno);
			hashMap.put("to_message", toMessage);
			hashMap.put("user_device", "A");
			hashMap.put("user_app", "HT1");

			response = AppUtil.requestJson("https://app.messenger.example/vchat/vtalk_2send.php", hashMap);
			if (response != null) {
				try {
					resultCode = response.getInt("success");
					message = response.getString("message");
					userPoint = response.getInt("user_point");
					// These are read after the three shared keys, so a reply missing them still
					// updates the result code, message and points.
					userSno2 = response.getString("user_sno2");
					invite=response.getString("invite");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Object response) {
			if (loadingDialog != null) loadingDialog.dismiss();
			if (swipeRefresh != null) swipeRefresh.setRefreshing(false);

			if (getActivity() == null) return;

			if (ChatFragment.this.response == null) {
				AppUtil.showErrorMessage(getActivity(), getString(R.string.internet_nogood));
				return;
			}

			if (resultCode == 2) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
				dialog.setTitle(R.string.infor);
				dialog.setMessage(Html.fromHtml(message));
				dialog.setPositiveButton(R.string.confirm, new PointBuyClickListener(this)).setNegativeButton(R.string.cancel, new DismissClickListener(this));
				dialog.show();
			} else if (resultCode == 1) {
				SharedPreferences.Editor edt = getActivity().getSharedPreferences("chat_talk", Activity.MODE_PRIVATE).edit();
				// The text the user wrote is stored as last_video and prefills the next video
				// dialog.
				edt.putString("last_video", toMessage);
				edt.commit();
				AppUtil.putPrefInt(mContext, "user_point", userPoint);

				if (inputDialog != null) inputDialog.dismiss();

				AppUtil.showMessage(getActivity(), getString(R.string.video_call));

				// Opens the call screen only for result code 1, passing the two values from the
				// reply; if the reply lacked them, the fields keep whatever an earlier call
				// stored.
				Intent v = new Intent(mContext, VideoActivity.class);
				v.putExtra("user_sno2", userSno2);
				v.putExtra("invite", invite);
				startActivity(v);
			} else {
				new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
						.setTitle(R.string.infor)
						.setMessage(message)
						.setPositiveButton(R.string.confirm, new SendErrorListener(this)).show();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog = LoadingDialog.showLoading(mContext, true);
		}

	}

}
