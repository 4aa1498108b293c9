/*
 * Shows the privacy statement by reusing the service-protocol layout with its own header and
 * title. The HTML asset privacy.html is read as UTF-8 and converted with Html.fromHtml on a
 * background worker. The result is set on the text view in onPostExecute on the UI thread.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.AWorker;
import com.lorritra.library.utility.FileHelper;

import java.io.IOException;

/**
 * 隐私保护声明
 */
public class PrivacyActivity extends AppBaseActivity {

	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout(R.layout.activity_service_protocl);
	}

	@Override
	protected void initView() {
		setHeader("隐私保护声明", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
		
		tvTitle = textViewInit(R.id.tvApplyTitle);
		tvTitle.setText(R.string.textview_title_app_privacy);

		final TextView tvServiceProtocl = textViewInit(R.id.tvServiceProtocl);

        AWorker worker = new AWorker(this) {
        	private Spanned sp;
			@Override
			protected Object doInBackground(Object... params) {
				try {
					// If the asset cannot be read, sp stays null and the text view is given null
					// text.
					sp = Html.fromHtml(FileHelper.readAllText(getAssets().open("privacy.html"), "utf8"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				tvServiceProtocl.setText(sp);
				super.onPostExecute(result);
			}};
        // Only a bundled asset is read, so no network check is needed.
        worker.setNeedNetwork(false);
        worker.setProgressDialogTips("正在加载隐私保护声明...");
        worker.setShowProgressDialogTips(true);
        worker.execute();
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {

	}

}
