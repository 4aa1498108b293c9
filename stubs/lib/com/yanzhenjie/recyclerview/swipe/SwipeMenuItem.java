// Stand-in for SwipeRecyclerView 1.x (com.yanzhenjie.recyclerview.swipe; not served by any registry in an androidx form), written from the app's calls.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** One menu button: its text, colours, text size (sp) and size (px, or MATCH_PARENT = row). */
public class SwipeMenuItem {
    private final Context context;
    private String text;
    private int background = Color.GRAY, textColor = Color.WHITE, textSize = 14;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.MATCH_PARENT;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setBackgroundColor(int color) {
        background = color;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        textColor = color;
        return this;
    }

    public SwipeMenuItem setTextSize(int sp) {
        textSize = sp;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    /** The button, measured and laid out at (x, y) for a row rowHeight tall. */
    View layout(int x, int y, int rowHeight) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setTextColor(textColor);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        v.setBackgroundColor(background);
        v.setGravity(Gravity.CENTER);
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        v.setPadding(pad, 0, pad, 0);
        int h = height > 0 ? Math.min(height, rowHeight) : rowHeight;
        int ws = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(ws, View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        int top = y + (rowHeight - h) / 2;
        v.layout(x, top, x + v.getMeasuredWidth(), top + h);
        return v;
    }
}
