/*
 * Fills one list row per IntegralBean with its name, target and current points, rebate rate,
 * rebate and support status, reusing row views through a ViewHolder kept in the view's tag.
 * Support and reached flags become fixed status texts, and rows whose target is not reached hide
 * the confirm control. For a bean with isConfirmed "0" the control reads "确认返利" and, when tapped,
 * posts a confirmation with the stored credentials, year and organ id. On returnCode "0" the bean
 * is marked confirmed and the list views are invalidated, so the rebound row reads "已确认".
 */
package com.fenridex.retailer.view.activity.integral;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.IntegralBean;
import com.lorritra.library.application.MyDialog;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分查询列表适配器
 */
class IntegralAdapter extends BaseAdapter {

	private List<IntegralBean> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The list this adapter feeds; it is invalidated after a successful confirmation to redraw
	 * rows.
	 */
	private ListView lv_data;
	private IntegralAdapter ads;
	
	public IntegralAdapter(Context context, List<IntegralBean> list, ListView lv_data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.lv_data = lv_data;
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
	public View getView(int position, View contentView, ViewGroup parent) {
		
        ViewHolder holder;
		
		final IntegralBean bean = list.get(position);

        // Recycled rows keep the text, visibility and clickability of their last bean, so every
        // field below is set again on each bind.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.activity_integral_item, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) contentView
                    .findViewById(R.id.tv_name);
            holder.tv_isSure = (TextView) contentView
                    .findViewById(R.id.tv_isSure);
            holder.tv_targetPoint = (TextView) contentView
                    .findViewById(R.id.tv_targetPoint);
            holder.tv_currentPoint = (TextView) contentView
                    .findViewById(R.id.tv_currentPoint);
            holder.tv_isSupported = (TextView) contentView
            		.findViewById(R.id.tv_isSupported);
            holder.tv_rebateRate = (TextView) contentView
            		.findViewById(R.id.tv_rebateRate);
            holder.tv_rebate = (TextView) contentView
            		.findViewById(R.id.tv_rebate);
            //避免重复创建,使用setTag聚拢holder --- holder复用
            contentView.setTag(holder);
        } else {
        	//避免重复创建,使用holder复用
        	holder = (ViewHolder) contentView.getTag();
        }
        
        /** 给holder赋值 */
        //名称
        holder.tv_name.setText(bean.getOrganName());
        //目标积分
        holder.tv_targetPoint.setText(bean.getTargetPoint());
        //当前积分
        holder.tv_currentPoint.setText(bean.getCurPoint());
        
        //返利比例
        holder.tv_rebateRate.setText(bean.getRebateRate());
        //返利金额
        holder.tv_rebate.setText(bean.getRebate());
        
        //是否支持 1-支持 0-未设置 其他-不支持
        if ("1".equals(bean.getIsSupported())) {
        	holder.tv_isSupported.setText("支持");
		} else if("0".equals(bean.getIsSupported())){
			holder.tv_isSupported.setText("未设置");
		}else{
			holder.tv_isSupported.setText("不支持");
		}
        
        //是否达标  0：不达标
        if("0".equals(bean.getIsReached())){
        	// Replaces the rebate amount set above with "未达标" and hides the confirm control for
        	// unreached targets.
        	holder.tv_rebate.setText("未达标");
        	holder.tv_isSure.setVisibility(View.GONE);
    	}else{
    		// Sets the rebate amount again and shows the confirm control, undoing what a recycled
    		// unreached row may have left.
    		holder.tv_rebate.setText(bean.getRebate());
			holder.tv_isSure.setVisibility(View.VISIBLE);
    	}
        
        //是否确认领取（客户端）  0：否  1：是
        
        
        String iss = "已确认";
		if(holder.tv_isSure.equals(iss)){
			holder.tv_isSure.setClickable(false);
		}
        
        // Only isConfirmed "0" gets a clickable control; any other value, including null, shows
        // "已确认".
        if ("0".equals(bean.getIsConfirmed())) 
        {
        	holder.tv_isSure.setText("确认返利");
        	holder.tv_isSure.setClickable(true);
        	final ViewHolder holder1 = holder;
        	// A new listener is attached on each bind so the click posts for this position's bean,
        	// not the bean a recycled row showed before.
        	holder.tv_isSure.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			AjaxParams params = new AjaxParams();
        			params.put("Username", MyApp.getSharedUserName());
        			params.put("Password", MyApp.getSharedPassword());
        			// The year comes from a static field of the query activity, not from the bean.
        			params.put("year", IntegralQueryListActivity.year);
        			params.put("organId", bean.getOrganId());
        			params.put("isConfirmed", "1");
        			FinalHttp fh = new FinalHttp();
        			fh.post("https://retail.example/RTCI/phone/updBonusConfirmAction.do",
        				params, new AjaxCallBack<Object>() {
        			@Override
        			public void onSuccess(Object t) {
        				super.onSuccess(t);
        				Log.i("TAG", t.toString());
        				JSONObject json;
       					try {
       						json = new JSONObject(t.toString());
       						// returnMsg is optional, so a reply without it is still judged by
       						// returnCode.
       						String errMsg = json.optString("returnMsg");
       						// Only returnCode "0" marks the bean confirmed; any other code leaves
       						// it unconfirmed and shows returnMsg, which may be empty.
       						if("0".equals(json.getString("returnCode"))){
       							bean.setIsConfirmed("1");
       							// Forces every visible row to rebind, so this row now takes the
       							// confirmed branch and reads "已确认".
       							lv_data.invalidateViews();
       							if ("1".equals(bean.getIsConfirmed())) {
       								holder1.tv_isSure.setClickable(false);
								}
       						}else{
       							MyDialog.showToast(context, errMsg);
       						}
       					} catch (JSONException e) {
       						// A reply that is not JSON or lacks returnCode is logged and shown to
       						// the user, and the bean stays unconfirmed.
       						e.printStackTrace();
       						MyDialog.showToast(context, e.getMessage());
       					}
        			}
        			
        			@Override
        			public void onFailure(Throwable t, int errorNo,
        					String strMsg) {
        				super.onFailure(t, errorNo, strMsg);
        				// A network or HTTP failure only shows the message; the bean stays
        				// unconfirmed and the control stays clickable for another try.
        				MyDialog.showToast(context, strMsg);
        			}
				});
        		
        	}
        });
        } else {
        	holder.tv_isSure.setText("已确认");
        	holder.tv_isSure.setClickable(false);
        }
        
        return contentView;
    }
	
	public class ViewHolder {
        public TextView tv_name;
        public TextView tv_isSure;
        public TextView tv_targetPoint;
        public TextView tv_currentPoint;
        public TextView tv_isSupported;
        //返利比例
    	public TextView tv_rebateRate;
    	//返利
    	public TextView tv_rebate;
    }
	
}
