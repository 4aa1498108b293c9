/*
 * Lists BKRdetail rows with their product name and quantity, painting a quantity red when its text
 * contains "-" and black otherwise. Tapping a quantity opens ProductDetailsActivity with type "2",
 * together with the yearMonth and organId given at construction and the product name of that row.
 * The layout and binding match the two receive adapters; only the type extra differs. Views are
 * reused through a ViewHolder held in each view's tag, and a new one is inflated only when no view
 * is offered.
 */
package com.fenridex.retailer.view.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.bean.BKRdetail;
import com.fenridex.retailer.view.activity.more.ProductDetailsActivity;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class BkdSendDetailAdapter extends BaseAdapter{
	
	private  LayoutInflater inflater;
	/**
	 * Read live by getCount, getItem and getView, so the list must not shrink between a count and
	 * the binds that follow.
	 */
	private List<BKRdetail> mList;
	private Context context;
	private String yearMonth;
	/**
	 * Fixed for the adapter's lifetime; to show another organ or month a new adapter is needed.
	 */
	private String organId;
	
	
	public BkdSendDetailAdapter(Context context,List<BKRdetail> list,String yearMonth,String organId){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.mList = list;
		this.yearMonth= yearMonth;
		this.organId=organId;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final BKRdetail mBean = mList.get(position);
		
		ViewHolder holder;
		if(convertView == null){
			// The two views are looked up once here and reached through the holder afterwards.
			convertView = inflater.inflate(R.layout.activity_asm_receiveorsend_next_item, null);
			holder = new ViewHolder();
			holder.tv_productName=(TextView) convertView.findViewById(R.id.tv_productName);
			holder.tv_quantity=(TextView) convertView.findViewById(R.id.tv_quantity);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Color is set in both cases because a reused view would otherwise keep red from an
		// earlier negative row, such as "-1".
		if (mBean.getQuantity().contains("-")) {
			holder.tv_quantity.setTextColor(Color.RED);
		}else {
			holder.tv_quantity.setTextColor(Color.BLACK);
		}
		
		holder.tv_productName.setText(mBean.getProductName());
		holder.tv_quantity.setText(mBean.getQuantity());
		
		// Captures this bind's mBean; the listener set on the previous bind is replaced.
		holder.tv_quantity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, ProductDetailsActivity.class);
				Bundle mbundle = new Bundle();
				// "2" here versus "1" in both receive adapters is the only difference in what the
				// detail screen receives.
				mbundle.putString("type", "2");
				mbundle.putString("yearMonth", yearMonth);
				mbundle.putString("organId", organId);
				mbundle.putString("productName", mBean.getProductName());
				mIntent.putExtras(mbundle);
				context.startActivity(mIntent);
			}
		});
		
		return convertView;
	}

	
	public class ViewHolder{
		public TextView tv_productName;
		public TextView tv_quantity;
	}
}
