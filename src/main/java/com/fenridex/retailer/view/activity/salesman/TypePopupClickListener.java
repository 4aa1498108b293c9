/*
 * Forwards a click on one option of a type popup to
 * SalesCustomerAdminActivity.onTypePopupOptionClick. It passes the three image views and three
 * text views captured at construction, plus the clicked view, so one activity method handles every
 * option that shares these views.
 */
package com.fenridex.retailer.view.activity.salesman;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class TypePopupClickListener implements View.OnClickListener {
    private final SalesCustomerAdminActivity activity;

    private final ImageView imageView1;
    private final ImageView imageView2;
    private final ImageView imageView3;
    private final TextView textView1;
    private final TextView textView2;
    private final TextView textView3;

    /**
     * All seven references are stored as given and reused unchanged on every click.
     */
    public TypePopupClickListener(SalesCustomerAdminActivity activity, ImageView imageView1, ImageView imageView2, ImageView imageView3, TextView textView1, TextView textView2, TextView textView3) {
        this.activity = activity;

        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
    }

    @Override
    public final void onClick(View view) {
        activity.onTypePopupOptionClick(this.imageView1, this.imageView2, this.imageView3, this.textView1, this.textView2, this.textView3, view);
    }
}
