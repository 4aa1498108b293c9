package com.lorritra.library.view.wheel.utility;

import com.lorritra.library.view.wheel.view.WheelView;

/**
 * Told when the user starts dragging the wheel and when the drag ends.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
