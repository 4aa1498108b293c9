/*
 * Helpers that set the text of an AutoCompleteTextView, whose adapter holds SpinnerExt items,
 * without popping up its suggestion list.
 */
package com.lorritra.library.utility;

import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.lorritra.library.assist.SpinnerExt;

public class AutoCompleteTextViewHelper {
    public static void setPopupEnabled(AutoCompleteTextView ActTxt,
                                       boolean Enabled) {
        // A threshold of 1 lets one typed character open suggestions; with Integer.MAX_VALUE no
        // text length reaches the threshold, so the list stays shut.
        if (Enabled)
            ActTxt.setThreshold(1);
        else
            ActTxt.setThreshold(Integer.MAX_VALUE);
    }

    /**
     * Shows the text of the first item whose value matches, compared null-safely; with no match
     * the field is left unchanged.
     */
    public static void showValue(AutoCompleteTextView autoComplete, String value) {
        ArrayAdapter<SpinnerExt> adapter = (ArrayAdapter<SpinnerExt>) autoComplete.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            SpinnerExt item = adapter.getItem(i);
            if (equals(value, item.getValue())) {
                showText(autoComplete, item.getText());
                break;
            }
        }
    }

    public static void showIndex(AutoCompleteTextView autoComplete, int Index) {
        ArrayAdapter<SpinnerExt> adapter = (ArrayAdapter<SpinnerExt>) autoComplete.getAdapter();
        SpinnerExt item = adapter.getItem(Index);
        showText(autoComplete, item.getText());
    }

    public static void showText(AutoCompleteTextView autoComplete, String value) {
        // Suggestions are switched off around setText so the programmatic text does not open the
        // list; afterwards the threshold is 1, whatever it was before.
        setPopupEnabled(autoComplete, false);
        autoComplete.setText(value);
        setPopupEnabled(autoComplete, true);
    }

    private static boolean equals(String a, String b) {
        if (a == null)
            return b == null;
        return a.equals(b);
    }
}
