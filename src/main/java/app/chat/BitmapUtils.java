package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/**
 * Picks up the image a gallery or camera activity returned. The camera writes into one fixed capture
 * file under the app's cache (a FileProvider path); the gallery hands back a content Uri.
 */
public class BitmapUtils {

    /** Longest side, in pixels, of a returned image. */
    public static final int MAX_SIZE = 1024;

    /** The fixed file the camera is asked to write into. */
    public static File createPhotoFile(Context context) {
        File dir = new File(context.getCacheDir(), "capture");
        dir.mkdirs();
        return new File(dir, "capture.jpg");
    }

    public static File getCaptureFile(Context context) { return createPhotoFile(context); }

    public static File captureFile(Context context) { return createPhotoFile(context); }

    /**
     * On RESULT_OK: the image at data's Uri, or else the capture file, scaled down to MAX_SIZE.
     * Otherwise, or when nothing can be decoded, null.
     */
    public static Bitmap fromActivityResult(Activity activity, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return null;
        Uri uri = data != null ? data.getData() : null;
        // A camera started without EXTRA_OUTPUT returns a small bitmap in the "data" extra.
        if (uri == null && data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) return (Bitmap) data.getExtras().get("data");
        if (uri == null) {
            File file = createPhotoFile(activity);
            if (!file.exists()) return null;
            uri = Uri.fromFile(file);
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) return null;
            int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longest > MAX_SIZE) {
                float scale = (float) MAX_SIZE / longest;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getImageFromResult(Activity activity, int resultCode, Intent data) {
        return fromActivityResult(activity, resultCode, data);
    }
}
