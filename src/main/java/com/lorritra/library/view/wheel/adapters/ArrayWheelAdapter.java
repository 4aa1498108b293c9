/*
 * Supplies wheel rows from an array, one text row per element, and treats a null array as holding
 * no rows.
 */
package com.lorritra.library.view.wheel.adapters;

import android.content.Context;

/**
 * Wheel rows for an array; each row shows the element's toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context, 0, 0);
        this.items = items;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Expects an index from 0 to getItemsCount() - 1 and a non-null element there.
        return items[index].toString();
    }
}
