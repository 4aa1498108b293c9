/*
 * Binds a list of BKRbean records to rows showing each record's organ name and year-month above a
 * nested ListViewForScrollView of its details. Row views are recycled through a ViewHolder kept in
 * the view tag; each bind copies the record's details into a new list and hands it, with the
 * year-month and organ id, to a new BkdSendDetailAdapter set on the nested list.
 */
package com.fenridex.retailer.view.activity.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.adapter.BkdSendDetailAdapter;
import com.fenridex.retailer.view.activity.bean.BKRbean;
import com.fenridex.retailer.view.activity.bean.BKRdetail;

import java.util.ArrayList;
import java.util.List;

class BKDSendAdapter extends BaseAdapter {

    /**
     * Held by reference from the caller; all of getCount, getItem and getView read it.
     */
    private List<BKRbean> list = null;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced on each getView call, so it only reflects the row bound most recently.
     */
    private List<BKRdetail> mList;
    private BKRdetail asmBKRdetail = null;
    BkdSendDetailAdapter mAdapter;

    public BKDSendAdapter(Context context, List<BKRbean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        mList = new ArrayList<BKRdetail>();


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

        // Positions double as ids, so an id is only valid for the current ordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BKRbean db = list.get(position);
        ViewHolder holder = null;
        // Inflation happens only for a missing convertView; otherwise the cached holder is taken
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_asm_receiveorsend_item, null);
            holder = new ViewHolder();

            holder.tv_organ_name = (TextView) convertView.findViewById(R.id.tv_organ_name);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.lv_BKR = (ListViewForScrollView) convertView.findViewById(R.id.lv_BKR);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_organ_name.setText(db.getOrganName());
        holder.tv_date.setText(db.getYearMonth());

        // A new list for the row being bound, so each row's nested adapter keeps its own details.
        // Only product name and quantity are copied into new detail objects.
        mList = new ArrayList<BKRdetail>();
        for (int i = 0; i < db.getDetailList().size(); i++) {
            asmBKRdetail = new BKRdetail();
            asmBKRdetail.setProductName(db.getDetailList().get(i).getProductName());
            asmBKRdetail.setQuantity(db.getDetailList().get(i).getQuantity());
            mList.add(asmBKRdetail);
        }

        // Built anew for each bind, so reused rows show the current record's details rather than
        // the earlier ones.
        mAdapter = new BkdSendDetailAdapter(context, mList, db.getYearMonth(), db.getOrganId());

        holder.lv_BKR.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs once per inflated row.
     */
    public class ViewHolder {
        public TextView tv_organ_name;
        public TextView tv_date;
        public ListViewForScrollView lv_BKR;

    }

}
