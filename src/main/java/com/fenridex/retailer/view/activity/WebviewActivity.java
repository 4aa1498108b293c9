/*
 * Loads the "url" extra into a WebView with JavaScript and DOM storage enabled, under the title
 * from getTitleText, which subclasses can override. The back key first walks back through the
 * pages loaded in the WebView and only then leaves the screen. onCreate only sets the layout, and
 * the views are set up in the initView override.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;

/**
 * Shows the web page of the extra "url" under the title of the extra "title".
 */
public class WebviewActivity extends AppBaseActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_webview);
    }

    /**
     * Subclasses override this to give a fixed title instead of the extra.
     */
    protected String getTitleText() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected void initView() {
        setHeader(getTitleText(), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the WebView is already on its first page.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
