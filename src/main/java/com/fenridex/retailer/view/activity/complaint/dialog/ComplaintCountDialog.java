/*
 * Collects a smallest-package complaint quantity from a text field. It rejects an empty entry and
 * any value above the product's maximum, then passes the accepted text to the listener before
 * closing. The maximum is fixed when the dialog is built, and the close icon dismisses without a
 * callback.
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

public class ComplaintCountDialog extends Dialog implements View.OnClickListener {

    boolean isReceive = false;
    Context context;
    TextView tvTitle;
    EditText etCode;
    String scanCount;
    /**
     * Upper bound for the entered quantity; a value of 0 turns the check off.
     */
    double max;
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

    public ComplaintCountDialog(Context context,double max) {
        super(context);
        this.context = context;
        this.max = max;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_complaint);
        Window window = getWindow();
        // 设置宽度
        Display display = window.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = window.getAttributes();
        double a = display.getHeight();
        // Half the display height and 85% of its width, so 960 by 918 on a 1080x1920 screen.
        params.height = (int) (a * 0.5);
        double b = display.getWidth();
        params.width = (int) (b * 0.85);
        window.setAttributes(params);

        etCode = findViewById(R.id.etCode);
        etCode.setHint("请输入最小包装数量");

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("投诉最小包装数量");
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
                String count = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(count)) {
                    // The toast reuses the field's hint as its message, and the dialog stays open
                    // for another try.
                    Toast.makeText(context, etCode.getHint(), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The trimmed text is parsed as a double for the comparison, so with max 5 an
                // entry of 6 or 5.5 shows the limit toast and keeps the dialog open, while 5
                // passes.
                if (max != 0 && max < Double.valueOf(count)) {
                    MyDialog.showToast(context, "该产品最多投诉最小包装数" +max);
                    break;
                }
                // The listener gets the text as typed, not the parsed number.
                onDialogClickListener.onDialogClick(view,count);
                dismiss();
                break;
            default:
                break;
        }

    }

    public interface OnDialogClickListener{
        void onDialogClick(View view,String count);

    }






}
