/*
 * Hides or shows TalkListFragment's static ban layout with an animation, according to the vertical
 * direction of a drag on the attached view. The start Y comes from the first MOVE event of a
 * gesture, not from DOWN, and is compared with the Y at UP; ready, isMoved and startY carry this
 * state between the events of one gesture. onTouch always returns false, so the view's own touch
 * handling, such as list scrolling, still runs.
 */
package app.chat.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import me.calrivik.chat.R;

/**
 * 위아래로 슬라이드할때 레이아웃을 애니메이션과 함께 숨기거나 보여주는 모듈
 */
public class SlideOnTouchListener implements View.OnTouchListener {
    public final TalkListFragment owner;
    /**
     * True while no start point has been taken for the current gesture.
     */
    public boolean ready;
    public boolean isMoved;
    public float startY;

    public SlideOnTouchListener(TalkListFragment owner) {
        this.owner = owner;
        this.ready = true;
        this.isMoved = false;
        this.startY = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE: // 이동 중 처음 위치를 시작 지점으로 기록함
                isMoved = true;
                // ready turns false after the first MOVE, so later MOVE events of the same drag
                // never shift the start point.
                if(ready == true) {
                    startY = event.getY();
                    ready = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                float endY = event.getY();
                ready = true;
                if(isMoved) {
                    // A swipe must cover more than 10 pixels: from 300 to 285 is an upward swipe
                    // of 15 that hides the layout, while 300 to 295 changes nothing.
                    if( startY > endY && (startY - endY) > 10) {
                        // The visibility check keeps a repeated upward swipe from replaying the
                        // hide animation on an already hidden layout.
                        if (TalkListFragment.banVisible == true) { // 위로 밀면 레이아웃을 숨김
                            Animation anim = AnimationUtils.loadAnimation(TalkListFragment.appContext,
                                    R.anim.move_down);
                            TalkListFragment.banLayout.startAnimation(anim);
                            TalkListFragment.banLayout.setVisibility(View.INVISIBLE);
                            // The flag is updated together with the visibility so the next swipe
                            // tests the new state.
                            TalkListFragment.banVisible = false;
                        }
                    } else if (startY < endY && (endY - startY) > 10){
                        // Only a hidden layout is shown again, so repeated downward swipes do not
                        // replay the animation.
                        if (TalkListFragment.banVisible == false) {
                            Animation anim = AnimationUtils.loadAnimation(TalkListFragment.appContext,
                                    R.anim.move_up);
                            TalkListFragment.banLayout.startAnimation(anim);
                            TalkListFragment.banLayout.setVisibility(View.VISIBLE);
                            TalkListFragment.banVisible = true;
                        }
                    }
                }
                // The reset, together with ready set to true, lets the next gesture record a new
                // start point, and a later tap with no MOVE count as no swipe.
                isMoved = false;
                startY = 0;
                break;
        }
        return false;
    }
}
