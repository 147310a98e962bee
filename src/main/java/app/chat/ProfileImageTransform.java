package app.chat;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for the hidden profile picture of the user grid; the picture is not
 * shown (the view goes GONE right after), so it passes the bitmap through unchanged.
 */
public class ProfileImageTransform implements Transformation {
	@Override
	public Bitmap transform(Bitmap source) {
		return source;
	}

	@Override
	public String key() {
		return "profile";
	}
}
