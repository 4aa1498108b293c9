/*
 * Adapts a list of ChoorIntegrationGoalBean to a ListView and sends the editing of each row's
 * amount to another screen. getView fills a new or recycled row through a ViewHolder, then binds a
 * click on the amount that passes the row position as an extra. The one context given serves both
 * as the inflater source and as the Activity that starts the editor.
 */
package com.fenridex.retailer.view.activity.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.ChoorIntegrationGoalBean;

import java.util.List;

/**
 * Rows of a customer's product targets: product, spec and the target amount with its unit. A tap
 * on the amount opens SetNewNumberActivity for that row; its result (request code
 * RequestCode_position) comes back to the hosting CustomerIntegrationGoalSetActivity.
 */
class GoodsIntegrationAdapter extends BaseAdapter {
    private Context context;
    private List<ChoorIntegrationGoalBean> list;
    private LayoutInflater inflater;

    /**
     * context is cast to Activity on each click, so a non-Activity context throws
     * ClassCastException there, not at construction.
     */
    public GoodsIntegrationAdapter(Context context, List<ChoorIntegrationGoalBean> list) {
        this.context = context;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChoorIntegrationGoalBean bean = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_goods_integration_item, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_spec = (TextView) convertView.findViewById(R.id.tv_spec);
            holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(bean.getProductName());
        holder.tv_spec.setText("规格：" + bean.getSpec());
        // Amount and unit are concatenated with no space: "120" and "kg" show as "120kg", and a
        // null in either shows the word "null".
        holder.tv_amount.setText(bean.getAmount() + bean.getCountUnit());
        // Rebound on every call, so a recycled row edits the row it shows now.
        holder.tv_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SetNewNumberActivity.class);
                // Only the int position travels to the editor, and the returned result is matched
                // back to the list by that index. A reorder of the list while the editor is open
                // would point the result at another row.
                intent.putExtra("position", position);
                ((Activity) context).startActivityForResult(intent,
                        CustomerIntegrationGoalSetActivity.RequestCode_position);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_name, tv_spec, tv_amount;
    }
}
