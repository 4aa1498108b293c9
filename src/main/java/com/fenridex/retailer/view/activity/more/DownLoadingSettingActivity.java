/*
 * Shows a server page for the target-setting template in a WebView and adds a simple back
 * navigation around it. initView loads the start page through reloadWeb and installs a chrome
 * client that copies page titles into the header. reloadWeb posts to a page under the server's
 * phone path, sets up the WebView and installs a client that records each started URL in strUrl,
 * shows an error layout when loading fails and hands downloads to an outside viewer. The back key
 * and the back button use strUrl either to close the activity, when the start page is showing, or
 * to reload the start page.
 */
package com.fenridex.retailer.view.activity.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;

public class DownLoadingSettingActivity extends AppBaseActivity {
	private Button btnBack;
	private TextView tvTitle;
	private WebView wv_new_message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_downloading_setting);
	}
	@Override
	protected void initView() {
		wv_new_message=(WebView) findViewById(R.id.wv_new_message);
		tvTitle = textViewInit(R.id.tvTitle);
		tvTitle.setText("目标设置模板");
		btnBack = buttonInit(R.id.btnBack);
		reloadWeb("downloadBonusFile.jsp");
		WebChromeClient wcc = new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A title containing the not-found text is replaced by the fixed header title, so
				// an error page's title is never shown.
				if(title.contains("找不到")){
					tvTitle.setText("目标设置模板");
				}else{
					tvTitle.setText(title);
				}
			}
		};
		wv_new_message.setWebChromeClient(wcc);
	}
	/**
	 * 为webView添加返回键监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This is handled only when the WebView has history. From the start page back closes the
		// activity; from any other page it reloads the start page instead of stepping back one
		// page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_new_message.canGoBack()) { 
			if(strUrl.equals("https://retail-portal.example/RTCI/phone/downloadBonusFile.jsp")){
				DownLoadingSettingActivity.this.finish();
			}else{
				reloadWeb("downloadBonusFile.jsp");
			}
			return true;
		}
		// Other keys, and back with no history, fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void setListener() {
		btnBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:	
			// A null strUrl means no page has started loading yet, so the activity simply closes.
			if(strUrl == null || strUrl.equals("https://retail-portal.example/RTCI/phone/downloadBonusFile.jsp")){
				DownLoadingSettingActivity.this.finish();
			}else{
				reloadWeb("downloadBonusFile.jsp");
			}
			break;
		}
	}
	/**
	 * The URL of the last page that started loading, set in onPageStarted and compared with the
	 * start page on back.
	 */
	private String strUrl;
	@SuppressLint("SetJavaScriptEnabled") private void reloadWeb(String page){
		wv_new_message.requestFocus();
		wv_new_message.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
		// The page name is appended to the fixed base path, so reloadWeb only reaches pages under
		// that path.
		String url = String.format("%s%s", "https://retail-portal.example/RTCI/phone/" , page);// 页面URL
		
		String postData=String.format("Username=%s&Password=%s","","");// 页面POST数据
		// postUrl sends the form body as a POST instead of a GET.
		wv_new_message.postUrl(url, postData.getBytes());
		WebSettings settings=wv_new_message.getSettings();
		settings.setSupportZoom(true);  
		settings.setBuiltInZoomControls(true);  
		settings.setUseWideViewPort(true); 
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //运用webkit排版引擎来展现页面的布局方式
		settings.setLoadWithOverviewMode(true);//设置此属性，可任意比例缩放
		settings.setSaveFormData(true);
		// A new client is installed on each call. Links load inside this WebView, and every load
		// passes through onPageStarted, which keeps strUrl current.
		wv_new_message.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap facIcon){
				super.onPageStarted(view, url, facIcon);
				strUrl = url;
			}
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Swaps the whole content of the WebView's parent for the network-error layout.
				// The WebView itself is removed, so no further page is shown until the activity is
				// opened again.
				RelativeLayout rlMain = (RelativeLayout) wv_new_message.getParent();
				LayoutInflater inflater = getLayoutInflater();
				View childView = inflater.inflate(R.layout.network_error, null);
				while(rlMain.getChildCount()>=1){
					rlMain.removeViewAt(0);
				}
				rlMain.addView(childView, 0,
						new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.FILL_PARENT));
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		wv_new_message.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                System.out.println("=========>开始下载 url =" + url);
                // The download URL goes out in an ACTION_VIEW intent, so another app handles the
                // download.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
	}
}
