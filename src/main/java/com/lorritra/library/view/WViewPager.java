/*
 * A ViewPager whose swiping can be turned off, either with the scrollable layout attribute or at
 * runtime.
 */
package com.lorritra.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.lorritra.library.R;

public class WViewPager extends ViewPager {

    private boolean scrollable = true;

    public WViewPager(Context context) {
        super(context);
    }

    public WViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.WViewPager);
        // The attribute defaults to true, and the one-argument constructor skips it, so pagers
        // built in code start scrollable. recycle hands the TypedArray back for reuse.
        scrollable = arr.getBoolean(R.styleable.WViewPager_scrollable, true);
        arr.recycle();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scrolling off, both touch methods return false. The pager never intercepts, so its
        // children still receive touches, and it consumes no drag itself.
        if (!scrollable) return false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!scrollable) return false;
        return super.onInterceptTouchEvent(event);
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
