/*
 * A TextView that cycles through a copied list of lines. setList shows the first entry and
 * startScroll schedules the runnable. Each run moves position on, wrapping around, and reschedules
 * itself until stopScroll removes it.
 */
package com.fenridex.retailer.view.activity.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The notice ticker: shows one line of the list at a time and moves to the next every 3 seconds.
 */
public class ScrollBanner extends TextView {
    private static final long INTERVAL = 3000;
    private final List<String> list = new ArrayList<>();
    private int position;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With an empty list the chain stops here and is not rescheduled.
            if (list.isEmpty())
                return;
            // Wraps to 0 after the last entry. With 3 lines, position goes 0, 1, 2, 0.
            position = (position + 1) % list.size();
            setText(list.get(position));
            postDelayed(this, INTERVAL);
        }
    };

    public ScrollBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(List<String> list) {
        this.list.clear();
        // The entries are copied, so later changes to the caller's list do not reach the ticker.
        this.list.addAll(list);
        position = 0;
        setText(list.isEmpty() ? "" : list.get(0));
    }

    public void startScroll() {
        postDelayed(next, INTERVAL);
    }

    public void stopScroll() {
        // Removes every pending post of the runnable, which stops the cycle.
        removeCallbacks(next);
    }
}
