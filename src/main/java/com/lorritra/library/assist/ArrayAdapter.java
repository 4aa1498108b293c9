package com.lorritra.library.assist;

import android.content.Context;

import java.util.List;

/**
 * The filterable list adapter of LorritraSpinner and AutoCompleteTextView: each row is the layout
 * with the item's toString() in its text view; an empty filter shows every item.
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

    /** textViewResourceId names the TextView inside the row layout. */
    public ArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /** The row layout itself is the TextView, unless getView is overridden. */
    public ArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
