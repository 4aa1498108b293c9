/*
 * Renders each selected product as a row holding a horizontal strip of local images, and relays
 * clicks from that strip to one listener together with the row's position. The row's product text
 * and the delete icon's visibility depend on whether the bean is assigned. The host reads
 * row-level taps on the product text and delete icon through the adapter's own item-child click
 * listener.
 */
package com.fenridex.retailer.view.activity.complaint.adpter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.complaint.bean.SelectProductBean;

public class ProductAdapter extends BaseQuickAdapter<SelectProductBean,BaseViewHolder> {
    /**
     * Receives both image taps and image-delete taps; it is read when a click happens, so it can
     * be set after data is bound.
     */
    OnChildRecyclerViewItemClickListener onChildRecyclerViewItemClickListener;

    public OnChildRecyclerViewItemClickListener getOnChildRecyclerViewItemClickListener() {
        return onChildRecyclerViewItemClickListener;
    }

    public void setOnChildRecyclerViewItemClickListener(OnChildRecyclerViewItemClickListener onChildRecyclerViewItemClickListener) {
        this.onChildRecyclerViewItemClickListener = onChildRecyclerViewItemClickListener;
    }

    public ProductAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectProductBean item) {

        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // A fresh horizontal layout manager and nested ImageAdapter are built on every bind, so a
        // recycled row gets its images replaced rather than reused.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false));

        ImageAdapter  imageAdapter = new ImageAdapter(R.layout.item_iamge_complaint);
        recyclerView.setAdapter(imageAdapter);

        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getLayoutPosition is read at click time, so the parent index matches the row's
                // current place; for example, image 2 tapped in row 0 arrives as parent 0,
                // position 2.
                onChildRecyclerViewItemClickListener.OnChildRecyclerViewItemClick(adapter,view,helper.getLayoutPosition(),position);
            }
        });


        imageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                onChildRecyclerViewItemClickListener.OnChildRecyclerViewViewClick(adapter,view,helper.getLayoutPosition(),position);

            }
        });
        imageAdapter.setNewData(item.getImagePaths());

        if (item.isAssignment()) {
            // Joined with slashes, so name Milk, spec 1L, carton C01 and quantity 6 give
            // Milk/1L/C01/6; an unassigned row shows empty text instead.
            helper.setText(R.id.tv_product, String.format("%s/%s/%s/%s",item.getProductName(),item.getSpecMode(),item.getCartonCode(),item.getPackQuantity()));
            // The delete icon's setGone flag follows isAssignment, so visibility flips with each
            // bind rather than keeping a recycled row's state.
            helper.setGone(R.id.iv_delete,true);
        }else {
            helper.setText(R.id.tv_product, "");
            helper.setGone(R.id.iv_delete,false);
        }

        helper.addOnClickListener(R.id.tv_product);
        helper.addOnClickListener(R.id.iv_delete);

    }

    public interface OnChildRecyclerViewItemClickListener{
        void OnChildRecyclerViewItemClick(BaseQuickAdapter adapter, View view, int parent, int position);
        void OnChildRecyclerViewViewClick(BaseQuickAdapter adapter, View view, int parent, int position);
    }
}
