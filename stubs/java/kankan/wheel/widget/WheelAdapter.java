package kankan.wheel.widget;

/**
 * Items shown by a {@link WheelView}.
 */
public interface WheelAdapter {
    int getItemsCount();

    /** Text of the item at the given index. */
    String getItem(int index);
}
