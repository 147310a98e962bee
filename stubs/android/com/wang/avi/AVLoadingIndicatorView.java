package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for com.wang.avi.AVLoadingIndicatorView (the AVLoadingIndicatorView library, not served
 * here). A plain View that draws a ring of dots turning while it is visible; the app only inflates
 * it from a layout and shows or hides it (setVisibility).
 */
public class AVLoadingIndicatorView extends View {

    private static final int DOTS = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.7f, dot = Math.min(cx, cy) * 0.15f;
        int lead = (int) (SystemClock.uptimeMillis() / 100 % DOTS);
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            paint.setAlpha(255 * (1 + (i - lead + DOTS) % DOTS) / DOTS);
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), dot, paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(100);
        }
    }
}
