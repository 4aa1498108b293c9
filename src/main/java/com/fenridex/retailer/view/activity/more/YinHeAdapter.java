/*
 * Feeds a list of OrganActionBean entries into a list view, one row per entry showing its id,
 * name, phone and address. getView reuses recycled rows through a ViewHolder stored as the view's
 * tag, and getItemId is simply the position.
 */
package com.fenridex.retailer.view.activity.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.OrganActionBean;

import java.util.List;

class YinHeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<OrganActionBean> list;

    /**
     * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged.
     */
    public YinHeAdapter(Context context, List<OrganActionBean> list) {

        this.context = context;
        // LayoutInflater.from is static, so calling it through the field works even though the
        // field has no value yet.
        this.inflater = inflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // The size is read on every call, so it follows changes to the shared list.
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
        OrganActionBean organBean = list.get(position);
        ViewHolder vh = null;

        // A new row is inflated and its four views are looked up once; recycled rows get them back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_customer_choose_item, null);
            vh = new ViewHolder();
            vh.tvId = (TextView) convertView.findViewById(R.id.tvId);
            vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
            vh.tvPhoneNum = (TextView) convertView.findViewById(R.id.tvPhoneNum);
            vh.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Missing values arrive as the text "null" and are shown blank. The phone alone is hidden
        // instead (and shown again on a recycled row), and is matched with contains rather than equals.
        if (organBean.getOrganMobile().contains("null")){
            vh.tvPhoneNum.setVisibility(View.INVISIBLE);
        }else {
            vh.tvPhoneNum.setVisibility(View.VISIBLE);
            vh.tvPhoneNum.setText(organBean.getOrganMobile());
        }
        // Each text view is set on every pass, including the blank case, so a recycled row never
        // keeps another entry's text.
        if (organBean.getOrganId().equals("null")){
            vh.tvId.setText("");
        }else {
            vh.tvId.setText(organBean.getOrganId());
        }
        if (organBean.getOrganName().equals("null")){
            vh.tvName.setText("");
        }else {
            vh.tvName.setText(organBean.getOrganName());
        }
        if (organBean.getOrganOaddr().equals("null")){
            vh.tvAddress.setText("");
        }else {
            vh.tvAddress.setText(organBean.getOrganOaddr());
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView tvId;
        public TextView tvName;
        public TextView tvPhoneNum;
        public TextView tvAddress;
    }
}
