/*
 * Binds each local image path to a thumbnail cell with a delete icon; an empty path shows a blank
 * image and hides the icon, so it can serve as an empty slot.
 */
package com.fenridex.retailer.view.activity.complaint.adpter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenridex.retailer.R;

public class ImageAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    public ImageAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView ivDelete = helper.getView(R.id.iv_delete);
        SimpleDraweeView image = helper.getView(R.id.iv_whole_goods_show_photo);
        if (TextUtils.isEmpty(item)) {
            image.setImageURI("");
            ivDelete.setVisibility(View.GONE);
        }else {
            image.setImageURI(Uri.parse("file://" + item));
            ivDelete.setVisibility(View.VISIBLE);
        }
        // Taps on the delete icon reach the adapter's item-child click listener rather than the
        // item click listener.
        helper.addOnClickListener(R.id.iv_delete);


    }
}
