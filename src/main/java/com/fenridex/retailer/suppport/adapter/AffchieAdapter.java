/*
 * Adapts a list of string arrays to list rows, putting the first three entries of each array into
 * three text views whose IDs are given in the same order. The caller supplies the row layout and
 * the IDs, and the views once found are cached in a ViewHolder kept in the row's tag.
 */
package com.fenridex.retailer.suppport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AffchieAdapter extends BaseAdapter {
	LayoutInflater layoutInflater;
	Context mContext;
	int mResId;
	List<String[]> mAffchieList = new ArrayList<String[]>();
	/**
	 * Must hold at least three view IDs, in the order title, date, content, to match indexes 0 to
	 * 2 of each string array.
	 */
	int[] mIds;
	
	public AffchieAdapter(Context context, int resId, int[] ids, List<String[]> affchieList){
		super();
		layoutInflater = LayoutInflater.from(context);
		mContext = context;
		mResId = resId;
		mIds = ids;
		mAffchieList = affchieList;
	}
	
	public int getCount() {
		return mAffchieList.size();
	}

	public Object getItem(int position) {
		return mAffchieList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(mResId, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView)convertView.findViewById(mIds[0]);
			holder.tvDate = (TextView)convertView.findViewById(mIds[1]);
			holder.tvContent = (TextView)convertView.findViewById(mIds[2]);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its ViewHolder in its tag, so the three findViewById
			// lookups are skipped.
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tvTitle.setText(mAffchieList.get(position)[0].toString());
		holder.tvDate.setText(mAffchieList.get(position)[1].toString());
		holder.tvContent.setText(mAffchieList.get(position)[2].toString());
		
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView tvTitle;
		public TextView tvDate;
		public TextView tvContent;
	}
}
