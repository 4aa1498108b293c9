/*
 * Binds one row per BKRbean, showing its organ name and year-month above a nested list of that
 * bean's products and quantities. getView reuses row views through a ViewHolder stored as the tag.
 * On every bind it copies each detail's product name and quantity into new BKRdetail objects and
 * gives them to a fresh BKRReceiveDetailAdapter, together with the bean's year-month and organ id.
 * The fields mList, asmBKRdetail and mAdapter are overwritten on every getView call, so after a
 * pass they refer to the last row bound.
 */
package com.fenridex.retailer.view.activity.receiving;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.adapter.BKRReceiveDetailAdapter;
import com.fenridex.retailer.view.activity.bean.BKRbean;
import com.fenridex.retailer.view.activity.bean.BKRdetail;
import com.fenridex.retailer.view.activity.more.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 账目汇总adapter
 */

class RecAndDisSumAdapter extends BaseAdapter {

	private Context context;
	private List<BKRbean> list;
	private List<BKRdetail> mList;
	private LayoutInflater inflater;
	/**
	 * Scratch object reused by the copy loop; after getView returns it holds the last detail that
	 * was copied.
	 */
	private BKRdetail asmBKRdetail = null;
	BKRReceiveDetailAdapter mAdapter;

	public RecAndDisSumAdapter(Context context, List<BKRbean> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		// Each getView gives the row it binds a new detail list for that row's nested adapter.
		mList = new ArrayList<BKRdetail>();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null convertView inflates a new row and caches its views in a holder; a recycled view
	 * reuses its holder, and all text and the nested adapter are reset below.
	 */
	public View getView(int position, View convertView, ViewGroup paramViewGroup) {
		ViewHolder viewHolder = null;
		BKRbean entity = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_asm_receiveorsend_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_organ_name = (TextView) convertView.findViewById(R.id.tv_organ_name);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.lv_BKR = (ListViewForScrollView) convertView.findViewById(R.id.lv_BKR);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_organ_name.setText(entity.getOrganName());
		viewHolder.tv_date.setText(entity.getYearMonth());
		// A new list for every bind gives each nested adapter its own data; reusing one list would
		// make rows show each other's details.
		mList = new ArrayList<BKRdetail>();
		for (int i = 0; i < entity.getDetailList().size(); i++) {
			// Only product name and quantity are carried into the copies that the nested list
			// displays.
			asmBKRdetail = new BKRdetail();
			asmBKRdetail.setProductName(entity.getDetailList().get(i).getProductName());
			asmBKRdetail.setQuantity(entity.getDetailList().get(i).getQuantity());
			mList.add(asmBKRdetail);
		}
		// The nested adapter is rebuilt even for recycled rows, which replaces the details of
		// whatever row the view showed before.
		mAdapter = new BKRReceiveDetailAdapter(context, mList, entity.getYearMonth(), entity.getOrganId());
		viewHolder.lv_BKR.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_organ_name;
		public TextView tv_date;
		public ListViewForScrollView lv_BKR;
	}
}
