/*
 * Adapter that binds each RecAndDisSumBean to one list row showing organization, category,
 * product, month, spec and quantity. getView inflates a row only when no recycled view is given,
 * and caches that row's child views in a ViewHolder stored as the view's tag. The "退回" category is
 * drawn in red, and every other category is given a fixed colour through an HTML font tag.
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
import com.fenridex.retailer.view.activity.entity.RecAndDisSumBean;

import java.util.List;

class RecAndDisSumAdapter extends BaseAdapter
{
    private Context context;

    private LayoutInflater inflater;

    private List<RecAndDisSumBean> list;

    public RecAndDisSumAdapter(Context context, List<RecAndDisSumBean> list)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int i)
    {
        return list.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {

        RecAndDisSumBean bean = list.get(i);

        ViewHolder holder;
        // Inflated only when no recycled view is available; storing the holder as the tag lets
        // later calls skip the findViewById lookups.
        if (view == null)
        {
            view = inflater.inflate(R.layout.activity_recdnd_dis_sum_item, null);

            holder = new ViewHolder();

            holder.tv_organ_name = (TextView) view.findViewById(R.id.tv_organ_name);//机构名称
            holder.tv_category = (TextView) view.findViewById(R.id.tv_category);//出入库标签
            holder.tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);//产品名称
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);//时间
            holder.tv_spec = (TextView) view.findViewById(R.id.tv_spec);//规格
            holder.tv_quantity = (TextView) view.findViewById(R.id.tv_quantity);//数量

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_organ_name.setText(bean.getOrganName());
        // Only the exact category "退回" uses setTextColor red; every other value gets its colour
        // from a font span in the HTML text.
        if ("退回".equals(bean.getCategory()))
        {
            holder.tv_category.setTextColor(Color.RED);
            holder.tv_category.setText(bean.getCategory());
        }
        else
        {
            holder.tv_category.setText(Html.fromHtml("<font color=#aabb00>" + bean.getCategory() + "</font>"));
        }
        holder.tv_product_name.setText(bean.getProductName());
        holder.tv_time.setText(bean.getYearMonth());
        holder.tv_quantity.setText(bean.getQuantity());
        // The spec is shown after a fixed label prefix.
        holder.tv_spec.setText("规格：" + bean.getSpec());
        return view;
    }

    public class ViewHolder
    {
        public TextView tv_organ_name;
        public TextView tv_category;
        public TextView tv_product_name;//产品名称
        public TextView tv_time;
        public TextView tv_spec;//规格
        public TextView tv_quantity;//数量
    }
}
