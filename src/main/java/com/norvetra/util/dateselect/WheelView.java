package com.norvetra.util.dateselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scroll wheel that shows the items of a WheelAdapter, the current one in the middle
 * between two lines. It is dragged or flung and always comes to rest on an item.
 */
public class WheelView extends View {

    /** Text size of the items in pixels; WheelMain sets it from the screen height. */
    public int TEXT_SIZE = 36;

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int ITEM_COLOR = 0xFF999999;
    private static final int CURRENT_COLOR = 0xFF111111;
    private static final int LINE_COLOR = 0xFF3F8FE0;

    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic;
    private String label;

    /** How far the wheel has been moved from currentItem, in pixels (positive = dragged down). */
    private int scrollOffset;
    private boolean isScrolling;
    private int lastScrollY;

    private final TextPaint itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final Scroller scroller;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(2);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    /** A word drawn right of the current item, e.g. a unit. */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to index (wrapped round on a cyclic wheel, ignored when out of range otherwise) and
     * tells the changing listeners.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        scrollOffset = 0;
        invalidate();
    }

    private int getItemHeight() {
        return TEXT_SIZE * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemPaint.setTextSize(TEXT_SIZE);
        int maxLength = adapter == null ? 4 : Math.max(2, adapter.getMaximumLength());
        int textWidth = (int) Math.ceil(itemPaint.measureText("0") * maxLength);
        if (label != null) {
            textWidth += (int) Math.ceil(itemPaint.measureText(label)) + TEXT_SIZE / 2;
        }
        int wantedWidth = textWidth + TEXT_SIZE * 2 + getPaddingLeft() + getPaddingRight();
        int wantedHeight = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    /** The text of the item at index, wrapping on a cyclic wheel; null outside the range. */
    private String getItemText(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return null;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        int centerY = getHeight() / 2;
        int centerX = getWidth() / 2;
        itemPaint.setTextSize(TEXT_SIZE);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            boolean current = Math.abs(y - centerY) < itemHeight / 2f;
            itemPaint.setColor(current ? CURRENT_COLOR : ITEM_COLOR);
            canvas.drawText(text, centerX, y + baselineShift, itemPaint);
        }

        if (label != null) {
            itemPaint.setColor(CURRENT_COLOR);
            itemPaint.setTextAlign(Paint.Align.LEFT);
            int maxLength = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
            float x = centerX + itemPaint.measureText("0") * maxLength / 2f + TEXT_SIZE / 4f;
            canvas.drawText(label, x, centerY + baselineShift, itemPaint);
        }

        // The lines above and below the current item.
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return true;
        }
        if (!gestureDetector.onTouchEvent(event)) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (scroller.isFinished()) {
                    justify();
                }
            }
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastScrollY = 0;
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
            postOnAnimation(flingRunnable);
            return true;
        }
    };

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                int delta = y - lastScrollY;
                lastScrollY = y;
                if (delta != 0) {
                    doScroll(delta);
                }
                if (!scroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            justify();
        }
    };

    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Moves the wheel by delta pixels, stepping currentItem each time a whole item has passed the
     * middle. A wheel that is not cyclic stops at its first and last items.
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        int count = adapter.getItemsCount();
        scrollOffset += delta;
        int steps = scrollOffset / itemHeight;
        int target = currentItem - steps;
        if (!cyclic) {
            if (target < 0) {
                steps = currentItem;
                target = 0;
                scrollOffset = Math.min(scrollOffset, itemHeight / 2 + steps * itemHeight);
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
            } else if (target >= count) {
                steps = currentItem - (count - 1);
                target = count - 1;
                scrollOffset = Math.max(scrollOffset, -itemHeight / 2 + steps * itemHeight);
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
            }
        } else if (count > 0) {
            target = ((target % count) + count) % count;
        }
        int offset = scrollOffset - steps * itemHeight;
        if (target != currentItem) {
            setCurrentItem(target);
        }
        scrollOffset = offset;
        invalidate();
    }

    /**
     * Brings the wheel to rest on the nearest item and ends the scroll.
     */
    private void justify() {
        int itemHeight = getItemHeight();
        if (Math.abs(scrollOffset) > itemHeight / 2) {
            doScroll(scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset);
        }
        scrollOffset = 0;
        invalidate();
        if (isScrolling) {
            isScrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
