/*
 * Binds HomeMenuBean entries into rows with an icon, a name and a description. HomeMenuAdapter
 * uses it for its type 3 vertical list and supplies the data through setNewData.
 */
package com.fenridex.retailer.view.activity.salesman.adper;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.bean.HomeMenuBean;

/*
 * 绩效考核模块主页 条目展示
 * */
public class HomeMenuPRAdapter extends BaseQuickAdapter<HomeMenuBean, BaseViewHolder> {

    public HomeMenuPRAdapter(int layoutResId){
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeMenuBean item) {
        ImageView ivMenuItem = helper.getView(R.id.ivMenuItem);
        // menuSrc is treated as a drawable resource id; it is also the value HomeMenuAdapter
        // forwards when the row is tapped.
        ivMenuItem.setImageResource(item.getMenuSrc());
        helper.setText(R.id.tvMenuItem,item.getMenuName());
        helper.setText(R.id.tvMenuItemContent,item.getMenuDec());
    }
}
