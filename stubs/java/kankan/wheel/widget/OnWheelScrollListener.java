package kankan.wheel.widget;

/**
 * Told when a user drag or fling of a {@link WheelView} starts and when it has settled.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
