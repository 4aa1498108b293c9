/*
 * Shows a code-entry dialog sized to the screen and passes the trimmed, non-empty text to the
 * listener given to the constructor, then closes. If setInfo is called with non-empty text before
 * the dialog is first shown, onCreate fills the field with that text and locks it, so the user can
 * only confirm or cancel.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenridex.retailer.R;

public class AppealDialog extends Dialog implements View.OnClickListener {
    EditText etCode;
    Context context;
    String info;
    TextView tvTitle;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public EditText getEtCode() {
        return etCode;
    }

    public void setEtCode(EditText etCode) {
        this.etCode = etCode;
    }

    public AppealDialog(Context context, OnDialogClickListener onDialogClickListener) {
        super(context, R.style.input_dialog);
        this.onDialogClickListener = onDialogClickListener;
        this.context = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_appeal);

        Window dialogWindow = this.getWindow();
        Display display = dialogWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is sized from the display. For example, a 1080x1920 display gives a
        // 918-pixel-wide, 1152-pixel-tall dialog (0.85 and 0.6 of its size).
        lp.height = (int) (display.getHeight() * 0.6);
        lp.width = (int) (display.getWidth() * 0.85);
        dialogWindow.setAttributes(lp);

        etCode = (EditText) findViewById(R.id.etCode);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // info is only read here in onCreate, so calling setInfo after the first show does not
        // change the field.
        if (!TextUtils.isEmpty(info)){
            etCode.setText(info);
            etCode.setEnabled(false);
            etCode.setTextColor(context.getResources().getColor(R.color.color_common_text));
            etCode.setBackgroundColor(context.getResources().getColor(R.color.c_white));
        }
        ImageView iv_closed = (ImageView) findViewById(R.id.iv_closed);
        Button tv_sure = (Button) findViewById(R.id.tv_sure);
        Button tv_cancle = (Button) findViewById(R.id.tv_cancle);
        iv_closed.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_closed:
                dismiss();
                break;
            case R.id.tv_sure:
                // Blank or whitespace-only input shows the field's hint as a toast and returns
                // early. The dialog stays open and the listener is not called.
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(context, etCode.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The listener is only set in the constructor. If it was null, a valid confirm
                // throws here before dismiss runs.
                onDialogClickListener.onDialogClick(view, code);
                dismiss();
                break;
            case R.id.tv_cancle:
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
