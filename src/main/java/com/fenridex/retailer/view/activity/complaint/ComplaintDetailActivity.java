/*
 * Shows one complaint's details read-only, fetched from the server by the id passed in the
 * launching intent. initView reads the intent extras, binds the views and sets up a vertical
 * product list and three horizontal image strips, then shows a progress dialog and calls getList.
 * getList runs a BaseRunnableComplaint on a thread pool, and the Handler field receives its
 * results. On success the Handler parses the JSON into a ReturnDataBean and passes it to showData,
 * which fills the fields and then calls setSalerInfo to relabel or hide the seller and voucher
 * sections according to the source-of-goods code. Tapping any image opens PhotoViewActivity with
 * that image's URL, and two arrow icons collapse or expand the seller and voucher panels through
 * onClick.
 */
package com.fenridex.retailer.view.activity.complaint;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.runnable.BaseRunnableComplaint;
import com.fenridex.retailer.view.activity.complaint.adpter.ProductDetailAdapter;
import com.fenridex.retailer.view.activity.complaint.bean.ComplaintDetailData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.ThreadUtils;

import java.util.Map;

public class ComplaintDetailActivity extends AppBaseActivity {
    private RecyclerView rv_whole_goods; //实物缩略图
    private RecyclerView rv_product; //商品集合
    private RecyclerView rv_saler_info; //卖家信息缩率图
    private RecyclerView rv_transaction_voucher; //交易凭证
    /**
     * Open/closed state of the two collapsible panels. Both start true, so the first arrow tap in
     * onClick flips the flag to false and hides its panel.
     */
    boolean isShowSalerInfo = true;
    boolean isShowTransactionVoucher = true;
    private LinearLayoutCompat linear_transaction_voucher; //交易凭证
    private ImageView iv_transaction_voucher; // 交易凭证打开箭头
    private ImageView iv_saler_info; //卖家信息打开箭头
    private LinearLayoutCompat layout_saler_info; //卖家信息
    private TextView tv_id; //编号
    private TextView tv_scp_name; //商超名称
    private TextView tv_scp_phone; //商超联系方式
    private TextView tv_find_date; //发现日期
    private TextView tv_physical; //实物
    private TextView tv_source; //商品来源
    private TextView tv_state; //状态
    private TextView tv_remark; //备注
    private TextView et_saler_info_name;  //卖家名称
    private TextView et_saler_info_linker; //联系人
    private TextView et_saler_info_phone; //联系电话
    private TextView et_saler_info_address; //卖家地址
    private TextView et_transaction_voucher_remark; //置换备注
    private TextView et_problem_description; //问题描述
    private TextView et_corporate_account; //公司账号

    private LinearLayout layout_saler_info_linker;
    private LinearLayout layout_saler_info_address;
    private LinearLayout layout_transaction_voucher;
    private TextView tv_saler_info_name_title; //卖家信息名称
    private TextView tv_saler_info_linker_title; //卖家联系人标题
    private TextView tv_saler_info_address_title; //卖家地址标题
    private TextView tv_transaction_voucher_title; //交易凭证标题
    private TextView tv_whole_goods_title; //实物标题

    /**
     * The image adapters hold image URL strings. The whole-goods and voucher strips share the
     * ImageAdapter class and its item layout, while the seller strip uses SellerImageAdapter with
     * a different layout.
     */
    ProductDetailAdapter productAdapter;
    ImageAdapter wholeGoodsImageAdapter;
    SellerImageAdapter sellerInfoImageAdapter;
    ImageAdapter txVoucherImageAdapter;

    /**
     * Complaint id taken from the intent extras. It is sent as the "id" request parameter in
     * getList and displayed as-is in tv_id by showData.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_complaint_detail);
    }

    @Override
    protected void initView() {
        // getExtras() is dereferenced directly, so the launching intent must carry extras with
        // "id" and "status".
        id = getIntent().getExtras().getString("id");
        String status = getIntent().getExtras().getString("status");
        setHeader("投诉详情", true, 0, R.drawable.ic_left_arrow,
                false, 0, 0,
                null);
        linear_transaction_voucher = findViewById(R.id.linear_transaction_voucher);
        iv_transaction_voucher = findViewById(R.id.iv_transaction_voucher);
        iv_saler_info = findViewById(R.id.iv_saler_info);
        layout_saler_info = findViewById(R.id.layout_saler_info);


        tv_id = findViewById(R.id.tv_id);
        tv_scp_name = findViewById(R.id.tv_scp_name);
        tv_scp_phone = findViewById(R.id.tv_scp_phone);
        tv_find_date = findViewById(R.id.tv_find_date);
        tv_physical = findViewById(R.id.tv_physical);
        rv_product = findViewById(R.id.rv_product);
        tv_source = findViewById(R.id.tv_source);
        tv_state = findViewById(R.id.tv_state);
        tv_remark = findViewById(R.id.tv_remark);
        // The status label comes from the launching screen, not from the fetched detail, so it is
        // shown before the request returns.
        tv_state.setText(status);

        et_saler_info_name = findViewById(R.id.et_saler_info_name);
        et_saler_info_linker = findViewById(R.id.et_saler_info_linker);
        et_saler_info_phone = findViewById(R.id.et_saler_info_phone);
        et_saler_info_address = findViewById(R.id.et_saler_info_address);
        et_transaction_voucher_remark = findViewById(R.id.et_transaction_voucher_remark);
        et_problem_description = findViewById(R.id.et_problem_description);
        et_corporate_account = findViewById(R.id.et_corporate_account);

        tv_saler_info_name_title = findViewById(R.id.tv_saler_info_name_title);
        layout_saler_info_linker = findViewById(R.id.layout_saler_info_linker);
        tv_saler_info_linker_title = findViewById(R.id.tv_saler_info_linker_title);
        layout_saler_info_address = findViewById(R.id.layout_saler_info_address);
        tv_saler_info_address_title = findViewById(R.id.tv_saler_info_address_title);
        layout_transaction_voucher = findViewById(R.id.layout_transaction_voucher);
        tv_transaction_voucher_title = findViewById(R.id.tv_transaction_voucher_title);

        tv_whole_goods_title = findViewById(R.id.tv_whole_goods_title);

        // Product rows stack vertically. Each row's images are handled inside ProductDetailAdapter
        // and reported back through the listener registered in setListener.
        rv_product.setLayoutManager(new LinearLayoutManager(this));
        productAdapter = new ProductDetailAdapter(R.layout.item_product_complaint_detail);
        rv_product.setAdapter(productAdapter);
        initImageRecycleview();
        // The dialog is dismissed at the top of the Handler callback for every message code, so
        // every result the runnable reports closes it.
        MyDialog.showProgressDialog(this, "",
                "正在获取数据...");
        getList();
    }

    /**
     * Builds the three horizontal image strips: whole goods, seller info and transaction voucher.
     * Each strip starts empty until showData calls setNewData. Each click listener casts the
     * tapped item to its URL string and opens PhotoViewActivity with it under the "imageUrl"
     * extra.
     */
    private void initImageRecycleview() {


        rv_whole_goods = findViewById(R.id.rv_whole_goods);
        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // setNewData does not force a relayout of the parent.
        rv_whole_goods.setHasFixedSize(true);
        //will Horizontal Layout
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_whole_goods.setLayoutManager(layoutManager);
        wholeGoodsImageAdapter = new ImageAdapter(
                R.layout.item_iamge_complaint);
        rv_whole_goods.setAdapter(wholeGoodsImageAdapter);
        wholeGoodsImageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because the adapter is typed BaseQuickAdapter<String, ...>, so
                // every item is a URL string.
                String url = (String) adapter.getItem(position);
                startActivity(new Intent(ComplaintDetailActivity.this, PhotoViewActivity.class)
                        .putExtra("imageUrl", url));
            }
        });

        rv_saler_info = findViewById(R.id.rv_saler_info);
        rv_saler_info.setHasFixedSize(true);
        //will Horizontal Layout
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_saler_info.setLayoutManager(layoutManager2);
        sellerInfoImageAdapter = new SellerImageAdapter(
                R.layout.item_iamge_complaint_saller);
        rv_saler_info.setAdapter(sellerInfoImageAdapter);
        sellerInfoImageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String url = (String) adapter.getItem(position);
                startActivity(new Intent(ComplaintDetailActivity.this, PhotoViewActivity.class)
                        .putExtra("imageUrl", url));
            }
        });


        rv_transaction_voucher = findViewById(R.id.rv_transaction_voucher);
        rv_transaction_voucher.setHasFixedSize(true);
        //will Horizontal Layout
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_transaction_voucher.setLayoutManager(layoutManager3);

        txVoucherImageAdapter = new ImageAdapter(
                R.layout.item_iamge_complaint);
        rv_transaction_voucher.setAdapter(txVoucherImageAdapter);
        txVoucherImageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String url = (String) adapter.getItem(position);
                startActivity(new Intent(ComplaintDetailActivity.this, PhotoViewActivity.class)
                        .putExtra("imageUrl", url));
            }
        });
    }

    /**
     * Copies every field of the response into the views and pushes the three URL lists and the
     * product list into their adapters. setSalerInfo runs last and decides which of these views
     * stay visible and how they are titled.
     */
    private void showData(ComplaintDetailData.ReturnDataBean returnDataBean) {
        tv_id.setText(id);
        tv_remark.setText(returnDataBean.getRemark());
        tv_find_date.setText(returnDataBean.getDiscoverDate());
        // Only the exact string "1" gets the received-goods label. Null or any other value falls
        // to the no-goods-with-evidence label.
        if ("1".equals(returnDataBean.getIsGoodsReceived())) {
            tv_physical.setText("收到实物");
        } else {
            tv_physical.setText("无实物（有证据）");
        }
        // The seller-name row shows a person or a shop depending on the source. For source "3" or
        // "4" it shows getSellerContact, and setSalerInfo retitles the row as a name. For source
        // "1" or "2" it shows getSellerShopName, and the row is titled as a shop.
        if ("3".equals(returnDataBean.getSourceOfGoods()) || "4".equals(returnDataBean.getSourceOfGoods())) {
            et_saler_info_name.setText(returnDataBean.getSellerContact());
        } else {
            et_saler_info_name.setText(returnDataBean.getSellerShopName());
        }
        tv_scp_name.setText(returnDataBean.getScpName());
        tv_scp_phone.setText(returnDataBean.getScpPhoneNumber());
        tv_source.setText(returnDataBean.getSourceOfGoodsName());
        et_saler_info_linker.setText(returnDataBean.getSellerContact());
        et_saler_info_phone.setText(returnDataBean.getSellerPhoneNumber());
        et_saler_info_address.setText(returnDataBean.getSellerAddress());
        // setNewData replaces each adapter's list outright, so the strips show exactly the
        // server's URLs, in the server's order.
        sellerInfoImageAdapter.setNewData(returnDataBean.getSellerInfoImgUrls());
        txVoucherImageAdapter.setNewData(returnDataBean.getTxVoucherImgUrls());
        wholeGoodsImageAdapter.setNewData(returnDataBean.getWholeGoodsImgUrls());
        et_transaction_voucher_remark.setText(returnDataBean.getReplacement());
        et_problem_description.setText(returnDataBean.getDescription());
        et_corporate_account.setText(returnDataBean.getAccountNumber());
        productAdapter.setNewData(returnDataBean.getProducts());

        setSalerInfo(returnDataBean);

    }

    // Adjusts seller and voucher sections to the source of the goods
    private void setSalerInfo(ComplaintDetailData.ReturnDataBean returnDataBean) {
        // Each known source code sets its own titles and visibilities. "1" shows every seller and
        // voucher row. "2" hides the seller address and the whole voucher block. "3" hides the
        // contact row and the seller images, and shows voucher images without the remark. "4"
        // hides the contact, the address and the seller images. Any other value, including null,
        // matches no branch and leaves the layout's default state.
        String salerInfoType = returnDataBean.getSourceOfGoods();
        if ("1".equals(salerInfoType)) {
            // With no voucher images, the section is retitled as a replacement, the image strip is
            // hidden and only the remark text is shown. For example, 0 URLs gives the remark only,
            // while 2 URLs gives the strip plus the remark, under the voucher title.
            if (returnDataBean.getTxVoucherImgUrls().size() == 0) {
                tv_transaction_voucher_title.setText("置换");
                rv_transaction_voucher.setVisibility(View.GONE);
                et_transaction_voucher_remark.setVisibility(View.VISIBLE);
            } else {
                tv_transaction_voucher_title.setText("交易凭证");
                rv_transaction_voucher.setVisibility(View.VISIBLE);
                et_transaction_voucher_remark.setVisibility(View.VISIBLE);
            }
            tv_saler_info_name_title.setText("店名");
            layout_saler_info_linker.setVisibility(View.VISIBLE);
            tv_saler_info_linker_title.setText("联系人");
            layout_saler_info_address.setVisibility(View.VISIBLE);
            tv_saler_info_address_title.setText("地址");
            rv_saler_info.setVisibility(View.VISIBLE);
            layout_transaction_voucher.setVisibility(View.VISIBLE);
            // Both the inner block and the outer collapsible container are made visible here. This
            // overrides a collapse made with the arrow before the data arrived.
            linear_transaction_voucher.setVisibility(View.VISIBLE);


            tv_whole_goods_title.setText("货物整体");

        } else if ("2".equals(salerInfoType)) {
            tv_saler_info_name_title.setText("店铺名");
            layout_saler_info_linker.setVisibility(View.VISIBLE);
            tv_saler_info_linker_title.setText("发货人");
            layout_saler_info_address.setVisibility(View.GONE);
            rv_saler_info.setVisibility(View.VISIBLE);
            // Source "2" hides the voucher block at both levels, along with its strip and remark,
            // so the voucher arrow toggle has nothing to reveal.
            layout_transaction_voucher.setVisibility(View.GONE);
            linear_transaction_voucher.setVisibility(View.GONE);
            rv_transaction_voucher.setVisibility(View.GONE);
            et_transaction_voucher_remark.setVisibility(View.GONE);

            tv_whole_goods_title.setText("货物整体及快递运单");

        } else if ("3".equals(salerInfoType)) {
            tv_saler_info_name_title.setText("姓名");
            layout_saler_info_linker.setVisibility(View.GONE);
            layout_saler_info_address.setVisibility(View.VISIBLE);
            tv_saler_info_address_title.setText("发货地址");
            rv_saler_info.setVisibility(View.GONE);
            layout_transaction_voucher.setVisibility(View.VISIBLE);
            linear_transaction_voucher.setVisibility(View.VISIBLE);
            tv_transaction_voucher_title.setText("交易凭证");
            rv_transaction_voucher.setVisibility(View.VISIBLE);

            tv_whole_goods_title.setText("货物整体及快递运单");
            // Unlike "1" and "4", source "3" always shows the voucher strip and never the remark,
            // even when the voucher list is empty.
            et_transaction_voucher_remark.setVisibility(View.GONE);
        } else if ("4".equals(salerInfoType)) {
            tv_saler_info_name_title.setText("姓名");
            layout_saler_info_linker.setVisibility(View.GONE);
            layout_saler_info_address.setVisibility(View.GONE);
            rv_saler_info.setVisibility(View.GONE);
            layout_transaction_voucher.setVisibility(View.VISIBLE);
            linear_transaction_voucher.setVisibility(View.VISIBLE);

            // Same empty-voucher rule as source "1": no images switches the section to the
            // replacement title and shows only the remark.
            if (returnDataBean.getTxVoucherImgUrls().size() == 0) {
                tv_transaction_voucher_title.setText("置换");
                rv_transaction_voucher.setVisibility(View.GONE);
                et_transaction_voucher_remark.setVisibility(View.VISIBLE);
            } else {
                tv_transaction_voucher_title.setText("交易凭证");
                rv_transaction_voucher.setVisibility(View.VISIBLE);
                et_transaction_voucher_remark.setVisibility(View.VISIBLE);
            }
            tv_whole_goods_title.setText("货物整体");
        }
    }

    @Override
    protected void setListener() {
        iv_transaction_voucher.setOnClickListener(this);
        iv_saler_info.setOnClickListener(this);

        productAdapter.setOnChildRecyclerViewItemClickListener(new ProductDetailAdapter.OnChildRecyclerViewItemClickListener() {
            @Override
            public void OnChildRecyclerViewItemClick(BaseQuickAdapter adapter, View view, int position, int childPosition) {
                // Here adapter is the nested image adapter of the tapped product row, so
                // childPosition indexes its URLs, and position (the product row) is not needed.
                String url = (String) adapter.getItem(childPosition);
                startActivity(new Intent(ComplaintDetailActivity.this, PhotoViewActivity.class)
                        .putExtra("imageUrl", url));
            }

            @Override
            public void OnChildRecyclerViewViewClick(BaseQuickAdapter adapter, View view, int position, int childPosition) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_saler_info:
                isShowSalerInfo = !isShowSalerInfo;
                if (isShowSalerInfo) {
                    layout_saler_info.setVisibility(View.VISIBLE);
                    iv_saler_info.setImageResource(R.drawable.icon_arrow_up_complaint);
                } else {
                    layout_saler_info.setVisibility(View.GONE);
                    iv_saler_info.setImageResource(R.drawable.icon_arrow_down);
                }
                break;
            case R.id.iv_transaction_voucher:
                isShowTransactionVoucher = !isShowTransactionVoucher;
                if (isShowTransactionVoucher) {
                    linear_transaction_voucher.setVisibility(View.VISIBLE);
                    iv_transaction_voucher.setImageResource(R.drawable.icon_arrow_up_complaint);
                } else {
                    linear_transaction_voucher.setVisibility(View.GONE);
                    iv_transaction_voucher.setImageResource(R.drawable.icon_arrow_down);
                }
                break;

        }
    }

    /**
     * Binds one URL per item into a SimpleDraweeView. An empty or null URL sets an empty URI, so a
     * recycled view does not keep showing the previous item's image.
     */
    public class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


        public ImageAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, String wholeGood) {
            SimpleDraweeView iv_whole_goods_show_photo = helper.getView(R.id.iv_whole_goods_show_photo);
            if (TextUtils.isEmpty(wholeGood)) {
                iv_whole_goods_show_photo.setImageURI("");
            } else {
                iv_whole_goods_show_photo.setImageURI(Uri.parse(wholeGood));
            }
        }
    }

    /**
     * Binds the same way as ImageAdapter but is built with the seller item layout. That layout
     * must also contain a view with id iv_whole_goods_show_photo.
     */
    public class SellerImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public SellerImageAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, String wholeGood) {
            SimpleDraweeView iv_whole_goods_show_photo = helper.getView(R.id.iv_whole_goods_show_photo);
            if (TextUtils.isEmpty(wholeGood)) {
                iv_whole_goods_show_photo.setImageURI("");
            } else {
                iv_whole_goods_show_photo.setImageURI(Uri.parse(wholeGood));
            }
        }
    }


    /**
     * Starts with MyApp.getUserParams(), adds the complaint id, and targets "qr/complaint/detail".
     * The request runs on the ThreadUtils executor, off the main thread, and its results reach the
     * activity only through the Handler.
     */
    private void getList() {
        Map<String, String> params = MyApp.getUserParams();
        params.put("id", id);
        BaseRunnableComplaint runnable = new BaseRunnableComplaint(this, handler);
        runnable.setTargetUrl("qr/complaint/detail");
        runnable.setParams(params);
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    /**
     * Created during field initialisation on the main thread, so it is bound to the main Looper
     * and its callback can update views directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    String[] object = (String[]) msg.obj;
                    // For code 0, msg.obj is a String array whose index 1 holds the detail JSON.
                    // For codes -1 and -2, index 0 holds the text shown in the toast.
                    ComplaintDetailData.ReturnDataBean returnDataBean = new Gson().fromJson(object[1], ComplaintDetailData.ReturnDataBean.class);
                    showData(returnDataBean);
                    break;
                case -1:
                case -2:
                    String[] object1 = (String[]) msg.obj;
                    MyDialog.showToast(ComplaintDetailActivity.this, object1[0]);
                    break;
                // For code -9, msg.obj is a plain String rather than an array, so it is cast
                // separately. Any other code only closes the dialog.
                case -9:
                    String content = (String) msg.obj;
                    MyDialog.showToast(ComplaintDetailActivity.this, content);
                    break;

            }

            // Returning false lets the Handler's own handleMessage run after this callback, and
            // the default implementation does nothing.
            return false;
        }
    });
}
