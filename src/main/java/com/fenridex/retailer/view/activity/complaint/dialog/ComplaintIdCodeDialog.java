/*
 * Takes a carton or small-package code typed by the user and checks that it is present and no
 * longer than 32 characters. An accepted code is handed to the listener, then the dialog closes.
 * The close icon dismisses without a callback, and sizing matches the quantity dialog.
 */
package com.fenridex.retailer.view.activity.complaint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenridex.retailer.R;
import com.lorritra.library.application.MyDialog;

public class ComplaintIdCodeDialog extends Dialog implements View.OnClickListener {


    boolean isReceive = false;
    Context context;
    TextView tvTitle;
    EditText etCode;
    String scanCount;
    private OnDialogClickListener onDialogClickListener;

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }


    public String getScanCount() {
        return scanCount;
    }

    public void setScanCount(String scanCount) {
        this.scanCount = scanCount;
    }

    public boolean isReceive() {
        return isReceive;
    }

    public void setReceive(boolean receive) {
        isReceive = receive;
    }

    public ComplaintIdCodeDialog(Context context) {
        super(context);
        this.context = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_idcode_complaint);
        Window window = getWindow();
        // 设置宽度
        Display display = window.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = window.getAttributes();
        double a = display.getHeight();
        // The window is half the display height and 85% of its width, truncated to int.
        params.height = (int) (a * 0.5);
        double b = display.getWidth();
        params.width = (int) (b * 0.85);
        window.setAttributes(params);

        etCode = findViewById(R.id.etCode);

        etCode.setHint("请输入箱码/小包装码");

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("箱码/小包装码");
        ImageView ivClose = findViewById(R.id.iv_closed);
        TextView sure = findViewById(R.id.tv_sure);
        ivClose.setOnClickListener(this);
        sure.setOnClickListener(this);



    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_closed:
                dismiss();
                break;
            case R.id.tv_sure:
                // Leading and trailing spaces are dropped before both checks, so a padded code is
                // judged by its trimmed length.
                String val = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(val)) {
                    // An empty entry repeats the hint as a toast and leaves the dialog open.
                    Toast.makeText(context, etCode.getHint(), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Exactly 32 characters is accepted; 33 or more shows the rule toast and keeps the
                // dialog open for editing.
                if (val.length() > 32){
                    MyDialog.showToast(context, "条码不匹配规则");
                    break;
                }
                // The code passes to the listener unchanged as a string before the dialog is
                // dismissed.
                onDialogClickListener.onDialogClick(view,val);
                dismiss();
                break;
            default:
                break;
        }

    }

    public interface OnDialogClickListener{
        void onDialogClick(View view,String idcode);

    }






}
