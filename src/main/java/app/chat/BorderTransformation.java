/*
 * Picasso transformation that clips a bitmap to a rectangle with cornerRadius corners and, when
 * borderSize is non-zero, surrounds it with a solid frame of color. transform masks the source
 * into a same-size bitmap, optionally draws that result onto a larger frame-filled bitmap, and
 * recycles the source; key puts all three settings into Picasso's cache key.
 */
package app.chat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

public class BorderTransformation implements Transformation {

    /** width. */
    public final int borderSize;
    /** radius. */
    public int cornerRadius = 0;
    /** color. */
    public final int color;

    /**
     * Constructor.
     *
     * @param borderSize int
     * @param cornerRadius int
     * @param color int
     */
    public BorderTransformation(final int borderSize, final int cornerRadius, final int color) {
        this.borderSize = borderSize;
        this.cornerRadius = cornerRadius;
        this.color = color;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final int width = source.getWidth();
        final int height = source.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, source.getConfig());

        final Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        if (cornerRadius == 0) {
            canvas.drawRect(rect, paint);
        } else {
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }

        // SRC_IN keeps source pixels only where the shape just drawn with the opaque default paint
        // exists, so the cut corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        // 해당 Bitmap 보더 크기 조절
        if (borderSize != 0) {
            // Example: a 200x200 input with borderSize 1 gives a 202x202 bitmap; the clipped image
            // drawn at (1,1) leaves a 1-pixel ring of color around it.
            final int borderWidth = width + borderSize * 2;
            final int borderHeight = height + borderSize * 2;
            final Bitmap borderBitmap = Bitmap.createBitmap(borderWidth, borderHeight,
                    source.getConfig());

            canvas.setBitmap(borderBitmap);
            canvas.drawARGB(0, 0, 0, 0);

            final Rect borderRect = new Rect(0, 0, borderWidth, borderHeight);
            // The mask mode is cleared first, because with SRC_IN the frame fill over the empty
            // bitmap would stay transparent.
            paint.setXfermode(null);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);

            canvas.drawRoundRect(new RectF(borderRect), cornerRadius, cornerRadius, paint);
            canvas.drawBitmap(output, borderSize, borderSize, null);

            output = borderBitmap;
        }

        // output is always a newly created bitmap, so the source is always recycled, as Picasso
        // expects when a transformation returns a new bitmap.
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "bitmapBorder(borderSize=" + borderSize + ", cornerRadius=" + cornerRadius
                + ", color=" + color + ")";
    }
}
