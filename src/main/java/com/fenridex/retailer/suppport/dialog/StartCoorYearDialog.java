/*
 * A modal dialog that lets the user pick a year and month for one customer, with the customer's
 * name as its title, and hands the chosen value back through a listener. onCreate fills the title
 * and the date field from the bean given to the constructor. Tapping the date field opens a wheel
 * picker that starts from the field's current text and writes its choice back into the same field.
 * Confirm reads that field, refuses an empty value with a toast, and otherwise passes it to the
 * listener before closing; cancel just closes.
 */
package com.fenridex.retailer.suppport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.bean.QueryEndUserData;
import com.lorritra.library.utility.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;

public class StartCoorYearDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be set before confirm is pressed, because the confirm branch calls it directly.
     */
    private OnDialogClickListener onDialogClickListener;
    Context context;
    EditText etCode;
    TextView tvTitle;
    TextView tv_start_coop_time;
    QueryEndUserData.ReturnDataBean returnDataBean;

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public StartCoorYearDialog(Context context, QueryEndUserData.ReturnDataBean returnDataBean) {
        super(context, R.style.input_dialog);
        this.context = context;
        this.returnDataBean = returnDataBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_start_coor_year);
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(returnDataBean.getCustomerName());
        Button tv_sure = findViewById(R.id.tv_sure);
        Button tv_cancle = findViewById(R.id.tv_cancle);
        tv_start_coop_time = findViewById(R.id.tv_start_coop_time);
        tv_start_coop_time.setOnClickListener(this);
        // The date field starts with the bean's stored start year, so the picker first opens on
        // that value.
        tv_start_coop_time.setText(returnDataBean.getStartCoopYear());
        tv_sure.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sure:
                String start_coop_time = tv_start_coop_time.getText().toString().trim();
                if (TextUtils.isEmpty(start_coop_time)) {
                    Toast.makeText(context, "请选择合作起始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The listener runs before dismiss, while the dialog is still showing.
                onDialogClickListener.onDialogClick(view, start_coop_time);
                dismiss();
                break;
            case R.id.tv_cancle:
                dismiss();
                break;
            case R.id.tv_start_coop_time:
                showDate();
                break;
        }
    }

    private void showDate() {
        // Only the year and month wheels are shown, through the first two flags of setType. Dates
        // after today cannot be picked. The callback writes the choice as "yyyy-MM", so March 2021
        // becomes "2021-03", the same pattern that is parsed back below.
        TimePickerView pvTime = new TimePickerBuilder(context, (date, v) -> {
            tv_start_coop_time.setText(DateTimeHelper.formatDate("yyyy-MM", date));
        }).setType(new boolean[]{true, true, false, false, false, false}).setCancelText("取消").setSubmitText("确定").setContentTextSize(18).setTitleSize(18).setTitleText("合作起始时间").setOutSideCancelable(false).isCyclic(false).setRangDate(null, Calendar.getInstance()).setLabel("年", "月", "日", "时", "分", "秒").isCenterLabel(false).isDialog(true).build();
        String start_coop_time = tv_start_coop_time.getText().toString().trim();
        if (!TextUtils.isEmpty(start_coop_time)) {
            // A value already in the field is parsed with the same pattern, so the wheels open on
            // the current choice instead of on today.
            Date d = DateTimeHelper.getDate(start_coop_time, "yyyy-MM");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            pvTime.setDate(calendar);
        }
        pvTime.show();
    }


    public interface OnDialogClickListener {
        void onDialogClick(View view, String start_coop_year);
    }
}
