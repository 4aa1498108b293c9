package com.lorritra.library.view.wheel.utility;

import com.lorritra.library.view.wheel.view.WheelView;

/**
 * Told each time the wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
