/*
 * Asks the user for a confirmed whole-number quantity and checks it against a planned count passed
 * to the constructor and an optional scanned count set with setScanCount. setReceive switches the
 * planned-count rule from an upper limit to a lower limit. Only input that passes every check
 * reaches the listener, and then the dialog closes. Any rejection shows a toast and leaves the
 * dialog open.
 */
package com.fenridex.retailer.suppport.dialog;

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

public class ConfirmCountDialog extends Dialog implements View.OnClickListener {
    EditText etCode;
    Context context;
    TextView tvTitle;
    String scanCount;
    /**
     * The planned count. A value of 0 turns off both checks against it, whatever the mode.
     */
    double confirmCount;
    boolean isReceive = false;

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

    public ConfirmCountDialog(Context context, OnDialogClickListener onDialogClickListener,double count) {
        super(context, R.style.input_dialog);
        this.onDialogClickListener = onDialogClickListener;
        this.context = context;
        confirmCount = count;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);

        Window dialogWindow = this.getWindow();
        Display display = dialogWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = (int) (display.getHeight() * 0.6);
        lp.width = (int) (display.getWidth() * 0.85);
        dialogWindow.setAttributes(lp);

        etCode = (EditText) findViewById(R.id.etCode);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ImageView iv_closed = (ImageView) findViewById(R.id.iv_closed);
        TextView tv_sure = (TextView) findViewById(R.id.tv_sure);
        iv_closed.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_closed:
                dismiss();
                break;
            case R.id.tv_sure:
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(context, etCode.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // This only tests that the text parses as an int. Input such as "12.5" or a
                    // number outside the int range is rejected with the hint toast.
                    Integer.valueOf(code);
                } catch (NumberFormatException e) {
                    Toast.makeText(context, etCode.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Outside receive mode, the entry may not exceed the planned count (the toast says
                // the confirmed quantity cannot be greater than the planned quantity). For
                // example, with a plan of 10, an entry of 12 is refused and 10 is accepted.
                if (!isReceive&&confirmCount != 0&&confirmCount < Integer.valueOf(code)){
                    Toast.makeText(context, "确认数量不能大于计划数量", Toast.LENGTH_SHORT).show();
                    return;
                }
                // In both modes the entry may not be below the scanned count. For example, with a
                // scanned count of "5", an entry of 3 is refused. A scanned count that is
                // non-empty but not an integer makes Integer.valueOf throw NumberFormatException
                // here, and nothing catches it.
                if (!TextUtils.isEmpty(scanCount)&&Integer.valueOf(scanCount) > Integer.valueOf(code)){
                    Toast.makeText(context, "确认数量不能小于已扫码数量", Toast.LENGTH_SHORT).show();
                    return;
                }
                // In receive mode the planned count becomes a minimum: with a plan of 10, an entry
                // of 8 is refused and 10 or more is accepted. This check reuses the scanned-count
                // message.
                if (isReceive&&confirmCount != 0&&confirmCount > Integer.valueOf(code)){
                    Toast.makeText(context, "确认数量不能小于已扫码数量", Toast.LENGTH_SHORT).show();
                    return;
                }

                onDialogClickListener.onDialogClick(view, code);
                dismiss();
                break;
            default:
                break;
        }

    }

    private OnDialogClickListener onDialogClickListener;

    public interface OnDialogClickListener {
        void onDialogClick(View view, String code);
    }
}
