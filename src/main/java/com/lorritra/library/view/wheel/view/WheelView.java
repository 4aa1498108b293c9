/*
 * Shows a column of equal-height adapter rows with the current item in the middle, and steps that
 * item as the user drags vertically. Setting the adapter, the row count or the current item
 * rebuilds every row from scratch. A height change schedules a rebuild when the row count comes
 * from the height. A drag becomes whole-row steps through setCurrentItem, which tells the change
 * listeners. Scroll listeners hear when a drag first passes the touch slop and when it lifts or is
 * cancelled.
 */
package com.lorritra.library.view.wheel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.lorritra.library.view.wheel.adapters.AbstractWheelTextAdapter;
import com.lorritra.library.view.wheel.utility.OnWheelChangedListener;
import com.lorritra.library.view.wheel.utility.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: the current item in the middle row, its neighbours above and below.
 * Dragging moves the current item one row per row height dragged.
 */
public class WheelView extends LinearLayout {
    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem = 0;
    /**
     * Rows shown; 0 or less fills the wheel's height with rows of their own height.
     */
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    /**
     * Scaled system touch slop in pixels; a drag must go past it before any step is taken.
     */
    private final int touchSlop;
    /**
     * Y that the current drag is measured from: set on touch down, then moved by whole rows as
     * steps are applied.
     */
    private float lastY;
    private boolean scrolling = false;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    /**
     * The current item stays where it is when the new items reach it, else it moves to the last
     * one; listeners are not told.
     */
    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Clamps into the new range: 3 items with current 7 gives 2, and no items gives max(0,
        // min(7, -1)) = 0.
        currentItem = Math.max(0, Math.min(currentItem, itemsCount() - 1));
        rebuild();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items, or the current one, changes nothing.
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= itemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Rows are rebuilt before the listeners run, so a listener already sees the new rows.
        rebuild();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Only reached from rebuild once itemsCount() is above zero, so viewAdapter is set here; while
     * the height is still 0 it answers one row, and onSizeChanged rebuilds later.
     */
    private int rowCount() {
        if (visibleItems > 0) {
            return visibleItems;
        }
        View probe = viewAdapter.getItem(currentItem, null, this);
        if (probe == null || getHeight() == 0) {
            return 1;
        }
        // Measures the natural height of the current item's row; a 600 px wheel with 40 px rows
        // gets 15 rows.
        probe.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return Math.max(1, getHeight() / Math.max(1, probe.getMeasuredHeight()));
    }

    /**
     * Rows of equal height; rows before the first or after the last item stay blank, and rows
     * other than the current one are dimmed.
     */
    private void rebuild() {
        removeAllViews();
        if (itemsCount() == 0) {
            return;
        }
        int rows = rowCount();
        // Puts the current item at row rows / 2: 5 rows around item 0 ask for indexes -2 to 2; 4
        // rows around item 5 ask for 3 to 6, two above it and one below.
        int first = currentItem - rows / 2;
        for (int i = 0; i < rows; i++) {
            int index = first + i;
            View row = viewAdapter.getItem(index, null, this);
            // A blank View keeps the row count fixed when the adapter gives no view for an index.
            if (row == null) {
                row = new View(getContext());
            }
            row.setAlpha(index == currentItem ? 1f : 0.4f);
            // Zero height with weight 1 gives every row an equal share, which onTouchEvent relies
            // on when it divides the height by the child count.
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (visibleItems <= 0) {
            // Posted so the rows are rebuilt with the new height after this size change, rather
            // than added while it is being handled.
            post(new Runnable() {
                @Override
                public void run() {
                    rebuild();
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes every touch from the rows, so drags that start on a row still reach onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (!scrolling && Math.abs(dy) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                int rowHeight = getChildCount() == 0 ? 0 : getHeight() / getChildCount();
                if (scrolling && rowHeight > 0) {
                    // Dragging down brings earlier items to the middle.
                    int steps = (int) (dy / rowHeight);
                    // The cast truncates toward zero: with 100 px rows, dy 250 is 2 steps toward
                    // earlier items, dy -150 is 1 step toward later ones, and the leftover carries
                    // into the next move.
                    if (steps != 0) {
                        setCurrentItem(Math.max(0, Math.min(itemsCount() - 1, currentItem - steps)));
                        // Moving lastY by whole rows even when the clamp left the item unchanged
                        // keeps a drag past either end from storing distance for the way back.
                        lastY += steps * rowHeight;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }
}
