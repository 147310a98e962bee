/*
 * Turns vertical swipes on a view into hiding or showing the banner container of a
 * TalkThumbFragment, with a slide animation each time. The first MOVE of a gesture stores its
 * start Y, and UP compares the lift-off Y against it. The fragment's bannerShown flag keeps the
 * same animation from replaying when the banner is already in that state.
 */
package app.chat.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import me.calrivik.chat.R;

public class SlideTouchListener implements View.OnTouchListener {
    public final TalkThumbFragment fragment;

    /**
     * True while no start point is stored for the current gesture; set back to true on every UP.
     */
    public boolean ready;
    public boolean moved;
    public float startY;


    public SlideTouchListener(TalkThumbFragment fragment) {
        this.fragment=fragment;

        ready = true;
        moved = false;
        startY =0;
    }

    @Override
    public boolean onTouch(View view, MotionEvent me) {
        // ACTION_DOWN is not handled, so the start point is the first MOVE position rather than
        // the touch-down position.
        switch (me.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moved = true;
                if (ready) {
                    startY =me.getY();
                    ready = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                float endY =me.getY();
                ready = true;
                if (moved) {
                    // Slide Down
                    if (startY >endY
                            && startY -endY >10) {
                        if (fragment.bannerShown) {
                            Animation anim = AnimationUtils.loadAnimation(fragment.appContext, R.anim.move_down);
                            TalkThumbFragment.bannerContainer.startAnimation(anim);
                            TalkThumbFragment.bannerContainer.setVisibility(View.INVISIBLE);
                            fragment.bannerShown = false;
                        }
                    } else if (startY <endY
                            && endY -startY >10) {
                        if (!fragment.bannerShown) {
                            Animation anim = AnimationUtils.loadAnimation(fragment.appContext, R.anim.move_up);
                            TalkThumbFragment.bannerContainer.startAnimation(anim);
                            TalkThumbFragment.bannerContainer.setVisibility(View.VISIBLE);
                            fragment.bannerShown = true;
                        }
                    }
                }
                // Cleared together with ready, so the next gesture's first MOVE records a fresh
                // start and a later tap with no MOVE counts as no swipe.
                moved = false;
                startY =0;
                break;
        }
        // Returning false never consumes the event, so the view's own touch handling still runs.
        return false;
    }
}
