/*
 * Adapts a list of ProductDetailsBean to a ListView, each row a spec label and a quantity. Rows
 * are reused through a ViewHolder in the view tag, and every bind sets both the text and the
 * colour again, so a recycled row keeps no stale state.
 */
package com.fenridex.retailer.view.activity.more;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.bean.ProductDetailsBean;

import java.util.List;

/**
 * One row per spec of the product with its quantity, a negative quantity in red. It holds the
 * caller's list.
 */
class ProductDetailsAdapter extends BaseAdapter {
    private List<ProductDetailsBean> list;
    private LayoutInflater inflater;

    public ProductDetailsAdapter(Context context, List<ProductDetailsBean> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductDetailsBean bean = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_product_item, null);
            holder = new ViewHolder();
            holder.tv_productName = (TextView) convertView.findViewById(R.id.tv_productName);
            holder.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the spec, after a label, goes into the tv_productName view; the product name itself
        // is not shown.
        holder.tv_productName.setText("规格： " + bean.getSpec());
        holder.tv_quantity.setText(bean.getQuantity());
        // The colour comes from a substring check: "-5" turns red and "5" black, a "-" anywhere
        // counts, and a null quantity throws NullPointerException. Black is set explicitly so that
        // a reused red row resets.
        holder.tv_quantity.setTextColor(bean.getQuantity().contains("-") ? Color.RED : Color.BLACK);
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_productName, tv_quantity;
    }
}
