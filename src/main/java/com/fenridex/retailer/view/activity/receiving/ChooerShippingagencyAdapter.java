/*
 * Adapts a list of ChooerShippingagencyEntity to a ListView, one product name per row in list
 * order. getItem returns the whole entity, so a click handler can read its id as well as its name.
 */
package com.fenridex.retailer.view.activity.receiving;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.ChooerShippingagencyEntity;

import java.util.List;

/**
 * Rows of the product-name picker: one product name each. It holds the caller's list.
 */
class ChooerShippingagencyAdapter extends BaseAdapter {
    private List<ChooerShippingagencyEntity> list;
    private LayoutInflater inflater;

    public ChooerShippingagencyAdapter(Context context, List<ChooerShippingagencyEntity> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, the same scheme as the other adapters here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no ViewHolder: a recycled row is reused as it is, and findViewById runs on each
        // bind to reach tv_name.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_shipping_agency_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).getName());
        return convertView;
    }
}
