/*
 * Watches touches on a view and toggles ChatFragment's shared banner layout. The Y of the first
 * MOVE event is compared with the Y of the UP event. A rise of more than 10 pixels hides the
 * banner with move_down, and a drop of more than 10 shows it with move_up. The banner state lives
 * in the static ChatFragment.bannerShown, so every instance of this listener sees the same flag.
 */
package app.chat.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import me.calrivik.chat.R;

public class SwipeToggleListener implements View.OnTouchListener {

    public final ChatFragment host;

    /**
     * True until the first MOVE of a gesture, so startY records where the finger was on that first
     * move rather than at ACTION_DOWN, which is not handled.
     */
    public boolean gestureStart;

    /**
     * Set by any MOVE. A tap made only of DOWN and UP leaves it false, so no toggle happens.
     */
    public boolean moved;

    public float startY;

    public SwipeToggleListener(ChatFragment host) {
        this.host = host;
        this.gestureStart = true;
        this.moved = false;
        this.startY = 0F;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moved = true;
                if (gestureStart) {
                    startY = event.getY();
                    gestureStart = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                float y = event.getY();
                gestureStart = true;
                if (moved) {
                    // Example: startY 300 and y 285 give a difference of 15, which is over 10, so
                    // this counts as an upward swipe. A difference of exactly 10 does nothing.
                    if(startY > y && (startY - y) > 10){
                        // swiped up: hide the banner if it is shown
                        if (ChatFragment.bannerShown) {
                            Animation animation = AnimationUtils.loadAnimation(ChatFragment.mContext, R.anim.move_down);
                            ChatFragment.layBan.startAnimation(animation);
                            ChatFragment.layBan.setVisibility(View.INVISIBLE);
                            ChatFragment.bannerShown = false;
                        }
                    }else if(startY < y && (y - startY) > 10){
                        // swiped down: show the banner if it is hidden
                        if (!ChatFragment.bannerShown) {
                            Animation animation = AnimationUtils.loadAnimation(ChatFragment.mContext, R.anim.move_up);
                            ChatFragment.layBan.startAnimation(animation);
                            ChatFragment.layBan.setVisibility(View.VISIBLE);
                            ChatFragment.bannerShown = true;
                        }
                    }
                }
                // A later tap with no MOVE then counts as no swipe.
                moved = false;
                startY = 0;

                break;
        }
        // Returning false leaves the event unconsumed, so the view still scrolls or clicks
        // normally.
        return false;
    }
}
