/*
 * Turns horizontal flings into left or right swipe callbacks. A fling counts only when it covers
 * more than 50 pixels horizontally and its horizontal speed exceeds 200 pixels per second;
 * vertical movement is ignored. onFling always returns true, so every fling is consumed.
 */
package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureListenerForGallery extends GestureDetector.SimpleOnGestureListener {

    /**
     * Pixels of horizontal travel, compared with a strict greater-than.
     */
    private final int SWIPE_MIN_DISTANCE = 50;
    /**
     * Pixels per second, compared against the absolute horizontal velocity.
     */
    private final int SWIPE_THRESHOLD_VELOCITY = 200;
    private LeftRightGestureListenerCallback gestureCallback;
    private Context context;

    public GestureListenerForGallery(Context context, LeftRightGestureListenerCallback callback) {
        super();
        this.gestureCallback = callback;
        this.context = context;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Without both events no distance can be measured; the fling is still consumed.
        if (e1 == null || e2 == null) {
            return true;
        }
        // Example: down at x=300, up at x=200 with velocityX -500 gives distance 100 > 50 and
        // speed 500 > 200, so right-to-left fires.
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            gestureCallback.fromRightToLeft();
            return true;
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            gestureCallback.fromLeftToRight();
        }
        return true;
    }
}
