/*
 * Shows the text of a failed-upload file whose path arrives under PARAM_FILE_PATH. onCreate reads
 * the path before setting the layout. initView then shows a progress dialog and runs a
 * DownloadLogFileRunnable on a new thread, which reports to mHandler. mHandler puts the file text
 * into tvLogFileContent on code 4 or toasts the message on code 5, and the close button finishes
 * the activity.
 */
package com.fenridex.retailer.view.activity.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.runnable.DownloadLogFileRunnable;
import com.lorritra.library.application.MyDialog;

/**
 * 日志反馈
 * <p>
 * 查看失败文件内容
 */
public class LogFeedbackDetailsActivity extends AppBaseActivity {

    /**
     * Intent extra key; LogFeedbackActivity puts a bill's fail file path under it.
     */
    public static final String PARAM_FILE_PATH = "PARAM_FILE_PATH";
    protected String param_file_path;

    // 记录文件
    private TextView tvLogFileContent = null;

    // 关闭按钮
    private Button btnClose = null;

    // 进度提示处理器
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog shown in initView is dismissed on any message, including codes other than
            // 4 and 5.
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                case 4: { // 日志下载成功
                    tvLogFileContent.setText((String) msg.obj);
                    break;
                }
                case 5: { // 失败
                    MyDialog.showToast(LogFeedbackDetailsActivity.this, (String) msg.obj);
                    break;
                }
            }
        }
    };

    private DownloadLogFileRunnable mDownloadLogFileRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The path is read before the layout is set, so it is already filled when initView hands
        // it to the runnable.
        initParam();

        setLayout(R.layout.activity_log_feedback_details);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose: {
                finish();
                break;
            }
        }
    }

    protected void initParam() {
        Intent intent = getIntent();
        // Without an intent the path stays null and is passed to the runnable as null.
        if (intent == null)
            return;
        //取得路径
        param_file_path = intent.getStringExtra(PARAM_FILE_PATH);

    }

    @Override
    protected void initView() {
        setHeader(getStringById(R.string.banner_log_details), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        tvLogFileContent = textViewInit(R.id.tvLogFileContent);
        btnClose = buttonInit(R.id.btnClose);
        btnClose.setOnClickListener(this);

        MyDialog.showProgressDialog(this, R.string.progress_title, R.string.progress_downloadlogdetails_msg);
        mDownloadLogFileRunnable = new DownloadLogFileRunnable(this, mHandler);
        mDownloadLogFileRunnable.setFilePath(param_file_path);
        new Thread(mDownloadLogFileRunnable).start();
    }

    @Override
    protected void setListener() {
    }
}
