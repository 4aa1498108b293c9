// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview; not served by any registry), written from the app's calls.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

/**
 * Time picker: one column per part enabled by setType (year, month, day, hour, minute, second),
 * each kept within the range; days follow the picked month. Parts not shown keep the initial
 * time's value. Submit calls the listener with the picked Date.
 */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MAX = {0, 12, 31, 23, 59, 59};
    private final int[] val = new int[6];
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final String[] units = new String[6];
    private final Calendar start, end;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = o.startDate != null ? o.startDate : bound(1900, 0, 1, 0, 0, 0);
        end = o.endDate != null ? o.endDate : bound(2100, 11, 31, 23, 59, 59);
        for (int i = 0; i < 6; i++) {
            if (i >= o.type.length || !o.type[i]) continue;
            String label = o.labels != null && i < o.labels.length ? o.labels[i] : null;
            NumberPicker p = addColumn(o.centerLabel ? label : null);
            units[i] = o.centerLabel || label == null ? "" : label;
            final int col = i;
            p.setOnValueChangedListener((picker, old, now) -> {
                val[col] = now;
                refresh();
            });
            pickers[i] = p;
        }
        setDate(Calendar.getInstance());
    }

    private static Calendar bound(int y, int m, int d, int h, int min, int s) {
        Calendar c = Calendar.getInstance();
        c.set(y, m, d, h, min, s);
        return c;
    }

    private static int part(Calendar c, int i) {
        return c.get(FIELDS[i]) + (i == 1 ? 1 : 0);
    }

    /** The time the columns show first. */
    public void setDate(Calendar date) {
        for (int i = 0; i < 6; i++) val[i] = part(date, i);
        refresh();
    }

    /** Keeps every part within the range and the month's length, and updates the columns. */
    private void refresh() {
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 6; i++) {
            int lo = i == 0 ? part(start, 0) : (i <= 2 ? 1 : 0);
            int hi = i == 0 ? part(end, 0) : MAX[i];
            if (i == 2) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(val[0], val[1] - 1, 1);
                hi = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            if (atStart) lo = Math.max(lo, part(start, i));
            if (atEnd) hi = Math.min(hi, part(end, i));
            if (hi < lo) hi = lo;
            val[i] = Math.max(lo, Math.min(hi, val[i]));
            NumberPicker p = pickers[i];
            if (p != null) {
                String[] texts = new String[hi - lo + 1];
                for (int k = 0; k < texts.length; k++) {
                    texts[k] = (i == 0 ? String.valueOf(lo + k) : String.format("%02d", lo + k)) + units[i];
                }
                fill(p, lo, texts, val[i]);
            }
            atStart &= val[i] == part(start, i);
            atEnd &= val[i] == part(end, i);
        }
    }

    @Override
    protected void onSubmit(View submit) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(val[0], val[1] - 1, val[2], val[3], val[4], val[5]);
        if (o.timeSelectListener != null) o.timeSelectListener.onTimeSelect(c.getTime(), submit);
    }
}
