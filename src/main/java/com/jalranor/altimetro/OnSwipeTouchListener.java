package com.jalranor.altimetro;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reads a fling through a GestureDetector and reports its main direction. Subclasses override the
 * onSwipe methods they need; the others do nothing.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANZA_MIN = 100;
    private static final int SWIPE_VELOCITA_MIN = 100;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context contesto) {
        gestureDetector = new GestureDetector(contesto, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Without this the detector drops the gesture before the fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null) return false;
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // The larger movement decides between a horizontal and a vertical swipe.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_DISTANZA_MIN && Math.abs(velocityX) > SWIPE_VELOCITA_MIN) {
                    if (diffX > 0) onSwipeRight(); else onSwipeLeft();
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_DISTANZA_MIN && Math.abs(velocityY) > SWIPE_VELOCITA_MIN) {
                if (diffY > 0) onSwipeBottom(); else onSwipeTop();
                return true;
            }
            return false;
        }
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
