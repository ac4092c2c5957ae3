package kankan.wheel.widget;

/**
 * The numbers min..max; item i is the number min + i.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int min;
    private final int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        return Integer.toString(min + index);
    }
}
