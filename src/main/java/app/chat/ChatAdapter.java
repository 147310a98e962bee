package app.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.h.a.r;
import c.h.a.v;

import java.util.List;

import app.model.ChatItem;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.ChatActivity;
import me.calrivik.chat.activity.PhotoViewAc;

public class ChatAdapter extends BaseAdapter {

	public Activity activity;
	public final List<ChatItem> messages;

	public ChatAdapter(Activity activity, List<ChatItem> messages) {
		super();
		this.activity = activity;
		this.messages = messages;
		// loads the chat animation; the result is not used
		AnimationUtils.loadAnimation(activity, R.anim.fade_chat);
	}

	@Override
	public int getCount() {
		if (messages != null) {
			return messages.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int location) {
		if (messages != null) {
			return messages.get(location);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		ChatItem item = null;
		if (messages != null) {
			item = messages.get(position);
		}

		if (item.time.equals("")) {
			convertView = inflater.inflate(R.layout.list_item_chat_date, null);
			TextView txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
			txtInfo.setText(item.message);
			ChatActivity.lastWdate = item.message;
		} else {
			if (item.mine) {
				convertView = inflater.inflate(R.layout.list_item_chat_right, null);
			} else {
				convertView = inflater.inflate(R.layout.list_item_chat_left, null);
			}

			TextView txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
			TextView txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
			TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
			ImageView imgFile = (ImageView) convertView.findViewById(R.id.imgFile);
			ImageView imgMess = (ImageView) convertView.findViewById(R.id.imgMess);
			LinearLayout layMessage = (LinearLayout) convertView.findViewById(R.id.layMessage);
			LinearLayout layGift = (LinearLayout) convertView.findViewById(R.id.layGift);
			TextView txtGiftMessage = (TextView) convertView.findViewById(R.id.txtGiftMessage);
			ImageView imgGiftMess = (ImageView) convertView.findViewById(R.id.imgGiftMess);

			txtInfo.setText(item.time);
			txtName.setText(item.name);

			if (!item.thumbUrl.equals("")) {
				v request = r.g(this.activity).e(item.thumbUrl);
				request.c_4.a(200, 200);
				request.a();
				request.d(new BorderTransformation(1, 15, Color.parseColor("#999999")));
				request.c(imgFile, null);
				if (!item.photoUrl.equals("")) {
					final ChatItem selected = item;
					imgFile.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, PhotoViewAc.class);
							intent.putExtra("image_url", selected.photoUrl);
							activity.startActivity(intent);
						}
					});
				}
			} else {
				// load default image - thumb
				v request;
				BorderTransformation transformable;
				if (item.gender.equals("F")) {
					request = r.g(this.activity).e("http://img.videochat.example/files/woman4.png");
					request.c_4.a(200, 200);
					request.a();
					transformable = new BorderTransformation(1, 15, Color.parseColor("#999999"));
                    request.d(transformable);
                    request.c(imgFile, null);
				} else {
					if (item.gender.equals("M")) {
						request = r.g(this.activity).e("http://img.videochat.example/files/man4.png");
						request.c_4.a(200, 200);
						request.a();
						transformable = new BorderTransformation(1, 15, Color.parseColor("#999999"));
						request.d(transformable);
						request.c(imgFile, null);
					} else {
						request = r.g(this.activity).e("http://img.videochat.example/files/who.png");
						request.c_4.a(200, 200);
						request.a();
						transformable = new BorderTransformation(1, 15, Color.parseColor("#999999"));
						request.d(transformable);
						request.c(imgFile, null);
					}
				}
			}

			if (item.type.equals("M")) {
				v request = r.g(this.activity).e("http://img.videochat.example/files/chat/" + item.imageFolder + "/thum_" + item.message);
				request.d(new BorderTransformation(1, 10, Color.parseColor("#444444")));
				request.d = R.drawable.loading;
				request.c(imgMess, null);

				final ChatItem selected = item;
				imgMess.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, PhotoViewAc.class);
						intent.putExtra("image_url", "http://img.videochat.example/files/chat/" + selected.imageFolder + "/" + selected.message);
						activity.startActivity(intent);
					}
				});

				layMessage.setVisibility(View.GONE);
				layGift.setVisibility(View.GONE);
				imgMess.setVisibility(View.VISIBLE);
			} else if (item.type.equals("G")) {
				//gift chat
				txtGiftMessage.setText(Html.fromHtml(item.message));
				v request = r.g(this.activity).e("http://img.videochat.example/files/gift/" + item.iconName);
				request.c(imgGiftMess, null);

				layGift.setVisibility(View.VISIBLE);
				layMessage.setVisibility(View.GONE);
				imgMess.setVisibility(View.GONE);
			} else if (item.type.equals("V")) {
				//V type chat
				txtGiftMessage.setText(Html.fromHtml(item.message));
				v request = r.g(this.activity).e("http://img.videochat.example/files/" + item.iconName);
				request.c(imgGiftMess, null);
				
				layGift.setVisibility(View.VISIBLE);
				layMessage.setVisibility(View.GONE);
				imgMess.setVisibility(View.GONE);
			} else {
				// text chat
				txtMessage.setText(item.message);
				if (item.message.contains("http")) {
					Linkify.addLinks(txtMessage, Linkify.WEB_URLS);
				}
				
				layGift.setVisibility(View.GONE);
				layMessage.setVisibility(View.VISIBLE);
				imgMess.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}
