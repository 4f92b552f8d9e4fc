/*
 * Turns touches on a view into swipe callbacks. onTouch passes each event to a GestureDetector.
 * Its SwipeDetector takes each fling's dominant axis and, when both distance and speed pass 100,
 * notifies every registered SwipeListener in the order they were added.
 */
package app.cashout.fields;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SwipeGestureListener implements View.OnTouchListener {

    public final GestureDetector detector;
    public List<SwipeListener> listeners = new ArrayList<>();

    public SwipeGestureListener(Context context) {
        // The detector is built on the application context rather than the context passed in.
        detector = new GestureDetector(context.getApplicationContext(), new SwipeDetector());
    }

    public void addListener(SwipeListener swipeListener) {
        // Null listeners and ones already registered are ignored, so each listener is notified at
        // most once per swipe.
        if (swipeListener != null && !listeners.contains(swipeListener)) {
            listeners.add(swipeListener);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public final class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event makes onTouch claim the gesture. Without this the
            // view would not receive the later events, and no fling would be reported.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            boolean result = false;

            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // The larger displacement picks the axis. For example, diffX 150 and diffY -40 is
                // horizontal; with velocityX 300 both limits of 100 are passed, and the positive
                // diffX means a right swipe.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // Screen coordinates grow rightward and downward, so a positive diffX is a
                        // right swipe and a positive diffY is a down swipe.
                        if (diffX > 0) {
                            for (SwipeListener swipeListener : listeners) {
                                swipeListener.onSwipeRight();
                            }
                        } else {
                            for (SwipeListener swipeListener : listeners) {
                                swipeListener.onSwipeLeft();
                            }
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            for (SwipeListener swipeListener : listeners) {
                                swipeListener.onSwipeDown();
                            }
                        } else {
                            for (SwipeListener swipeListener : listeners) {
                                swipeListener.onSwipeUp();
                            }
                        }
                    }
                }
                // Any fling that completes without an exception returns true, even when it fell
                // short of the limits and no listener was called.
                result = true;

            } catch (Exception exception) {
                // Any exception, including one thrown by a listener, is printed here and the fling
                // is reported as not handled.
                exception.printStackTrace();
            }
            return result;
        }
    }
}
