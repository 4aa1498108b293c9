// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview; not served by any registry), written from the app's calls.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Collections;
import java.util.List;

/**
 * Options picker: up to three linked columns (the second lists the items under the first's pick,
 * the third those under the first two), each item shown by its toString(). Submit calls the
 * listener with the picked indexes.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private final int[] sel = new int[3];
    private final NumberPicker[] pickers = new NumberPicker[3];

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        items1 = options1 != null ? options1 : Collections.emptyList();
        items2 = options2;
        items3 = options2 != null ? options3 : null;
        columns.removeAllViews();
        int count = items3 != null ? 3 : items2 != null ? 2 : 1;
        for (int i = 0; i < 3; i++) {
            sel[i] = 0;
            pickers[i] = null;
            if (i >= count) continue;
            NumberPicker p = addColumn(null);
            final int col = i;
            p.setOnValueChangedListener((picker, old, now) -> {
                sel[col] = now;
                if (o.restoreItem) for (int j = col + 1; j < 3; j++) sel[j] = 0;
                refresh();
            });
            pickers[i] = p;
        }
        refresh();
    }

    private static <E> E at(List<E> list, int i) {
        return list != null && i < list.size() ? list.get(i) : null;
    }

    private List<?> itemsOf(int col) {
        if (col == 0) return items1;
        if (col == 1) return at(items2, sel[0]);
        return at(at(items3, sel[0]), sel[1]);
    }

    /** Fills each column from the picks before it, keeping each pick within its column. */
    private void refresh() {
        for (int i = 0; i < 3; i++) {
            NumberPicker p = pickers[i];
            if (p == null) {
                sel[i] = 0;
                continue;
            }
            List<?> items = itemsOf(i);
            int n = items == null ? 0 : items.size();
            String[] texts = new String[Math.max(1, n)];
            texts[0] = "";
            for (int k = 0; k < n; k++) texts[k] = String.valueOf(items.get(k));
            sel[i] = Math.max(0, Math.min(texts.length - 1, sel[i]));
            fill(p, 0, texts, sel[i]);
        }
    }

    @Override
    protected void onSubmit(View submit) {
        if (o.optionsSelectListener != null) {
            o.optionsSelectListener.onOptionsSelect(sel[0], sel[1], sel[2], submit);
        }
    }
}
