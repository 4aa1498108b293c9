// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview; not served by any registry), written from the app's calls.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * The picker dialog: a bar with cancel, title and submit over a row of wheel columns
 * (NumberPickers). Submit hands the picked values to the subclass, then closes.
 */
public abstract class BasePickerView {
    protected final PickerOptions o;
    protected final Dialog dialog;
    protected final LinearLayout columns;

    protected BasePickerView(PickerOptions options) {
        o = options;
        Context c = o.context;
        // This stub always shows a Dialog, placed at the bottom when `dialog` is false. In that
        // mode Android-PickerView instead attaches its view to the activity's decor view.
        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(c);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = barText(o.cancelText, o.cancelColor, 16);
        TextView title = barText(o.titleText, Color.BLACK, o.titleSize);
        TextView submit = barText(o.submitText, o.submitColor, 16);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        columns = new LinearLayout(c);
        columns.setGravity(Gravity.CENTER);
        root.addView(bar);
        root.addView(columns);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            onSubmit(v);
            dialog.dismiss();
        });
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(o.outSideCancelable);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setGravity(o.dialog ? Gravity.CENTER : Gravity.BOTTOM);
        }
    }

    private TextView barText(String text, int color, int sp) {
        TextView t = new TextView(o.context);
        t.setText(text);
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setGravity(Gravity.CENTER);
        int pad = dp(12);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    protected int dp(int v) {
        return Math.round(v * o.context.getResources().getDisplayMetrics().density);
    }

    /** Adds a wheel column; a label given here stands once beside it. */
    protected NumberPicker addColumn(String label) {
        NumberPicker p = new NumberPicker(o.context);
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Below API 29 this stub ignores `contentTextSize` for the wheel itself, while
        // Android-PickerView applies the size on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, o.contentTextSize,
                    o.context.getResources().getDisplayMetrics()));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(6), 0, dp(6), 0);
        columns.addView(p, lp);
        if (label != null && !label.isEmpty()) {
            TextView t = new TextView(o.context);
            t.setText(label);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, o.contentTextSize);
            columns.addView(t);
        }
        return p;
    }

    /** Sets a column to show texts[i] for the value min + i, with value picked. */
    protected void fill(NumberPicker p, int min, String[] texts, int value) {
        p.setDisplayedValues(null);
        p.setMinValue(min);
        p.setMaxValue(min + texts.length - 1);
        p.setDisplayedValues(texts);
        p.setValue(value);
        p.setWrapSelectorWheel(o.cyclic);
    }

    /** Called by the submit button with the button itself. */
    protected abstract void onSubmit(View submit);

    public void show() {
        dialog.show();
    }
}
