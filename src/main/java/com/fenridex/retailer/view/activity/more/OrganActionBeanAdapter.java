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

/**
 * List adapter for organ rows. It keeps the caller's list reference, so later changes to that list
 * show after notifyDataSetChanged.
 */
class OrganActionBeanAdapter extends BaseAdapter {

	public OrganActionBeanAdapter(Context context, List<OrganActionBean> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; the row count follows its size.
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
		ViewHolder viewHolder = null;
		OrganActionBean organ = (OrganActionBean) list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_customer_choose_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvId = (TextView) convertView.findViewById(R.id.tvId);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvPhoneNum = (TextView) convertView.findViewById(R.id.tvPhoneNum);
			viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Any mobile value containing the text "null" hides the phone field. 4 is View.INVISIBLE,
		// which keeps the row's layout space; a recycled row shows its phone again.
		if(organ.getOrganMobile().contains("null")){
			viewHolder.tvPhoneNum.setVisibility(4);
		}else{
			viewHolder.tvPhoneNum.setVisibility(View.VISIBLE);
			viewHolder.tvPhoneNum.setText(organ.getOrganMobile());
		}
		
		// The id cell is blanked when organId is the text "null"; otherwise it shows organCode,
		// not organId.
		if(organ.getOrganId().equals("null") ){
			viewHolder.tvId.setText("");
		}else{
			viewHolder.tvId.setText(organ.getOrganCode());
		}
		if(organ.getOrganName().equals("null") ){
			viewHolder.tvName.setText("");
		}else{
			viewHolder.tvName.setText(organ.getOrganName());
		}
		if(organ.getOrganOaddr().equals("null") ){
			viewHolder.tvAddress.setText("");
		}else{
			viewHolder.tvAddress.setText(organ.getOrganOaddr());
		}
		
		return convertView;
	}
	
	private Context context;

	private LayoutInflater inflater;

	private List<OrganActionBean> list;

	public class ViewHolder {
		public TextView tvAddress;
		public TextView tvName;
		public TextView tvId;
		public TextView tvPhoneNum;
	}
}
