/*
 * Turns the FlowDirectionBean rows gathered by the trace screen into list rows, one per bean,
 * recycling row views through a ViewHolder kept as each view's tag. Each row shows a type label,
 * an organisation name, a date and a points figure, taken from the bean's in or out fields
 * depending on its type.
 */
package com.fenridex.retailer.view.activity.more;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.FlowDirectionBean;

import java.util.List;

class FlowDirectionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept as the caller's instance, so count and rows follow whatever that list holds.
     */
    private List<FlowDirectionBean> list;

    public FlowDirectionAdapter(Context context, List<FlowDirectionBean> list) {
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
        // Ids are positions, so they shift when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FlowDirectionBean coup = list.get(position);
        ViewHolder holder;
        // A row view is inflated only when none is offered for reuse; the holder spares the four
        // findViewById lookups on later passes.
        if (convertView ==null){
            convertView =inflater.inflate(R.layout.activity_flow_direction_item, null);
            holder= new ViewHolder();
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Type "7" is a return, shown in red with the sending organisation, date and points. Every
        // other type is a shipment, shown with the receiving organisation, date and points.
        if ("7".equals(coup.getType())){
            //退货
            holder.tv_type.setTextColor(Color.RED);
            holder.tv_type.setText("退回");
            holder.tv_product_name.setText(coup.getOutOrganName());
            holder.tv_time.setText(coup.getOutDate());
            // Empty or null points clear the field, which a recycled row needs since it may still
            // show the previous row's figure; otherwise "分" is appended, so "12" shows as "12分". A
            // null value fails "".equals and then matches the null test.
            if ("".equals(coup.getOutBonusPoint())||coup.getOutBonusPoint() == null){
                holder.tv_quantity.setText("");
            }else{holder.tv_quantity.setText(coup.getOutBonusPoint()+"分");}

        }else {
            //发货
            holder.tv_type.setText(Html.fromHtml("<font color=#aabb00>发货</font>"));
            holder.tv_product_name.setText(coup.getInOrganName());
            holder.tv_time.setText(coup.getInDate());
            if ("".equals(coup.getInBonusPoint())||coup.getInBonusPoint() == null){
                holder.tv_quantity.setText("");
            }else{holder.tv_quantity.setText(coup.getInBonusPoint()+"分");}
        }
        return convertView;
    }
    public class ViewHolder{
        public TextView tv_type,tv_product_name,tv_time,tv_quantity;
    }
}
