/*
 * Sends every touch event to one GestureDetector and turns its callbacks into overridable hooks. A
 * single tap calls onClick, a long press calls onLongClick, and a fling calls one of four swipe
 * hooks, picked by whichever axis moved further. All hooks are empty, so a subclass overrides only
 * the gestures it handles.
 */
package by.melnefen.wace;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches into a tap, a long press or a swipe by the fling's main direction. Callers
 * override the ones they need.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Taking the down event makes onTouch return true, so the view goes on sending the
            // rest of the gesture to the detector.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClick();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onLongClick();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The direction comes from the start and end points, not the velocities. For
                // example, dx = -120 and dy = 30 is a left swipe, and a tie between |dx| and |dy|
                // goes to the vertical branch.
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else if (dy > 0) {
                    onSwipeDown();
                } else {
                    onSwipeUp();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onClick() {
    }

    public void onLongClick() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
