/*
 * Binds HomeMenuBean entries in a drag-reorderable list where each cell shows the menu's image
 * resource and name. Selected entries show the iv_selected mark on one background, and the rest
 * hide it on another. Dragging and item moves come from BaseItemDraggableAdapter; this class only
 * draws each cell from the item's selected flag.
 */
package com.fenridex.retailer.view.activity.salesman.adper;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.bean.HomeMenuBean;

import java.util.List;

public class HomeMenuEditAdapter extends BaseItemDraggableAdapter<HomeMenuBean, BaseViewHolder> {
    public HomeMenuEditAdapter(int layoutResId, List<HomeMenuBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeMenuBean item) {
        ImageView imageView = helper.getView(R.id.iv_selected);
        RelativeLayout relativeLayout = helper.getView(R.id.layout_relate);
        // Both branches set the mark's visibility and the background, because recycled holders
        // keep whatever the previous item left there.
        if (item.isSelected()) {
            imageView.setVisibility(View.VISIBLE);
            relativeLayout.setBackgroundResource(R.drawable.bg_edit_common_menu);
        } else {
            imageView.setVisibility(View.GONE);
            relativeLayout.setBackgroundResource(R.drawable.bg_edit_other_menu);
        }
        // menuSrc is used as a drawable resource id here.
        helper.setImageResource(R.id.simpleDraweeView,item.getMenuSrc());
        helper.setText(R.id.tv_menu_name,item.getMenuName());
    }
}
