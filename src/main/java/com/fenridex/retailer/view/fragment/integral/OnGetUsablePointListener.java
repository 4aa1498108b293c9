/*
 * Callback the history fragment fires when confirm is pressed.
 */
package com.fenridex.retailer.view.fragment.integral;

public interface OnGetUsablePointListener {
    public void OnGetUsablePoint();
}
