package com.fenridex.retailer.view.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;

/**
 * 消息详情
 */
public class MessageDetailActivity extends AppBaseActivity {

	/**
	 * Intent extra key for a title; onCreate reads nothing from it, and initView takes the header
	 * title from the "title" extra instead.
	 */
	public static final String PARAM_TITLE = "PARAM_TITLE";
	protected String param_title;

	private TextView tvMessageContent = null;
	private Button btnClose = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams();
		setLayout(R.layout.activity_message_details);
	}

	protected void initParams() {
		Intent intent = getIntent();
		if (intent != null) {
		}
	}

	@Override
	protected void initView() {
		String title = getStringById(R.string.banner_message_details);
		tvMessageContent = textViewInit(R.id.tvLogFileContent);
		// The body text and the header title come from the "content" and "title" extras of the
		// launching intent; without a "title" extra the header shows the default details title.
		Bundle extras = getIntent().getExtras();
		tvMessageContent.setText(extras.getString("content"));
		setHeader(extras.getString("title", title), true,
				0, R.drawable.ic_left_arrow,
				false, 0, 0, null);
		btnClose = buttonInit(R.id.btnClose);
		btnClose.setOnClickListener(this);
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
		// The close button only ends this screen; no result is set.
		if (v.getId() == R.id.btnClose) {
			finish();
		}
	}
}
