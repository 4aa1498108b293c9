/*
 * Builds navigation drawer rows from NavDrawerItem objects, each row showing an icon, a title and
 * an optional counter, using the fragment_left_menu_item layout.
 */
package com.fenridex.retailer.suppport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.entity.NavDrawerItem;

import java.util.List;

public class NavDrawerListAdapter extends BaseAdapter {
	private Context context;
	private List<NavDrawerItem> navDrawerItems;
	
	public NavDrawerListAdapter(Context context, List<NavDrawerItem> navDrawerItems){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	public int getCount() {
		return navDrawerItems.size();
	}

	public Object getItem(int position) {		
		return navDrawerItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is passed in; otherwise the given row
		// is reused and filled again.
		if(convertView == null){
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.fragment_left_menu_item, null);
        }
 
		// The views are looked up on every call, because no holder is cached in the row's tag.
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		TextView txtCount = (TextView) convertView.findViewById(R.id.counter);
		
		imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
		txtTitle.setText(navDrawerItems.get(position).getTitle());
		
		// The counter text is set only when the item asks for it; otherwise the view is set to
		// GONE, so a reused row never shows an earlier item's count.
		if (navDrawerItems.get(position).getCounterVisibility()){
			txtCount.setText(navDrawerItems.get(position).getCount());
			txtCount.setVisibility(View.VISIBLE);
		}else{
			txtCount.setVisibility(View.GONE);
		}
        
		return convertView;
	}
}
