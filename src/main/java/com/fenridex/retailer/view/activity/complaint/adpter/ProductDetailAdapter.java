package com.fenridex.retailer.view.activity.complaint.adpter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.complaint.bean.SelectProductBean;

public class ProductDetailAdapter extends BaseQuickAdapter<SelectProductBean,BaseViewHolder> {
    OnChildRecyclerViewItemClickListener onChildRecyclerViewItemClickListener;

    public OnChildRecyclerViewItemClickListener getOnChildRecyclerViewItemClickListener() {
        return onChildRecyclerViewItemClickListener;
    }

    public void setOnChildRecyclerViewItemClickListener(OnChildRecyclerViewItemClickListener onChildRecyclerViewItemClickListener) {
        this.onChildRecyclerViewItemClickListener = onChildRecyclerViewItemClickListener;
    }

    public ProductDetailAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectProductBean item) {

        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false));

        // Resolves to the inner ImageAdapter below, since a member class takes precedence over the
        // same-named class in the package.
        ImageAdapter  imageAdapter = new ImageAdapter(R.layout.item_iamge_complaint_saller);
        recyclerView.setAdapter(imageAdapter);

        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row index comes from getLayoutPosition at click time, paired with the image
                // index inside the strip.
                onChildRecyclerViewItemClickListener.OnChildRecyclerViewItemClick(adapter,view,helper.getLayoutPosition(),position);
            }
        });


        imageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                onChildRecyclerViewItemClickListener.OnChildRecyclerViewViewClick(adapter,view,helper.getLayoutPosition(),position);

            }
        });
        // Image URLs, not local paths, feed the strip; the inner adapter loads them as given.
        imageAdapter.setNewData(item.getImageUrls());
            // Always filled here, unlike the editable row, in the form name/spec/carton/quantity.
            helper.setText(R.id.tv_product, String.format("%s/%s/%s/%s",item.getProductName(),item.getSpecMode(),item.getCartonCode(),item.getPackQuantity()));


    }

    public interface OnChildRecyclerViewItemClickListener{
        void OnChildRecyclerViewItemClick(BaseQuickAdapter adapter, View view, int parent, int position);
        void OnChildRecyclerViewViewClick(BaseQuickAdapter adapter, View view, int parent, int position);
    }

    /**
     * Loads each string as a complete URI; an empty string clears the image.
     */
    public class ImageAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
        public ImageAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            SimpleDraweeView image = helper.getView(R.id.iv_whole_goods_show_photo);
            if (TextUtils.isEmpty(item)) {
                image.setImageURI("");
            }else {
                image.setImageURI(Uri.parse(item));
            }

        }

    }
}
