/*
 * Adapts a List of CustomerXiaJiBean to a ListView, one row per element in list order. The adapter
 * keeps the caller's list reference, so a caller that changes that list must call
 * notifyDataSetChanged before the rows match it. getView reuses recycled rows through a ViewHolder
 * stored in the view tag.
 */
package com.fenridex.retailer.view.activity.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.CustomerXiaJiBean;

import java.util.List;

/**
 * Rows of the customer picker: the customer's name and address. It holds the caller's list.
 */
class ChooserCustomerMesAdapter extends BaseAdapter {
    private List<CustomerXiaJiBean> list;
    private LayoutInflater inflater;

    public ChooserCustomerMesAdapter(Context context, List<CustomerXiaJiBean> list) {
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
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerXiaJiBean bean = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the inflater does not apply the layout params of the
            // item's root.
            convertView = inflater.inflate(R.layout.activity_chooser_customer_xiaji_item, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(bean.getOrganName());
        holder.tvAddress.setText(bean.getOrganOaddr());
        return convertView;
    }

    public class ViewHolder {
        public TextView tvName, tvAddress;
    }
}
