package kankan.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wheel widget library (kankan.wheel), which no registry serves. A vertical
 * picker: the current item is drawn large in the middle row with its neighbours above and below.
 * Dragging moves one item per row height; a fling runs on a few items with the given interpolator.
 * Listeners hear every change of the current item, and the scroll listeners hear when a user
 * drag or fling starts and when it has settled. Programmatic selection never reports a scroll.
 */
public class WheelView extends View {
    private WheelAdapter adapter;
    private int current;
    private boolean cyclic;
    private Interpolator interpolator;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private ValueAnimator animator;
    /** Pixels the items are moved past the current one; positive shows the next items. */
    private float offset;
    private float lastY;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                fling(velocityY);
                return true;
            }
        });
        gestures.setIsLongpressEnabled(false);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(Math.min(current, adapter.getItemsCount() - 1));
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Selects the item at once (also when animated); the scroll listeners are not told. */
    public void setCurrentItem(int index, boolean animated) {
        if (adapter == null || adapter.getItemsCount() <= 0) return;
        int count = adapter.getItemsCount();
        stopAnimation();
        scrolling = false;
        offset = 0;
        setItem(cyclic ? wrap(index) : Math.max(0, Math.min(index, count - 1)));
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() <= 0) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startScrolling();
                scrollBy(lastY - event.getY());
                lastY = event.getY();
                break;
        }
        gestures.onTouchEvent(event); // may start a fling on ACTION_UP
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrolling && animator == null) {
            // A plain release snaps to the nearest item, which scrollBy has already made current.
            offset = 0;
            finishScrolling();
        }
        return true;
    }

    /** Runs on a few items in the fling direction and settles on an item with the interpolator. */
    private void fling(float velocityY) {
        float h = rowHeight();
        int count = adapter.getItemsCount();
        int items = Math.max(-count, Math.min(count, Math.round(-velocityY * 0.1f / h)));
        if (!cyclic) items = Math.max(0, Math.min(current + items, count - 1)) - current;
        final float distance = items * h - offset;
        startScrolling();
        final ValueAnimator a = ValueAnimator.ofFloat(0, distance);
        a.setDuration(300 + 60L * Math.abs(items));
        if (interpolator != null) a.setInterpolator(interpolator);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float done;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                scrollBy(value - done);
                done = value;
            }
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != a) return; // stopped by a touch or a programmatic selection
                animator = null;
                offset = 0;
                finishScrolling();
            }
        });
        animator = a;
        a.start();
    }

    private void stopAnimation() {
        ValueAnimator a = animator;
        animator = null;
        if (a != null) a.cancel();
    }

    private void startScrolling() {
        if (scrolling) return;
        scrolling = true;
        for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
    }

    private void finishScrolling() {
        scrolling = false;
        invalidate();
        for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
    }

    /** Moves the items by the given pixels; each half row passed changes the current item. */
    private void scrollBy(float dy) {
        int count = adapter.getItemsCount();
        float h = rowHeight();
        int index = current;
        offset += dy;
        while (offset > h / 2) { offset -= h; index++; }
        while (offset < -h / 2) { offset += h; index--; }
        if (cyclic) {
            index = wrap(index);
        } else if (index < 0 || index == 0 && offset < 0) {
            index = 0;
            offset = 0;
        } else if (index >= count - 1 && (index > count - 1 || offset > 0)) {
            index = count - 1;
            offset = 0;
        }
        setItem(index);
    }

    private void setItem(int index) {
        int old = current;
        current = index;
        invalidate();
        if (old == index) return;
        for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, index);
    }

    private int wrap(int index) {
        int count = adapter.getItemsCount();
        return ((index % count) + count) % count;
    }

    /** Three rows fill the view; before layout a 48dp row is assumed. */
    private float rowHeight() {
        return getHeight() > 0 ? getHeight() / 3f : 48 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = rowHeight();
        float cy = getHeight() / 2f;
        canvas.drawColor(0xFFF2F2F2);
        paint.setColor(0xFFC8DCF0);
        canvas.drawRect(0, cy - h / 2, getWidth(), cy + h / 2, paint);
        if (adapter == null || adapter.getItemsCount() <= 0) return;
        for (int i = -2; i <= 2; i++) {
            int index = current + i;
            if (cyclic) index = wrap(index);
            else if (index < 0 || index >= adapter.getItemsCount()) continue;
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            paint.setTextSize(h * (i == 0 ? 0.7f : 0.5f));
            float y = cy + i * h - offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
        }
    }
}
