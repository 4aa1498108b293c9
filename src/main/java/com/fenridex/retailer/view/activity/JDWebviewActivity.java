package com.fenridex.retailer.view.activity;

/**
 * The JD mall page the auto-login url opens (extra url).
 */
public class JDWebviewActivity extends WebviewActivity {

    @Override
    protected String getTitleText() {
        return "京东商城";
    }
}
