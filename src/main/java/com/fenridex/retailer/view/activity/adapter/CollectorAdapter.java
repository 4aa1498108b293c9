package com.fenridex.retailer.view.activity.adapter;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.entity.ProductEntity;

/**
 * Binds ProductEntity items into a BaseQuickAdapter list, writing the product name, number, spec,
 * count and idcode count into each row. Every row also shows the same organ name, taken from a
 * field shared by the whole adapter. A row's background is light gray when its item reports
 * selected and white otherwise.
 */
public class CollectorAdapter extends BaseQuickAdapter<ProductEntity, BaseViewHolder> {

    /**
     * Not tied to any item; each row bound after a change shows the new value, while rows already
     * on screen keep the old text until they are bound again.
     */
    private String selectedOrganName;

    public String getSelectedOrganName() {
        return selectedOrganName;
    }

    public void setSelectedOrganName(String selectedOrganName) {
        this.selectedOrganName = selectedOrganName;
    }

    public CollectorAdapter(int layoutResId) {
        super(layoutResId);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, ProductEntity item) {
        helper.setText(R.id.tvProductName, item.getProductName());
        helper.setText(R.id.tv_product_no, item.getProductNo());
        helper.setText(R.id.tvProductSpec, item.getProductSpec());
        helper.setText(R.id.tvCount, item.getProductCount());
        helper.setText(R.id.tvRealCount, item.getIdcodeCount());
        // Every row shows the same name; if it was never set, the value is null.
        helper.setText(R.id.tvOrganName, selectedOrganName);

        LinearLayout layout = helper.getView(R.id.layout_item);
        // Both branches set the background, so a recycled row never keeps the gray of a previously
        // selected item.
        if (item.isSelected()) {
            layout.setBackground(mContext.getResources().getDrawable(R.drawable.shape_corner_lightgray));
        } else {
            layout.setBackground(mContext.getResources().getDrawable(R.drawable.shape_corner_white));
        }
    }
}
