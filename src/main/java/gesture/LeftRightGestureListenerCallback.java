/*
 * Receives the two horizontal swipe directions that GestureListenerForGallery detects.
 */
package gesture;

public interface LeftRightGestureListenerCallback {
    void fromRightToLeft();
    void fromLeftToRight();
}
