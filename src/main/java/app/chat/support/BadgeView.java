/*
 * Red rounded label with white 11sp text. The constructor inserts it over a target view by
 * wrapping the target and the label in a new FrameLayout at the target's place in its parent.
 * setBadgePosition then aligns the label inside that frame, and setCount shows or hides it
 * depending on the text.
 */
package app.chat.support;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count label drawn over a target view. The target is wrapped in a FrameLayout that also
 * holds this label; the label stays hidden until show().
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        // 4dp converted to pixels and truncated, for example density 1.5 gives 6px. The corner
        // radius is twice that, 12px, which rounds the label's ends.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(pad, 0, pad, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(pad * 2);
        setBackground(background);
        setVisibility(View.GONE);

        // Without a ViewGroup parent nothing is wrapped and the label gets no layout params, so
        // the setBadgePosition call below returns without effect.
        ViewParent parent = target.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            // The target has to be removed before it can be added to the container, because a view
            // may have only one parent.
            group.removeView(target);
            FrameLayout container = new FrameLayout(context);
            // The container takes the target's old index and layout params, so it fills the same
            // slot. The target then fills the frame with its original width and height.
            group.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
            // Added after the target, so the label is drawn on top of it.
            container.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setBadgePosition(POSITION_TOP_RIGHT);
    }

    /** One of the POSITION_ constants. */
    public void setBadgePosition(int position) {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) return;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        switch (position) {
            case POSITION_TOP_LEFT: params.gravity = Gravity.LEFT | Gravity.TOP; break;
            case POSITION_TOP_RIGHT: params.gravity = Gravity.RIGHT | Gravity.TOP; break;
            case POSITION_BOTTOM_LEFT: params.gravity = Gravity.LEFT | Gravity.BOTTOM; break;
            case POSITION_BOTTOM_RIGHT: params.gravity = Gravity.RIGHT | Gravity.BOTTOM; break;
            // POSITION_CENTER and any unknown value land here and center the label.
            default: params.gravity = Gravity.CENTER; break;
        }
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** Shows the count, or hides the badge when it is empty or 0. */
    public void setCount(String count) {
        // The text is set even when the badge is about to hide, so a later show() displays this
        // value.
        setText(count);
        if (count == null || count.equals("") || count.equals("0")) hide();
        else show();
    }
}
