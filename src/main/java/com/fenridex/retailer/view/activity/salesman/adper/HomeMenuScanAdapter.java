/*
 * Binds HomeMenuBean entries into grid cells, showing menuSrc as an image resource on the
 * SimpleDraweeView and menuName in tv_receive. HomeMenuAdapter uses it with two different cell
 * layouts, so both must contain those two ids.
 */
package com.fenridex.retailer.view.activity.salesman.adper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.bean.HomeMenuBean;

public class HomeMenuScanAdapter extends BaseQuickAdapter<HomeMenuBean, BaseViewHolder> {

    public HomeMenuScanAdapter(int layoutResId){
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeMenuBean item) {
        SimpleDraweeView imageView = helper.getView(R.id.simpleDraweeView);
        imageView.setImageResource(item.getMenuSrc());
        helper.setText(R.id.tv_receive, item.getMenuName());
    }
}
