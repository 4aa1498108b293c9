package com.fenridex.retailer.view.activity.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.entity.ProductEntity;

/**
 * Fills each row of a BaseQuickAdapter list with a ProductEntity's product name, number, spec and
 * count. The layout is chosen by the caller through the constructor, and it must contain those
 * four view ids.
 */
public class SalesSendAdapter extends BaseQuickAdapter<ProductEntity, BaseViewHolder> {

    public SalesSendAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, ProductEntity productEntity) {
        baseViewHolder.setText(R.id.tvProductName, productEntity.getProductName());
        baseViewHolder.setText(R.id.tv_product_no, productEntity.getProductNo());
        baseViewHolder.setText(R.id.tvProductSpec, productEntity.getProductSpec());
        // The count is the last field written; no idcode count or organ name is shown.
        baseViewHolder.setText(R.id.tvCount, productEntity.getProductCount());
    }
}
