/*
 * Lists existing customer records that match an organ name, lets the user highlight exactly one,
 * and reports the choice through OnButtonClickListener. It can report either continuing without a
 * match or relating to the picked record. The selection is kept in two places: the beans' select
 * flags, which drive each row's background, and returnDataBean1, which the relate button sends.
 * The cancel and close controls dismiss the dialog. The continue and relate buttons only call the
 * listener and leave dismissing to it. Touching outside the dialog does not cancel it.
 */
package com.fenridex.retailer.suppport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.bean.ExsitCustomerData;
import com.lorritra.library.application.MyDialog;

import java.util.List;

public class ExsitCustomerDialog extends Dialog {
    RecyclerView recyclerView;
    List<ExsitCustomerData.ReturnDataBean> list;
    /**
     * The record the user has picked. It stays null until a row is tapped, unless the list has
     * exactly one entry.
     */
    ExsitCustomerData.ReturnDataBean returnDataBean1;
    String organName;
    private  Context context;

    public ExsitCustomerDialog(String organName, List<ExsitCustomerData.ReturnDataBean> list, Context context) {
        super(context, R.style.input_dialog);
        // A single match is preselected so relate works without a tap. This sets the flag on the
        // caller's own bean object. A null list throws here.
        if (list.size() == 1) {
            list.get(0).setSelect(true);
            returnDataBean1 = list.get(0);
        }
        this.list = list;
        this.organName = organName;
        this.context = context;
    }

    public OnButtonClickListener getOnButtonClickListener() {
        return onButtonClickListener;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }
    private OnButtonClickListener onButtonClickListener;
    public interface OnButtonClickListener {
        void onContinueClick();

        void onRelateClick(ExsitCustomerData.ReturnDataBean returnDataBean1);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exsit_customer);
        setCanceledOnTouchOutside(false);
        TextView textView = (TextView) findViewById(R.id.tv_name);
        // The title reads that the organ name already exists in the system and asks the user to
        // choose. The organ name's length sets how far the red highlight runs. For example, a
        // 3-character name is colored from index 5 to 8.
        textView.setText(getColorName(String.format("系统内已有%s，请选择：", organName),organName.length()));
        findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.iv_closed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, the continue and relate buttons do nothing.
                if (onButtonClickListener != null){
                    onButtonClickListener.onContinueClick();
                }
            }
        });
        findViewById(R.id.tv_exsit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClickListener != null){
                    // Relate needs a selection. With none, a toast asks the user to choose a
                    // customer and nothing is reported.
                    if (returnDataBean1 == null){

                        MyDialog.showToast(context,"请选择客户");
                        return;
                    }
                    onButtonClickListener.onRelateClick(returnDataBean1);
                }
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        Adapter adapter = new Adapter(list);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Every flag is cleared before the tapped one is set, which keeps the selection to
                // a single row. notifyDataSetChanged redraws all rows so the old highlight
                // disappears.
                for (ExsitCustomerData.ReturnDataBean returnDataBean : list) {
                    returnDataBean.setSelect(false);
                }
                returnDataBean1 = (ExsitCustomerData.ReturnDataBean) adapter.getItem(position);
                returnDataBean1.setSelect(true);
                adapter.notifyDataSetChanged();
            }
        });

        recyclerView.setAdapter(adapter);
    }
    // Highlights the organ name, which follows the 5-character prefix
    private SpannableString getColorName(String name, int len) {
        SpannableString spannableString = new SpannableString(name);
        // The end index is exclusive, so the span covers exactly len characters. An end past the
        // string's length would make setSpan throw.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 5, len+5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    /**
     * Binds each record to a row showing the organ id and name, the contact name and mobile, and
     * the joined address, with the background reflecting the select flag.
     */
    public class Adapter extends BaseQuickAdapter<ExsitCustomerData.ReturnDataBean, BaseViewHolder> {
        public Adapter(List<ExsitCustomerData.ReturnDataBean> delBeans) {
            super(R.layout.item_exsit_customer, delBeans);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, ExsitCustomerData.ReturnDataBean returnDataBean) {
            TextView tv_company = (TextView) holder.getView(R.id.tv_company);
            TextView tv_link_man = (TextView) holder.getView(R.id.tv_link_man);
            TextView tv_address = (TextView) holder.getView(R.id.tv_address);

            // Null fields appear as the text "null" because Java string concatenation converts
            // them that way.
            tv_company.setText(returnDataBean.getOrganId()+" "+returnDataBean.getOrganName());
            tv_link_man.setText(returnDataBean.getName()+" "+ returnDataBean.getMobile());
            tv_address.setText(returnDataBean.getProvinceName() + returnDataBean.getCityName() + returnDataBean.getAreasName());

            LinearLayout layout_item = (LinearLayout) holder.getView(R.id.layout_item);

            // Both branches set a background so a recycled row view never keeps the previous row's
            // highlight.
            if (returnDataBean.isSelect()) {

                layout_item.setBackgroundResource(R.color.c_gray_bg);
            }else {
                layout_item.setBackgroundResource(R.color.c_white);
            }


        }
    }

}
