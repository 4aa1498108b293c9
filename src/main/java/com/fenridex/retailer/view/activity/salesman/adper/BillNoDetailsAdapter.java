/*
 * Shows a list of SignDetailsBean rows, each with product name, quantity and spec, in a
 * ListView-style widget. Each row layout is inflated only when no recycled view is passed in. Its
 * three TextViews are looked up once and kept in a ViewHolder stored as the view's tag, so later
 * binds only reset the texts. The adapter holds the caller's list by reference rather than a copy.
 */
package com.fenridex.retailer.view.activity.salesman.adper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.bean.SignDetailsBean;

import java.util.List;

public class BillNoDetailsAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context;
    private List<SignDetailsBean> list;

    /**
     * Keeps the given list itself, so changes the caller makes to it are what getCount and getView
     * read on the next refresh.
     */
    public BillNoDetailsAdapter(Context context, List<SignDetailsBean> list) {
        this.context = context;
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
        // Every row reports the same id, 0, so rows are told apart only by position.
        return 0;
    }

    public class ViewHolder {
        public TextView tvProductName;
        public TextView tvCount;
        public TextView tvSpec;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // The bean is read before the recycle check so that both a new and a reused view are
        // filled from the same item; a position outside the list throws from List.get.
        SignDetailsBean signDetailsBean = list.get(position);
        if (view == null) {
            // Inflated with no parent; the list widget attaches the returned view itself after
            // getView returns.
            view = inflater.inflate(R.layout.activity_billno_item,
                    null);
            holder = new ViewHolder();
            holder.tvCount = (TextView) view.findViewById(R.id.tvCount);
            holder.tvProductName = (TextView) view.findViewById(R.id.tvProductName);
            holder.tvSpec = (TextView) view.findViewById(R.id.tvSpec);
            // The tag carries the holder, and the else branch depends on every recycled view being
            // one inflated here with this tag set.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Prefixing "" turns the quantity into a String, so setText gets a CharSequence whatever
        // type the getter returns.
        holder.tvCount.setText("" + signDetailsBean.getQuantity());
        holder.tvSpec.setText(signDetailsBean.getSpec());
        holder.tvProductName.setText(signDetailsBean.getProductName());
        return view;
    }
}
