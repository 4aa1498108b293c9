/*
 * Shows customer records in one of three modes selected by the customerState string, "0", "1" or
 * "2". Each mode reads a different set of fields from QueryEndUserData.ReturnDataBean into the
 * same row views. Modes 0 and 1 also color a status label, and mode 1 adds a usable-state label
 * and a clickable start-year line. Callers change the mode through notifyDataSetChangedWithState,
 * which rebinds the visible rows. With any other state value, convert only hides the source view.
 */
package com.fenridex.retailer.view.activity.salesman.adper;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.bean.QueryEndUserData;

public class SalesCustomerAdminAdapter extends BaseQuickAdapter<QueryEndUserData.ReturnDataBean,BaseViewHolder> {
    /**
     * Starts in mode "0" until notifyDataSetChangedWithState sets another value.
     */
    private String customerState = "0";

    public SalesCustomerAdminAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, QueryEndUserData.ReturnDataBean item) {
        TextView tv_customer_state = holder.getView(R.id.tv_customer_state);
        TextView tv_customer_useable = holder.getView(R.id.tv_customer_useable);
        // The source view is hidden in every mode, including unknown ones.
        holder.setVisible(R.id.tv_customer_source,false);
        // Mode 0 uses organ fields (code, type name, organ name, contact name and mobile) and
        // never shows the usable label or the start-year line.
        if ("0".equals(customerState)){
            tv_customer_useable.setVisibility(View.GONE);
            holder.setText(R.id.tv_customer_no,item.getOrganCode());
            holder.setText(R.id.tv_customer_type,item.getOrganTypeName());
            holder.setText(R.id.tv_customer_name, item.getOrganName());
            holder.setText(R.id.tv_customer_creditCode,item.getName()+" "+item.getMobile());
            tv_customer_state.setVisibility(View.VISIBLE);
            // Maps the statusId string to 0 to 3, and anything else to -1; a null statusId throws,
            // because a switch on a String dereferences it.
            int type = 0;
            switch (item.getStatusId()){
                case "0":
                    type = 0;
                    break;
                case "1":
                    type = 1;
                    break;
                case "2":
                    type = 2;
                    break;
                case "3":
                    type = 3;
                    break;
                default:
                    type = -1;
                    break;
            }
            // Type -1 matches no case, so neither the label's text nor its color is set for it
            // here.
            switch (type){
                // Only the in-review case shows a fixed caption; the approved and rejected cases
                // show the item's own statusName.
                case 0://审核中
                    tv_customer_state.setTextColor(mContext.getResources().getColor(R.color.c_blue1));
                    tv_customer_state.setText("审核中");
                    break;
                case 1://审核通过
                    tv_customer_state.setTextColor(mContext.getResources().getColor(R.color.c_green));
                    tv_customer_state.setText(item.getStatusName());
                    break;
                case 2://审核驳回
                // Statuses 2 and 3 share the same red style and both show statusName.
                case 3:
                    tv_customer_state.setTextColor(mContext.getResources().getColor(R.color.c_red));
                    tv_customer_state.setText(item.getStatusName());

                    break;
            }
            // Province, city and area names are joined with no separator, e.g. "A" + "B" + "C"
            // gives "ABC".
            holder.setText(R.id.tv_customer_address,item.getProvinceName()+item.getCityName()+item.getAreaName());
            holder.setText(R.id.tv_customer_detail_address,item.getAddress());
            ((TextView)holder.getView(R.id.tv_customer_start_coop_year)).setVisibility(View.GONE);
        }else if ("1".equals(customerState)){
            // Mode 1 uses customer fields: customer id, type name, customer name, contact and
            // mobile.
            holder.setText(R.id.tv_customer_no,item.getCustomerId());
            holder.setText(R.id.tv_customer_type, item.getCustomerTypeName());
            holder.setText(R.id.tv_customer_name, item.getCustomerName());
            holder.setText(R.id.tv_customer_creditCode,item.getContact()+" "+item.getMobile());
            tv_customer_state.setVisibility(View.VISIBLE);
            int type = -1;
            switch (item.getAuditStatus()){
                case "1"://新建
                    type = 0;
                    break;
                case "2"://审核通过
                    type = 1;
                    break;
                case "3"://审核驳回
                    type = 2;
                    break;
            }
            switch (type){
                case 0:
                    tv_customer_state.setTextColor(mContext.getResources().getColor(R.color.c_blue1));
                    tv_customer_useable.setVisibility(View.GONE);
                    break;
                case 1:
                    tv_customer_state.setTextColor(mContext.getResources().getColor(R.color.c_green));
                    // The usable label appears only for approved customers: usableStatus "2" gives
                    // a red label, and any other value, null included, gives a green one.
                    tv_customer_useable.setVisibility(View.VISIBLE);
                    if ("2".equals(item.getUsableStatus())){
                        tv_customer_useable.setTextColor(mContext.getResources().getColor(R.color.c_red));
                        tv_customer_useable.setText("关闭");
                    }else{
                        tv_customer_useable.setTextColor(mContext.getResources().getColor(R.color.c_green));
                        tv_customer_useable.setText("启用");
                    }
                    break;
                case 2:
                    tv_customer_state.setTextColor(mContext.getResources().getColor(R.color.c_red));
                    tv_customer_useable.setVisibility(View.GONE);
                    break;
            }
            // Set after the switch, so the audit status name is shown for every auditStatus value,
            // unknown ones included.
            tv_customer_state.setText(item.getAuditStatusName());
            // Mode 1 reads county instead of area for the third address part.
            holder.setText(R.id.tv_customer_address,item.getProvinceName()+item.getCityName()+item.getCountyName());
            holder.setText(R.id.tv_customer_detail_address,item.getAddress());
            TextView startCoopYear = holder.getView(R.id.tv_customer_start_coop_year);
            startCoopYear.setVisibility(View.VISIBLE);
            startCoopYear.setText("合作起始时间："+ item.getStartCoopYear());
            // Only in mode 1 is the start-year line shown and registered, so taps on it reach the
            // adapter's item child click listener.
            holder.addOnClickListener(R.id.tv_customer_start_coop_year);
        }else if ("2".equals(customerState)){
            // Mode 2 shows neither the status label nor the usable label and reads the plain code,
            // name, mobileNo and province, city and county fields.
            tv_customer_useable.setVisibility(View.GONE);
            holder.setText(R.id.tv_customer_no,item.getCode());
            holder.setText(R.id.tv_customer_type,item.getCustomerType());
            holder.setText(R.id.tv_customer_name, item.getName());
            holder.setText(R.id.tv_customer_creditCode,item.getContact()+" "+item.getMobileNo());
            tv_customer_state.setVisibility(View.GONE);
            holder.setText(R.id.tv_customer_address,item.getProvince()+item.getCity()+item.getCounty());
            holder.setText(R.id.tv_customer_detail_address,item.getAddress());
            ((TextView)holder.getView(R.id.tv_customer_start_coop_year)).setVisibility(View.GONE);
        }

    }

    /**
     * Stores the mode and then rebinds every visible row; changing customerState without notifying
     * would leave rows already on screen drawn in the old mode.
     */
    public void notifyDataSetChangedWithState(String state) {
        this.customerState = state;
        notifyDataSetChanged();
    }
}
