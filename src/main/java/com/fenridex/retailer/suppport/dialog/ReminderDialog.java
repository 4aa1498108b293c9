/*
 * Displays the text set through setInfo in a read-only dialog sized to 85% of the display width
 * and 60% of its height, closed by its close icon. onCreate reads info once, so setInfo has to be
 * called before the dialog is first shown.
 */
package com.fenridex.retailer.suppport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenridex.retailer.R;

public class ReminderDialog extends Dialog implements View.OnClickListener {
    TextView etCode;
    Context context;
    TextView tvTitle;
    /**
     * Defaults to an empty string, so the text view gets empty text rather than null unless
     * setInfo(null) is called.
     */
    String info = "";

    public TextView getTvTitle() {
        return tvTitle;
    }

    /**
     * onCreate replaces this reference with the layout's title view, so a view set here before the
     * first show is discarded.
     */
    public void setTvTitle(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public ReminderDialog(Context context) {
        super(context, R.style.input_dialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reminder);

        Window dialogWindow = this.getWindow();
        Display display = dialogWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = (int) (display.getHeight() * 0.6);
        lp.width = (int) (display.getWidth() * 0.85);
        dialogWindow.setAttributes(lp);

        etCode = (TextView) findViewById(R.id.etCode);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        etCode.setText(info);
        ImageView iv_closed = (ImageView) findViewById(R.id.iv_closed);
        iv_closed.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is registered with this listener, so it is the only view this method
        // handles.
        if (view.getId() == R.id.iv_closed) {
            dismiss();
        }

    }

}
