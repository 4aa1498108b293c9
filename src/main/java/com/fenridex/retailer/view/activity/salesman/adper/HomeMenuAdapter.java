/*
 * Builds a sectioned home screen from HomeBean items, where each item's view type picks one of
 * eight registered layouts: an image banner, a scrolling notice strip, grids or a vertical list of
 * menu entries, and section title rows. convert casts each item's payload from getT to whatever
 * its view type expects, so whoever builds the HomeBean list must pair every type with the
 * matching payload. On each bind, every nested RecyclerView gets a new child adapter. A tap on one
 * of its entries passes that entry's menuSrc to the one listener registered through
 * setOnSubRecycleViewItemClickListener. Banner taps open WebviewActivity with the banner's URL,
 * and taps on the notice strip open NoticeListActivity.
 */
package com.fenridex.retailer.view.activity.salesman.adper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.NoticeListActivity;
import com.fenridex.retailer.view.activity.WebviewActivity;
import com.fenridex.retailer.view.activity.bean.BannerData;
import com.fenridex.retailer.view.activity.bean.HomeBean;
import com.fenridex.retailer.view.activity.bean.HomeMenuBean;
import com.fenridex.retailer.view.activity.bean.NoticeData;
import com.fenridex.retailer.view.activity.bean.ScrollBanner;
import com.lorritra.library.utility.CommonHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuAdapter extends BaseMultiItemQuickAdapter<HomeBean, BaseViewHolder> {

    /**
     * Types 3, 4, 6 and 8 share the recycler layout and types 5 and 7 share the title layout, so
     * the view type decides how a row is bound rather than which layout it uses.
     */
    public HomeMenuAdapter(List<HomeBean> data) {
        super(data);
        //添加不同rul类型的布局
        addItemType(1, R.layout.item_home_menu_banner);
        addItemType(2, R.layout.item_home_menu_scrollbanner);
        addItemType(3, R.layout.item_home_menu_recycleview);
        addItemType(4, R.layout.item_home_menu_recycleview);
        addItemType(5, R.layout.item_home_menu_common_use_title);
        addItemType(6, R.layout.item_home_menu_recycleview);
        addItemType(7, R.layout.item_home_menu_common_use_title);
        addItemType(8, R.layout.item_home_menu_recycleview);
    }
    @Override
    protected void convert(BaseViewHolder helper, HomeBean item) {
        // Types 6 and 8 are bound the same way through initRecycleView; the other types each have
        // their own branch.
        switch (helper.getItemViewType()) {
            case 1:
                // The unchecked cast assumes a type 1 item carries a list of banner records;
                // initBaner then reads its size and elements.
                initBaner(helper.getView(R.id.banner),(List<BannerData.ReturnDataBean>) item.getT());
                break;
            case 2:
                initScrollBanner(helper.getView(R.id.scrollBanner),(List<NoticeData.ReturnDataBean>) item.getT());
                break;
            case 6:
                initRecycleView(helper.getView(R.id.recyclerView),(List<HomeMenuBean>) item.getT());
                break;
            case 4:
                initScanRecycleView(helper.getView(R.id.recyclerView),(List<HomeMenuBean>) item.getT());
                break;
            case 3:
                initPRRecycleView(helper.getView(R.id.recyclerView),(List<HomeMenuBean>) item.getT());
                break;
            // Type 5 carries a single HomeMenuBean, not a list; registering iv_add hands taps on
            // the add icon to the adapter's item child click listener.
            case 5:
                ((TextView) helper.getView(R.id.tv_name)).setText(((HomeMenuBean)item.getT()).getMenuName());
                helper.addOnClickListener(R.id.iv_add);
                break;
            case 8:
                initRecycleView(helper.getView(R.id.recyclerView),(List<HomeMenuBean>) item.getT());
                break;
            // Type 7 reuses the title layout but hides the description and, through setGone with
            // false, the add icon.
            case 7:
                ((TextView) helper.getView(R.id.tv_name)).setText(((HomeMenuBean)item.getT()).getMenuName());
                TextView textView = helper.getView(R.id.tv_des);
                textView.setVisibility(View.GONE);
                helper.setGone(R.id.iv_add,false);
                break;
        }
    }

    /**
     * Null until setOnSubRecycleViewItemClickListener is called; every nested click handler built
     * below calls it directly.
     */
    OnSubRecycleViewItemClickListener onSubRecycleViewItemClickListener;

    //首页轮播页逻辑
    private void initBaner(BGABanner banner,List<BannerData.ReturnDataBean> mList) {
        // Sizes the banner to the full screen width with height width / 2.23, e.g. 1080 px wide
        // gives (int) 484.3 = 484 px. The cast requires the banner's parent in the item layout to
        // be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        layoutParams.width = CommonHelper.getScreenWidth((Activity) mContext);
        layoutParams.height = (int) (CommonHelper.getScreenWidth((Activity) mContext) / 2.23f);
        banner.setLayoutParams(layoutParams);
        // Only a one-item list turns autoplay off; empty lists and lists of two or more autoplay.
        if (mList.size() == 1) {
            banner.setAutoPlayAble(false);
        } else {
            banner.setAutoPlayAble(true);
        }
        // A banner tap opens the web page only when the record's contentUrl is non-empty;
        // otherwise the tap does nothing.
        banner.setDelegate((BGABanner.Delegate<View, BannerData.ReturnDataBean>) (banner1, itemView, model, position) -> {
            if (!TextUtils.isEmpty(model.getContentUrl())) {
                mContext.startActivity(new Intent(mContext, WebviewActivity.class)
                        .putExtra("url", model.getContentUrl()));
            }
        });
        // For each page, the banner inflates the content layout and this callback loads the
        // record's picUrl into its SimpleDraweeView.
        banner.setAdapter((BGABanner.Adapter<View, BannerData.ReturnDataBean>) (banner12, itemView, model, position) -> {
            SimpleDraweeView draweeView = itemView.findViewById(R.id.sdv_item_fresco_content);
            draweeView.setImageURI(Uri.parse(model.getPicUrl()));

        });

        banner.setData(R.layout.homerecycle_top_banner_content, mList, null);
    }

    //首页公告滚动逻辑
    private void initScrollBanner(ScrollBanner scrollBanner,List<NoticeData.ReturnDataBean> mList) {
        // One string per notice, in list order, taken from its content field.
        List<String> infos = new ArrayList<>();
        for (NoticeData.ReturnDataBean returnDataBean : mList){
            infos.add(returnDataBean.getContent());
        }
        // Stopping first means a rebind replaces the running scroll with the new strings and
        // restarts it, instead of starting a second scroll over the old list.
        scrollBanner.stopScroll();
        scrollBanner.setList(infos);
        scrollBanner.startScroll();
        scrollBanner.setOnClickListener(v -> mContext.startActivity(new Intent(mContext, NoticeListActivity.class)));
    }

    /**
     * 自定义mRecyclerView
     */
    private void initScanRecycleView(RecyclerView mRecyclerView, List<HomeMenuBean> mList) {
        // Type 4: a four-column grid of HomeMenuScanAdapter cells using the scan item layout.
        HomeMenuScanAdapter adapter = new HomeMenuScanAdapter(R.layout.item_home_menu_scan);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(mContext, 4);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setNewData(mList);
        // A tap forwards the tapped entry's menuSrc, the same value the child adapter shows as the
        // image resource.
        adapter.setOnItemClickListener((adapter1, view, position) -> onSubRecycleViewItemClickListener.onSubRecycleViewItemClick(((HomeMenuBean)adapter1.getItem(position)).getMenuSrc()));
    }
    /**
     * 自定义mRecyclerView 绩效考核
     */
    private void initPRRecycleView(RecyclerView mRecyclerView, List<HomeMenuBean> mList) {
        // Type 3: a vertical, non-reversed list of HomeMenuPRAdapter rows with icon, name and
        // description.
        HomeMenuPRAdapter adapter = new HomeMenuPRAdapter(R.layout.fragment_home_menu_item);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext , LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setNewData(mList);
        adapter.setOnItemClickListener((adapter1, view, position) -> onSubRecycleViewItemClickListener.onSubRecycleViewItemClick(((HomeMenuBean)adapter1.getItem(position)).getMenuSrc()));
    }

    /**
     * 自定义mRecyclerView
     */
    private void initRecycleView(RecyclerView mRecyclerView, List<HomeMenuBean> mList) {
        // Types 6 and 8: the same four-column grid and adapter as initScanRecycleView, but with
        // the common-use cell layout.
        HomeMenuScanAdapter adapter = new HomeMenuScanAdapter(R.layout.item_home_common_use);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(mContext, 4);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setNewData(mList);
        adapter.setOnItemClickListener((adapter1, view, position) ->
                onSubRecycleViewItemClickListener.onSubRecycleViewItemClick(((HomeMenuBean)adapter1.getItem(position)).getMenuSrc()));

    }

    /**
     * Receives the menuSrc of the tapped nested entry, which the host uses to tell entries apart.
     */
    public interface OnSubRecycleViewItemClickListener{
        void onSubRecycleViewItemClick(int menuSrc);
    }

    public void setOnSubRecycleViewItemClickListener(OnSubRecycleViewItemClickListener listener){
        onSubRecycleViewItemClickListener = listener;
    }
}
