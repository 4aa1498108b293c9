/*
 * Shows the service terms. initView reads the bundled asset service_protocl.html as UTF-8 on an
 * AWorker background thread, converts it with Html.fromHtml, and sets the result on the text view
 * in onPostExecute. setListener stores the value "isFirstLogin" under the key "isFirstLogin" in
 * MyApp.shared.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.AWorker;
import com.lorritra.library.utility.FileHelper;

import java.io.IOException;

public class ServiceProtoclActivity extends AppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_service_protocl);
	}
	
	@Override
	protected void initView() {
		setHeader(getStringById(R.string.banner_service_protocl), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
		final TextView tvServiceProtocl = textViewInit(R.id.tvServiceProtocl); // 服务条款
		
		// The file is read and parsed off the UI thread, and the worker's protocolText field
		// carries the result to onPostExecute.
		AWorker aWorker = new AWorker(ServiceProtoclActivity.this) {
			private Spanned protocolText;

			@Override
			protected Object doInBackground(Object... params) {
				try {
					protocolText = Html.fromHtml(FileHelper.readAllText(ServiceProtoclActivity.this.getAssets().open("service_protocl.html")
							, "utf8"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				tvServiceProtocl.setText(protocolText);
				super.onPostExecute(result);
			}
			
		};
		aWorker.setNeedNetwork(false);
		aWorker.setProgressDialogTips("\u6b63\u5728\u52a0\u8f7d\u534f\u8bae\u5185\u5bb9...");
		aWorker.setShowProgressDialogTips(true);
		aWorker.execute();
		
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void setListener() {
		// The value is written again each time setListener is called.
		MyApp.shared.saveValueByKey("isFirstLogin", "isFirstLogin");
	}

}
