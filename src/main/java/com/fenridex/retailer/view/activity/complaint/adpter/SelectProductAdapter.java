/*
 * Lists candidate products with name, spec, pack quantity and carton code, and marks each row
 * selected or unselected from the bean's flag. Taps on the mark, the quantity and the code go to
 * the item-child click listener, so the host can toggle selection or edit those values.
 */
package com.fenridex.retailer.view.activity.complaint.adpter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.complaint.bean.SelectProductBean;

public class SelectProductAdapter extends BaseQuickAdapter<SelectProductBean,BaseViewHolder> {
    public SelectProductAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectProductBean item) {
        helper.setText(R.id.tv_product_name,item.getProductName());
        helper.setText(R.id.tv_product_spec,item.getSpecMode());
        helper.setText(R.id.tv_product_quatity,item.getPackQuantity());
        helper.setText(R.id.tv_idcode,item.getCartonCode());
        ImageView select = helper.getView(R.id.iv_select);
        // The icon is set on every bind, so a recycled row never keeps another item's state.
        if (item.isSelect()) {
            select.setImageResource(R.drawable.icon_select_complaint);
        }else {
            select.setImageResource(R.drawable.icon_unselect_complaint);
        }
        helper.addOnClickListener(R.id.iv_select,R.id.tv_product_quatity,R.id.tv_idcode);

    }
}
