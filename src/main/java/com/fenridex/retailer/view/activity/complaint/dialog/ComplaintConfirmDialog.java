/*
 * Asks the user to confirm the smallest-package complaint quantity before continuing. It shows the
 * first bean of the given list with its quantity highlighted in red. On confirm it hands the whole
 * list to the listener and closes; the reset button and the close icon only close. The views exist
 * only after onCreate runs, which happens when the dialog is first shown.
 */
package com.fenridex.retailer.view.activity.complaint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.complaint.bean.SelectProductBean;

import java.util.List;

public class ComplaintConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Only element 0 is displayed, so the list needs at least one bean before the dialog is shown.
     */
    List<SelectProductBean> productBeanList;
    Context context;
    TextView tvTitle;
    private OnDialogClickListener onDialogClickListener;

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public ComplaintConfirmDialog(Context context, List<SelectProductBean> productBeanList) {
        super(context);
        this.context = context;
        this.productBeanList = productBeanList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_complaint);
        Window window = getWindow();
        // 设置宽度
        Display display = window.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = window.getAttributes();
        double a = display.getHeight();
        // Sized from the display: on a 1080x1920 screen the window is 918 wide and 1248 high, with
        // fractions truncated by the int cast.
        params.height = (int) (a * 0.65);
        double b = display.getWidth();
        params.width = (int) (b * 0.85);
        window.setAttributes(params);

        tvTitle = findViewById(R.id.tvTitle);
        ImageView ivClose = findViewById(R.id.iv_closed);
        Button btnSure = findViewById(R.id.btn_sure);
        Button reset = findViewById(R.id.btn_reset);
        ivClose.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        reset.setOnClickListener(this);

        TextView tvName = findViewById(R.id.tv_product_name);
        TextView tvSpec = findViewById(R.id.tv_product_spec);
        TextView tvCode = findViewById(R.id.tv_idcode);
        TextView tvCount = findViewById(R.id.tv_product_count);

        tvName.setText(productBeanList.get(0).getProductName());
        tvSpec.setText(productBeanList.get(0).getSpecMode());
        tvCode.setText(productBeanList.get(0).getCartonCode());
        String format = String.format("最小包装投诉数量确认为%s吗？", productBeanList.get(0).getPackQuantity());
        SpannableString spannableString = new SpannableString(format);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        // The fixed prefix before %s is 11 characters and the suffix is 2, so the span covers
        // exactly the inserted quantity; with quantity 12 the text is 15 characters long and
        // indices 11 to 13 turn red.
        spannableString.setSpan(foregroundColorSpan, 11, spannableString.length() -2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCount.setText(spannableString);



    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reset:
                dismiss();
                break;
            case R.id.iv_closed:
                dismiss();

                break;
            case R.id.btn_sure:
                // The listener is called before dismiss, with the same list object that was passed
                // to the constructor.
                onDialogClickListener.onDialogConfirmClick(view,productBeanList);
                dismiss();
                break;
            default:
                break;
        }

    }

    public interface OnDialogClickListener{
        void onDialogConfirmClick(View view,List<SelectProductBean> productBeanList);

    }






}
