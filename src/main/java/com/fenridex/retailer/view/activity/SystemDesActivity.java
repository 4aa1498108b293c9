/*
 * Shows the about screen: the bundled asset system_des.html, rendered with Html.fromHtml into the
 * name view, and the installed version name taken from CommonHelper.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.FileHelper;

import java.io.IOException;

public class SystemDesActivity extends AppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_system_des);
	}
	
	@Override
	protected void initView() {
		setHeader(getStringById(R.string.banner_system_des), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
		TextView tvAppName = textViewInit(R.id.tvAppName); // app名称
		
		// The asset is read on the UI thread; if it cannot be opened, the trace is printed and the
		// view keeps its layout text, while the version is still set below.
		try {
			tvAppName.setText(Html.fromHtml(FileHelper.readAllText(getAssets().open("system_des.html"), "utf8")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		TextView tvVersion = textViewInit(R.id.tvVersion); // app版本
		tvVersion.setText(CommonHelper.getAppVersionName(this));
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void setListener() {

	}
}
