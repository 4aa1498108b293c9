/*
 * Shows UserApproveBean records in a list widget: bill type, organ name, bill number and bill
 * status, plus an underlined label shown only when the record has a remark. Rows reuse recycled
 * views through a ViewHolder kept in the view's tag. Taps on the label go to the
 * OnChildClickListener registered with setOnChildClickListener, together with the row position.
 */
package com.fenridex.retailer.view.activity.salesman.adper;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.bean.UserApproveBean;

import java.util.List;

public class PKAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context;
    private List<UserApproveBean> list;

    /**
     * Called with the tapped label view and the position of the row it belongs to.
     */
    public interface OnChildClickListener{
        void OnChildClick(View view , int position);
    }

    /**
     * Read only when a label is tapped, so it has to be set before the user can tap one.
     */
    private OnChildClickListener onChildClickListener;

    public OnChildClickListener getOnChildClickListener() {
        return onChildClickListener;
    }

    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }

    public PKAdapter(Context context, List<UserApproveBean> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0, so rows are told apart only by position.
        return 0;
    }

    public class ViewHolder {
        public TextView tvpktype;
        public TextView tvpkname;
        public TextView tv_reason;
        public TextView tvpkstatus;
        public TextView tvpktime;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        UserApproveBean userApproveBean = list.get(position);
        // Rows are created only when there is no recycled view; the five TextViews are looked up
        // once and kept in the holder.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_pk_audit_item,
                    null);
            holder = new ViewHolder();
            holder.tvpktype = (TextView) view.findViewById(R.id.pktype_id);
            holder.tvpkname = (TextView) view.findViewById(R.id.pkname_id);
            holder.tvpktime = (TextView) view.findViewById(R.id.pktime_id);
            holder.tvpkstatus = (TextView) view.findViewById(R.id.pkstatus_id);
            holder.tv_reason = (TextView) view.findViewById(R.id.tv_reason);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvpktype.setText(userApproveBean.getBillType());
        holder.tvpkname.setText(userApproveBean.getOrganName());
        // The view held as tvpktime (pktime_id) shows the bill number.
        holder.tvpktime.setText(userApproveBean.getBillNo());
        holder.tvpkstatus.setText(userApproveBean.getBillStatus());
        // With no remark the label is INVISIBLE rather than GONE, so it keeps its space in the
        // row; a recycled row that showed a label is hidden again here.
        if(TextUtils.isEmpty(userApproveBean.getRemark())){
            holder.tv_reason.setVisibility(View.INVISIBLE);
        }else{
            holder.tv_reason.setVisibility(View.VISIBLE);
            // Shows a fixed underlined caption built with Html.fromHtml, not the remark text
            // itself.
            holder.tv_reason.setText(Html.fromHtml("<u>重盘原因</u>"));
        }
        // A new listener is set on every bind and replaces the one from the view's previous row,
        // so the captured position always matches the row being shown.
        holder.tv_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChildClickListener.OnChildClick(holder.tv_reason, position);
            }
        });
        return view;
    }
}
