/*
 * A list adapter that draws one row per ProductDetailsBean, showing its spec and its quantity.
 * Rows reuse recycled views through ViewHolder, and a quantity containing "-" is drawn in red, any
 * other in black.
 */
package com.fenridex.retailer.view.activity.more;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.bean.ProductDetailsBean;

import java.util.List;

class SummaryDetailsAdapter extends BaseAdapter {
    private List<ProductDetailsBean> list;
    private Context context;
    private LayoutInflater inflater;

    public SummaryDetailsAdapter(Context applicationContext, List<ProductDetailsBean> list) {

        context = applicationContext;
        inflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so emptying it and calling notifyDataSetChanged
        // empties the view.
        this.list = list;
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        final ProductDetailsBean product = list.get(arg0);
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is given; otherwise the holder saved in
        // the tag is reused.
        if (arg1 == null) {
            arg1 = inflater.inflate(R.layout.activity_product_item, null);
            holder = new ViewHolder();
            holder.tv_productName = (TextView) arg1.findViewById(R.id.tv_productName);
            holder.tv_quantity = (TextView) arg1.findViewById(R.id.tv_quantity);
            arg1.setTag(holder);// 暂存
        } else {
            holder = (ViewHolder) arg1.getTag();
        }

        // 负数量标红
        if (product.getQuantity().contains("-")) {
            // Color is set in both branches, so a recycled row never keeps the red of an earlier
            // negative quantity.
            holder.tv_quantity.setTextColor(Color.RED);
        } else {
            holder.tv_quantity.setTextColor(Color.BLACK);
        }
        // The row's name view shows the spec with a label, not the product name.
        holder.tv_productName.setText("规格： " + product.getSpec());
        holder.tv_quantity.setText(product.getQuantity());

        Drawable drawable = context.getResources().getDrawable(R.drawable.bg_transparent);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 设置边界
        // The quantity view is always left with no compound drawables.
        holder.tv_quantity.setCompoundDrawables(null, null, null, null);

        return arg1;
    }

    public class ViewHolder {
        public TextView tv_productName, tv_quantity;
    }
}
