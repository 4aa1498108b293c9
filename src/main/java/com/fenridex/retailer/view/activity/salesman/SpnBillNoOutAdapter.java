package com.fenridex.retailer.view.activity.salesman;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.bean.SignBean;

import java.util.List;

/**
 * List adapter for the bill popup of the audit screens: one row per bill, showing its number.
 * Rows are in the order of the list the screen reads back by position.
 */
public class SpnBillNoOutAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SignBean> list;

    public SpnBillNoOutAdapter(Context context, List<SignBean> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_bill_no_out, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_bill_no)).setText(list.get(position).getBillNo());
        return view;
    }
}
