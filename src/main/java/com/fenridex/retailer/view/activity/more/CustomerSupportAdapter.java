/*
 * Binds CustomerSupportEvaluatBean items to rows showing a name, target and current points, a
 * completion rate and a yes/no support choice. getView reuses recycled rows through a ViewHolder
 * and marks the choice with one of two round drawables, chosen by the bean's isSupported value. It
 * also attaches click listeners that write the new choice back into that bean, so a row that
 * scrolls away and is rebuilt shows the same marks.
 */
package com.fenridex.retailer.view.activity.more;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.CustomerSupportEvaluatBean;

import java.util.List;

class CustomerSupportAdapter extends BaseAdapter {
	public class ViewHolder {
		public TextView tv_name, tv_targetPoint, tv_curPoint,tv_suport_yes,tv_suport_no,tv_completeRate;
	}

	private Context context;
	private LayoutInflater inflater;
	private List<CustomerSupportEvaluatBean> list;

	public CustomerSupportAdapter(Context context,
			List<CustomerSupportEvaluatBean> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final CustomerSupportEvaluatBean bean = list.get(position);
		// The views are looked up only when a new row is inflated; recycled rows take their holder
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_support_evalault_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_targetPoint = (TextView) convertView
					.findViewById(R.id.tv_targetPoint);
			viewHolder.tv_curPoint = (TextView) convertView
					.findViewById(R.id.tv_curPoint);

			
			viewHolder.tv_suport_yes = (TextView) convertView
					.findViewById(R.id.tv_suport_yes);//支持
			viewHolder.tv_suport_no = (TextView) convertView
					.findViewById(R.id.tv_suport_no);//不支持
			
			viewHolder.tv_completeRate = (TextView) convertView
					.findViewById(R.id.tv_completeRate);//完成率
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Both drawables are loaded again on each getView call. Bounds must be set before
		// setCompoundDrawables, which draws nothing at zero size.
		final Drawable drawable_yes = context.getResources().getDrawable(
				R.drawable.support_round_yes);
		drawable_yes.setBounds(0, 0, drawable_yes.getMinimumWidth(),
				drawable_yes.getMinimumHeight());
		final Drawable drawable_no = context.getResources().getDrawable(
				R.drawable.support_round_no);
		drawable_no.setBounds(0, 0, drawable_no.getMinimumWidth(),
				drawable_no.getMinimumHeight());
		
		// 绑定数据
		viewHolder.tv_name.setText(bean.getOrganName());
		viewHolder.tv_targetPoint.setText(bean.getTargetPoint());
		// The current points and completion rate are wrapped in font tags, so Html.fromHtml
		// colours the number and not the label.
		viewHolder.tv_curPoint.setText(Html.fromHtml("当前积分 <font color=#aabb00>"
				+ bean.getCurPoint() + "</font>"));
		viewHolder.tv_completeRate.setText(Html.fromHtml("完成率"+"<font color=#fc0404>"
				+ bean.getCompleteRate() + "</font>"));
		
		
		// "1" marks the yes view, "2" marks the no view, and any other value, null included, gives
		// both views the unselected drawable.
		if("1".equals(bean.getIsSupported())){
			
			viewHolder.tv_suport_yes
					.setCompoundDrawables(drawable_yes, null, null, null);
			viewHolder.tv_suport_no
					.setCompoundDrawables(drawable_no, null, null, null);
		}else if("2".equals(bean.getIsSupported())){
			
			viewHolder.tv_suport_yes.setCompoundDrawables(drawable_no, null, null, null);
			viewHolder.tv_suport_no.setCompoundDrawables(drawable_yes, null, null, null);
		}
		else {
			viewHolder.tv_suport_yes.setCompoundDrawables(drawable_no, null, null, null);
			viewHolder.tv_suport_no.setCompoundDrawables(drawable_no, null, null, null);
			
		}
		
		// A final copy of the holder, so the listeners below can reach the row's views.
		final ViewHolder holder = viewHolder;
		// The listeners are replaced on every bind, so a recycled row always updates the bean now
		// at its position. Clicking yes stores "1" and swaps the marks at once.
		holder.tv_suport_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bean.setIsSupported("1");
				holder.tv_suport_yes
						.setCompoundDrawables(drawable_yes, null, null, null);
				holder.tv_suport_no
						.setCompoundDrawables(drawable_no, null, null, null);
				
			}
		});
		holder.tv_suport_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores "2", the same value the binding above reads to mark the no view when the
				// row is drawn again.
				bean.setIsSupported("2");
				holder.tv_suport_yes.setCompoundDrawables(drawable_no, null,
						null, null);
				holder.tv_suport_no.setCompoundDrawables(drawable_yes, null,
						null, null);				
			}
		});
		
		return convertView;
		
	}

}
