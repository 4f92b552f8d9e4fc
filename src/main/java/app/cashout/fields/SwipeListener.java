/*
 * Callbacks for the four swipe directions that SwipeGestureListener detects.
 */
package app.cashout.fields;

public interface SwipeListener {

    void onSwipeUp();

    void onSwipeDown();

    void onSwipeLeft();

    void onSwipeRight();
}
