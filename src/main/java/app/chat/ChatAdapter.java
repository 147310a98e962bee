/*
 * List adapter that turns ChatItem entries into chat rows: a date separator, or a left or right
 * message bubble with an avatar and one of image, gift-style or text content. getView reads the
 * item at the position, inflates a fresh layout for its kind and fills it. Images load through
 * Picasso with BorderTransformation frames, and taps on avatars and image messages open
 * PhotoViewAc with a larger image URL. The messages list is held by reference, so callers change
 * it and then call notifyDataSetChanged.
 */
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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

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
		// Ids are only positions, so they do not stay with an item when the list changes.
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

		// An empty writeDate marks a date separator row: its text is the label and is also stored
		// in the shared ChatActivity.lastWdate, so the separator bound most recently wins.
		if (item.writeDate.equals("")) {
			convertView = inflater.inflate(R.layout.list_item_chat_date, null);
			TextView txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
			txtInfo.setText(item.text);
			ChatActivity.lastWdate = item.text;
		} else {
			// isMine picks the right-aligned layout for own messages and the left one for others;
			// both layouts must contain every view id looked up below.
			if (item.isMine) {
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

			txtInfo.setText(item.writeDate);
			txtName.setText(item.userName);

			// Picasso applies the custom transformation after resize and center-crop, so the
			// avatar becomes a 200x200 crop with a 1-pixel frame, 202x202 in all, with corners of
			// radius 15.
			if (!item.userThumb.equals("")) {
				RequestCreator request = Picasso.with(this.activity).load(item.userThumb);
				request.resize(200, 200);
				request.centerCrop();
				request.transform(new BorderTransformation(1, 15, Color.parseColor("#999999")));
				request.into(imgFile, null);
				// A tap opens the full picture only when userImage is non-empty; otherwise the
				// avatar gets no click listener.
				if (!item.userImage.equals("")) {
					// item is reassigned above, so it is copied into a final local that the
					// anonymous listener can capture.
					final ChatItem selected = item;
					imgFile.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, PhotoViewAc.class);
							intent.putExtra("image_url", selected.userImage);
							activity.startActivity(intent);
						}
					});
				}
			} else {
				// load default image - thumb
				RequestCreator request;
				BorderTransformation transformable;
				// Without a thumbnail the default avatar depends on userSex: "F" and "M" get their
				// own images and any other value gets the generic one, all with the same size and
				// frame as above.
				if (item.userSex.equals("F")) {
					request = Picasso.with(this.activity).load("http://img.videochat.example/files/woman4.png");
					request.resize(200, 200);
					request.centerCrop();
					transformable = new BorderTransformation(1, 15, Color.parseColor("#999999"));
                    request.transform(transformable);
                    request.into(imgFile, null);
				} else {
					if (item.userSex.equals("M")) {
						request = Picasso.with(this.activity).load("http://img.videochat.example/files/man4.png");
						request.resize(200, 200);
						request.centerCrop();
						transformable = new BorderTransformation(1, 15, Color.parseColor("#999999"));
						request.transform(transformable);
						request.into(imgFile, null);
					} else {
						request = Picasso.with(this.activity).load("http://img.videochat.example/files/who.png");
						request.resize(200, 200);
						request.centerCrop();
						transformable = new BorderTransformation(1, 15, Color.parseColor("#999999"));
						request.transform(transformable);
						request.into(imgFile, null);
					}
				}
			}

			// Type "M" is an image message: extra1 holds the folder and text the file name, so
			// extra1 "12" and text "a.jpg" show chat/12/thum_a.jpg, and a tap opens chat/12/a.jpg.
			if (item.type.equals("M")) {
				RequestCreator request = Picasso.with(this.activity).load("http://img.videochat.example/files/chat/" + item.extra1 + "/thum_" + item.text);
				// No resize here, so the 1-pixel frame with radius 10 wraps the thumbnail at its
				// own size.
				request.transform(new BorderTransformation(1, 10, Color.parseColor("#444444")));
				request.placeholder(R.drawable.loading);
				request.into(imgMess, null);

				final ChatItem selected = item;
				imgMess.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, PhotoViewAc.class);
						intent.putExtra("image_url", "http://img.videochat.example/files/chat/" + selected.extra1 + "/" + selected.text);
						activity.startActivity(intent);
					}
				});

				// Each branch sets all three content containers, so only one of image, gift or
				// text content is visible in a row.
				layMessage.setVisibility(View.GONE);
				layGift.setVisibility(View.GONE);
				imgMess.setVisibility(View.VISIBLE);
			} else if (item.type.equals("G")) {
				//gift chat
				txtGiftMessage.setText(Html.fromHtml(item.text));
				// Gift rows render text as HTML and load extra1 from the gift folder.
				RequestCreator request = Picasso.with(this.activity).load("http://img.videochat.example/files/gift/" + item.extra1);
				request.into(imgGiftMess, null);

				layGift.setVisibility(View.VISIBLE);
				layMessage.setVisibility(View.GONE);
				imgMess.setVisibility(View.GONE);
			} else if (item.type.equals("V")) {
				//V type chat
				txtGiftMessage.setText(Html.fromHtml(item.text));
				// "V" rows reuse the gift layout, but extra1 is a path under the files root rather
				// than under the gift folder.
				RequestCreator request = Picasso.with(this.activity).load("http://img.videochat.example/files/" + item.extra1);
				request.into(imgGiftMess, null);
				
				layGift.setVisibility(View.VISIBLE);
				layMessage.setVisibility(View.GONE);
				imgMess.setVisibility(View.GONE);
			} else {
				// text chat
				txtMessage.setText(item.text);
				// Web links are added only when the text contains "http"; other text is shown
				// plain.
				if (item.text.contains("http")) {
					Linkify.addLinks(txtMessage, Linkify.WEB_URLS);
				}
				
				layGift.setVisibility(View.GONE);
				layMessage.setVisibility(View.VISIBLE);
				imgMess.setVisibility(View.GONE);
			}
		}

		// A new view is inflated on every call, so the passed convertView is never reused.
		return convertView;
	}
}
