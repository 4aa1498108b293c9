/*
 * Builds and submits a product complaint form. The user's role decides whether salesman or SCP
 * contact data is filled in, and the goods source decides which seller fields, voucher options and
 * photo groups are shown and which confirm() requires before posting the result as JSON. Each
 * photo group is kept as two lists: local paths for thumbnails, where an empty string stands for
 * the add tile, and server image ids that uploadImage fills in after each pick. Product picks, SCP
 * choice and photo picks all come back through onActivityResult, routed by request code and by the
 * isSelectProduct flag that is set just before each launch. The shared fields imagePosition and
 * imageChildPosition remember which slot a pick and its upload belong to, and each new pick
 * overwrites them.
 */
package com.fenridex.retailer.view.activity.complaint;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.GlideEngine;
import com.fenridex.retailer.view.activity.complaint.adpter.ImageAdapter;
import com.fenridex.retailer.view.activity.complaint.adpter.ProductAdapter;
import com.fenridex.retailer.view.activity.complaint.adpter.SellerImageAdapter;
import com.fenridex.retailer.view.activity.complaint.bean.GetPhysicalBean;
import com.fenridex.retailer.view.activity.complaint.bean.ProductUploadBean;
import com.fenridex.retailer.view.activity.complaint.bean.SelectProductBean;
import com.fenridex.retailer.view.activity.complaint.bean.UploadImageData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.DateTimeHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Serves as the child-click and long-click listener for the product rows, while onClick handles
 * the plain view clicks registered in setListener.
 */
public class ComplaintAddActivity extends AppBaseActivity implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemLongClickListener {
    private LinearLayout layout_salse;
    private LinearLayout layout_sales_scp;//销售相关
    private LinearLayout layout_scp;//scp相关
    private TextView tv_sales_name;//销售姓名
    private TextView tv_sales_phone;//销售电话
    private TextView tv_organ_name_title;//机构名title
    private TextView tv_organ_name;//机构名
    private TextView tv_organ_phone;//机构电话
    private TextView tv_scp_name;//scp机构名
    private TextView tv_scp_phone;//scp机构电话
    private TextView tv_transaction_voucher;//交易凭证
    private EditText et_transaction_voucher_remark;//备注
    private LinearLayoutCompat linear_transaction_voucher;
    private LinearLayout layout_saler_info_address;
    private LinearLayout layout_saler_info_linker;
    private TextView tv_saler_info_address_title;//销售地址title
    private TextView tv_saler_info_linker_title;//销售联系人title
    private LinearLayout layout_tips_title;
    private ImageView tv_saler_info;//零售商信息
    private ImageView iv_add;
    private TextView tv_source;//货物来源
    private TextView tv_physical;//是否收到实物
    private TextView tv_find_date;//发现日期
    private RecyclerView rv_product;//产品list
    private LinearLayoutCompat layout_saler_info;//零售商信息
    private RecyclerView rv_saler_info;
    private RecyclerView rv_whole_goods;//整体物品
    private RecyclerView rv_transaction_voucher;
    private EditText et_saler_info_name;//商户信息
    private EditText et_saler_info_linker;
    private EditText et_saler_info_phone;
    private EditText et_saler_info_address;

    private Button btn_confirm;
    private Button btn_reset;

    /**
     * Intent extras, read once in initView for an optional preselected product under the "info"
     * key.
     */
    Bundle mBundle;
    /**
     * Renders productList; the code changes productList in place and then calls
     * notifyDataSetChanged, so rows must never be replaced by a new list object.
     */
    ProductAdapter productAdapter;

    /**
     * Set to true when the product chooser is opened and to false by getPic; onActivityResult uses
     * it to tell a product result from a photo result, because both use request codes taken from
     * row indexes or small numbers.
     */
    private boolean isSelectProduct = true;//是选择产品还是选择图片

    /**
     * Each option's id string is what gets stored and sent, while its description is only shown in
     * the picker and the text view.
     */
    List<GetPhysicalBean> getPhysical = new ArrayList<>();//收到实物？
    List<GetPhysicalBean> getSource = new ArrayList<>();//货物来源
    List<GetPhysicalBean> transactionVoucherList = new ArrayList<>();//交易凭证或置换

    List<SelectProductBean> productList = new ArrayList<>();//产品list
    boolean isShowSalerInfo = true;//是否展开零售商信息
    boolean isShowTransactionVoucher = true;//是否展开交易凭证
    /**
     * Holds "" until the user picks in the voucher picker, and the source picker resets it to ""
     * so that a choice made for one source is not carried over to another.
     */
    private String transactionVoucher = "";//交易凭证的选项id
    String salesmanName = "";//销售人名
    String salesmanPhoneNumber = "";//销售人电话
    String scpName = "";//机构名
    String scpId = "";//机构信息id
    String scpPhoneNumber = "";//机构电话
    String discoverDate = "";//发现日期
    /**
     * Stays "" until picked, and confirm refuses to submit while it is empty.
     */
    String isGoodsReceived = "";//是否收到实物
    String sourceOfGoods = "";//货物来源
    String sellerShopName = "";//商户名称
    String sellerContact = "";//商户联系人
    String sellerPhoneNumber = "";//商户联系电话
    String sellerAddress = "";//商户地址
    /**
     * Filled from the remark box on confirm; the same text is checked as the process note when the
     * voucher option is chosen and as the replacement details otherwise.
     */
    String replacement = "";//置换
    String description = "";//问题描述
    String accountNumber = "";//农户交易时所用的企业账号

    /**
     * Server ids of uploaded seller photos, in the same order as the filled entries of
     * sellerInfoImgIdsLocal but without its trailing add tile.
     */
    List<String> sellerInfoImgIds = new ArrayList<>();
    /**
     * Local file paths shown as seller photo thumbnails; an empty entry is the add tile, and the
     * list holds at most four entries.
     */
    List<String> sellerInfoImgIdsLocal = new ArrayList<>();
    /**
     * Server ids of uploaded voucher photos, paired with txVoucherImgIdsLocal the same way as the
     * seller lists are paired.
     */
    List<String> txVoucherImgIds = new ArrayList<>();
    /**
     * Local voucher thumbnails with the same add-tile rule and four-entry cap as the seller list.
     */
    List<String> txVoucherImgIdsLocal = new ArrayList<>();
    /**
     * Server ids of uploaded whole-goods photos, paired with wholeGoodsImgIdsLocal.
     */
    List<String> wholeGoodsImgIds = new ArrayList<>();
    /**
     * Local whole-goods thumbnails with the same add-tile rule and four-entry cap.
     */
    List<String> wholeGoodsImgIdsLocal = new ArrayList<>();
    SellerImageAdapter sellerInfoImageAdapter;
    SellerImageAdapter txVoucherImageAdapter;
    /**
     * Shows wholeGoodsImgIdsLocal, so an added or removed entry appears only after a notify call.
     */
    ImageAdapter wholeGoodsImageAdapter;
    private TextView tv_transaction_voucher_title;//交易凭证或置换文字
    private TextView tv_transaction_voucher_tips;//提示文字
    private LinearLayout layout_transaction_voucher_tips;//提示文字布局
    private EditText et_problem_description;//问题描述
    private EditText et_corporate_account;//公司账号
    private LinearLayout layout_transaction_voucher;
    private TextView tv_saler_info_name_title;//商户信息 姓名/ 店名 title
    private TextView tv_tips_title;//tipstitle
    private TextView tv_whole_goods_title;//整体物品或整体物品及快递单
    private TextView tv_whole_goods_title_tip;//整体物品或整体物品及快递单 提示图片描述
    /**
     * Slot in a photo group that the current pick fills; uploadImage and dropFailedImage read it
     * again when the upload finishes, not when it starts.
     */
    int imagePosition = 0;
    /**
     * Index inside a product row's photo list for the current product pick; it is paired with the
     * row index that travels as the request code.
     */
    int imageChildPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here because initView looks up every view by id.
        setLayout(R.layout.activity_complaint_add);
    }

    @Override
    protected void initView() {
        setHeader("投诉", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        // The ids "1" and "0" are what confirm sends as isGoodsReceived.
        getPhysical.add(new GetPhysicalBean("1", "收到实物"));
        getPhysical.add(new GetPhysicalBean("0", "无实物(有证据)"));

        // The ids "1" to "4" drive both setSalerInfo and the source-specific checks in confirm.
        getSource.add(new GetPhysicalBean("1", "零售商"));
        getSource.add(new GetPhysicalBean("2", "电商"));
        getSource.add(new GetPhysicalBean("3", "倒货人"));
        getSource.add(new GetPhysicalBean("4", "农户"));

        // The id "1" means a voucher with photos and "2" means a replacement, and
        // initTransactionVoucherPickerView and confirm branch on these ids.
        transactionVoucherList.add(new GetPhysicalBean("1", "交易凭证"));
        transactionVoucherList.add(new GetPhysicalBean("2", "置换"));
        layout_salse = (LinearLayout) findViewById(R.id.layout_salse);
        layout_sales_scp = (LinearLayout) findViewById(R.id.layout_sales_scp);
        layout_scp = (LinearLayout) findViewById(R.id.layout_scp);
        tv_sales_name = (TextView) findViewById(R.id.tv_sales_name);
        tv_sales_phone = (TextView) findViewById(R.id.tv_sales_phone);
        tv_organ_name = (TextView) findViewById(R.id.tv_organ_name);
        tv_organ_phone = (TextView) findViewById(R.id.tv_organ_phone);
        tv_organ_name_title = (TextView) findViewById(R.id.tv_organ_name_title);
        linear_transaction_voucher = (LinearLayoutCompat) findViewById(R.id.linear_transaction_voucher);
        tv_transaction_voucher = (TextView) findViewById(R.id.tv_transaction_voucher);//交易凭证
        tv_saler_info = (ImageView) findViewById(R.id.tv_saler_info);//零售商信息
        layout_saler_info = (LinearLayoutCompat) findViewById(R.id.layout_saler_info);//零售商信息
        tv_scp_name = (TextView) findViewById(R.id.tv_scp_name);
        tv_scp_phone = (TextView) findViewById(R.id.tv_scp_phone);
        tv_find_date = (TextView) findViewById(R.id.tv_find_date);//发现日期
        tv_physical = (TextView) findViewById(R.id.tv_physical);//是否收到实物
        rv_product = (RecyclerView) findViewById(R.id.rv_product);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        tv_source = (TextView) findViewById(R.id.tv_source);//货物来源
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        et_saler_info_name = (EditText) findViewById(R.id.et_saler_info_name);
        et_saler_info_linker = (EditText) findViewById(R.id.et_saler_info_linker);
        et_saler_info_phone = (EditText) findViewById(R.id.et_saler_info_phone);
        et_saler_info_address = (EditText) findViewById(R.id.et_saler_info_address);
        et_transaction_voucher_remark = (EditText) findViewById(R.id.et_transaction_voucher_remark);
        et_problem_description = (EditText) findViewById(R.id.et_problem_description);
        et_corporate_account = (EditText) findViewById(R.id.et_corporate_account);
        tv_saler_info_name_title = (TextView) findViewById(R.id.tv_saler_info_name_title);
        layout_saler_info_linker = (LinearLayout) findViewById(R.id.layout_saler_info_linker);
        tv_saler_info_linker_title = (TextView) findViewById(R.id.tv_saler_info_linker_title);
        layout_saler_info_address = (LinearLayout) findViewById(R.id.layout_saler_info_address);
        tv_saler_info_address_title = (TextView) findViewById(R.id.tv_saler_info_address_title);
        layout_tips_title = (LinearLayout) findViewById(R.id.layout_tips_title);
        tv_tips_title = (TextView) findViewById(R.id.tv_tips_title);
        layout_transaction_voucher = (LinearLayout) findViewById(R.id.layout_transaction_voucher);
        tv_transaction_voucher_title = (TextView) findViewById(R.id.tv_transaction_voucher_title);
        tv_transaction_voucher_tips = (TextView) findViewById(R.id.tv_transaction_voucher_tips);
        layout_transaction_voucher_tips = (LinearLayout) findViewById(R.id.layout_transaction_voucher_tips);
        tv_whole_goods_title_tip = (TextView) findViewById(R.id.tv_whole_goods_title_tip);
        tv_whole_goods_title = (TextView) findViewById(R.id.tv_whole_goods_title);
        // A sales user fills in salesman data from the login and must choose an SCP later through
        // request 300; every other user is treated as the SCP itself.
        if (MyApp.getUser_2() != null && "1".equals(MyApp.getUser_2().getSales())) {
            layout_salse.setVisibility(View.VISIBLE);
            layout_scp.setVisibility(View.GONE);
            salesmanName = MyApp.getUser_2().getName();
            salesmanPhoneNumber = MyApp.getUser_2().getMobile();
            tv_sales_name.setText(salesmanName);
            tv_sales_phone.setText(salesmanPhoneNumber);
        } else {
            layout_salse.setVisibility(View.GONE);
            layout_scp.setVisibility(View.VISIBLE);
            scpName = MyApp.getUser_2().getName();
            scpPhoneNumber = MyApp.getUser_2().getMobile();
            scpId = MyApp.getUser_2().getId();
            tv_scp_name.setText(scpName);
            tv_scp_phone.setText(scpPhoneNumber);
        }

        rv_product.setHasFixedSize(true);
        // Nested scrolling is turned off so that the product list scrolls along with the
        // surrounding page.
        rv_product.setNestedScrollingEnabled(false);
        rv_product.setLayoutManager(new LinearLayoutManager(this));
        productAdapter = new ProductAdapter(R.layout.item_add_product_complaint);
        productAdapter.setOnItemLongClickListener(this);
        rv_product.setAdapter(productAdapter);

        // A bean passed in under "info" becomes the first product row as it is, without the
        // placeholder image lists that addProduct builds.
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            SelectProductBean selectProductBean = (SelectProductBean) mBundle.getSerializable("info");
            if (selectProductBean != null) {
                productList.add(selectProductBean);
            }
        }
        // Without a preselected product, the screen starts with one placeholder row: one empty
        // path (the add tile) and no image ids, which is the same shape addProduct creates.
        if (productList.size() == 0) {
            SelectProductBean selectProductBean = new SelectProductBean();
            List<String> imgPath = new ArrayList<>();
            List<String> imgUrl = new ArrayList<>();
            imgPath.add("");
            selectProductBean.setImagePaths(imgPath);
            selectProductBean.setImageUrls(imgUrl);
            productList.add(selectProductBean);
        }
        // From here on, productAdapter draws productList.
        productAdapter.setNewData(productList);
        initImageRecycleview();

        // The goods source defaults to the first option with id "1", so confirm applies the
        // retailer checks until the user picks another source.
        sourceOfGoods = getSource.get(0).getId();//默认是零售商
        tv_source.setText(getSource.get(0).getDes());
        // The voucher detail area stays hidden until an option is chosen in the voucher picker.
        linear_transaction_voucher.setVisibility(View.GONE);

    }

    /**
     * Sets up the three horizontal photo strips, each starting with a single add tile. Request
     * codes 203, 201 and 202 tell onActivityResult whether a pick belongs to the whole-goods,
     * seller or voucher strip.
     */
    private void initImageRecycleview() {
        rv_whole_goods = (RecyclerView) findViewById(R.id.rv_whole_goods);
        rv_whole_goods.setHasFixedSize(true);
        rv_whole_goods.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        wholeGoodsImageAdapter = new ImageAdapter(R.layout.item_iamge_complaint);
        rv_whole_goods.setAdapter(wholeGoodsImageAdapter);
        wholeGoodsImageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the add tile, an empty path, records the slot and opens the gallery;
                // tapping a thumbnail opens it full screen by its local path.
                if (TextUtils.isEmpty(wholeGoodsImgIdsLocal.get(position))) {
                    imagePosition = position;
                    getPic(203);
                } else {
                    startActivity(new Intent(ComplaintAddActivity.this, PhotoViewActivity.class).putExtra("imagePath", wholeGoodsImgIdsLocal.get(position)));
                }
            }
        });
        wholeGoodsImageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Deleting a photo from a full strip first appends an add tile, so one stays after
                // removal. For example, [p1,p2,p3,p4] with index 1 deleted becomes [p1,p3,p4,""],
                // and the id at index 1 is removed from the id list in step.
                if (wholeGoodsImgIdsLocal.size() == 4 && !TextUtils.isEmpty(wholeGoodsImgIdsLocal.get(3))) {
                    wholeGoodsImgIdsLocal.add("");
                }
                wholeGoodsImgIds.remove(position);
                wholeGoodsImgIdsLocal.remove(position);
                wholeGoodsImageAdapter.notifyDataSetChanged();
            }
        });
        // The strip starts with just the add tile, and an empty id list matches it.
        wholeGoodsImgIdsLocal.add("");
        wholeGoodsImageAdapter.setNewData(wholeGoodsImgIdsLocal);

        rv_saler_info = (RecyclerView) findViewById(R.id.rv_saler_info);
        rv_saler_info.setHasFixedSize(true);
        rv_saler_info.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sellerInfoImageAdapter = new SellerImageAdapter(R.layout.item_iamge_complaint_saller);
        rv_saler_info.setAdapter(sellerInfoImageAdapter);
        sellerInfoImageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Works the same way as the whole-goods strip, using request code 201.
                if (TextUtils.isEmpty(sellerInfoImgIdsLocal.get(position))) {
                    imagePosition = position;
                    getPic(201);
                } else {
                    startActivity(new Intent(ComplaintAddActivity.this, PhotoViewActivity.class).putExtra("imagePath", sellerInfoImgIdsLocal.get(position)));
                }
            }
        });
        sellerInfoImageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Same full-strip rule: the add tile is appended before the removal so that it
                // survives.
                if (sellerInfoImgIdsLocal.size() == 4 && !TextUtils.isEmpty(sellerInfoImgIdsLocal.get(3))) {
                    sellerInfoImgIdsLocal.add("");
                }
                sellerInfoImgIds.remove(position);
                sellerInfoImgIdsLocal.remove(position);
                sellerInfoImageAdapter.notifyDataSetChanged();
            }
        });
        sellerInfoImgIdsLocal.add("");
        sellerInfoImageAdapter.setNewData(sellerInfoImgIdsLocal);

        rv_transaction_voucher = (RecyclerView) findViewById(R.id.rv_transaction_voucher);
        rv_transaction_voucher.setHasFixedSize(true);
        rv_transaction_voucher.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        txVoucherImageAdapter = new SellerImageAdapter(R.layout.item_iamge_complaint_saller);
        rv_transaction_voucher.setAdapter(txVoucherImageAdapter);
        txVoucherImageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Works the same way for voucher photos, using request code 202.
                if (TextUtils.isEmpty(txVoucherImgIdsLocal.get(position))) {
                    imagePosition = position;
                    getPic(202);
                } else {
                    startActivity(new Intent(ComplaintAddActivity.this, PhotoViewActivity.class).putExtra("imagePath", txVoucherImgIdsLocal.get(position)));
                }
            }
        });
        txVoucherImageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Same full-strip rule as the other strips.
                if (txVoucherImgIdsLocal.size() == 4 && !TextUtils.isEmpty(txVoucherImgIdsLocal.get(3))) {
                    txVoucherImgIdsLocal.add("");
                }
                txVoucherImgIds.remove(position);
                txVoucherImgIdsLocal.remove(position);
                txVoucherImageAdapter.notifyDataSetChanged();
            }
        });
        txVoucherImgIdsLocal.add("");
        txVoucherImageAdapter.setNewData(txVoucherImgIdsLocal);
    }

    @Override
    protected void setListener() {
        // The SCP row opens the SCP chooser; the layout for it is visible only to sales users, as
        // set in initView.
        layout_sales_scp.setOnClickListener(this);
        tv_transaction_voucher.setOnClickListener(this);//交易凭证
        tv_saler_info.setOnClickListener(this);//零售商信息
        btn_reset.setOnClickListener(this);
        productAdapter.setOnItemChildClickListener(this);
        // Product photo taps are reported with the row index (position) and the photo index
        // (childPosition).
        productAdapter.setOnChildRecyclerViewItemClickListener(new ProductAdapter.OnChildRecyclerViewItemClickListener() {
            @Override
            public void OnChildRecyclerViewItemClick(BaseQuickAdapter adapter, View view, int position, int childPosition) {
                // An empty path is the add tile; the row index is passed to getPic as the request
                // code, so onActivityResult can find the row again.
                if (TextUtils.isEmpty(productList.get(position).getImagePaths().get(childPosition))) {//+图标
                    imageChildPosition = childPosition;
                    getPic(position);
                } else {
                    startActivity(new Intent(ComplaintAddActivity.this, PhotoViewActivity.class).putExtra("imagePath", productList.get(position).getImagePaths().get(childPosition)));
                }
            }

            @Override
            public void OnChildRecyclerViewViewClick(BaseQuickAdapter adapter, View view, int position, int childPosition) {
                // Product rows hold at most three photos, so a full row gets an add tile appended
                // before the removal. For example, [a,b,c] with index 0 deleted becomes [b,c,""],
                // while the id list drops its first entry.
                if (productList.get(position).getImagePaths().size() == 3 && !TextUtils.isEmpty(productList.get(position).getImagePaths().get(2))) {
                    productList.get(position).getImagePaths().add("");
                }
                productList.get(position).getImagePaths().remove(childPosition);
                productList.get(position).getImageUrls().remove(childPosition);
                productAdapter.notifyDataSetChanged();
            }
        });
        tv_find_date.setOnClickListener(this);//日期选择
        tv_physical.setOnClickListener(this);//收到实物
        iv_add.setOnClickListener(this);
        tv_source.setOnClickListener(this);//货物来源

        btn_confirm.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_sales_scp:
                // Request code 300 is matched in onActivityResult to read the chosen SCP's name,
                // phone and id.
                openActivityForResult(this, ComplaintSelectSCPActivity.class, 300);
                break;
            case R.id.tv_find_date:
                initDatePickerView();
                break;
            case R.id.tv_physical:
                initOptionsPickerView();
                break;
            case R.id.tv_source:
                initSourceOptionsPickerView();
                break;
            case R.id.tv_saler_info://零售商信息
                // Toggles the seller section and swaps the arrow icon to match; the section starts
                // expanded.
                isShowSalerInfo = !isShowSalerInfo;
                if (isShowSalerInfo) {
                    layout_saler_info.setVisibility(View.VISIBLE);
                    tv_saler_info.setImageResource(R.drawable.icon_arrow_up_complaint);
                } else {
                    layout_saler_info.setVisibility(View.GONE);
                    tv_saler_info.setImageResource(R.drawable.icon_arrow_down);
                }
                break;
            case R.id.tv_transaction_voucher://交易凭证
                initTransactionVoucherPickerView();
                break;
            case R.id.btn_confirm:
                confirm();
                break;
            case R.id.btn_reset:
                // The reset button closes the screen without saving anything.
                finish();
                break;
            case R.id.iv_add:
                addProduct();
                break;
        }
    }

    /**
     * 交易凭证的选择
     */
    private void initTransactionVoucherPickerView() {
        // Lets the user choose between a voucher and a replacement. Both options show the remark
        // box, but only the voucher option also shows the photo strip and its hint.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The stored id decides which checks confirm applies for the retailer and farmer
                // sources.
                transactionVoucher = transactionVoucherList.get(options1).getId();
                if ("1".equals(transactionVoucher)) {
                    layout_transaction_voucher.setVisibility(View.VISIBLE);
                    linear_transaction_voucher.setVisibility(View.VISIBLE);
                    tv_transaction_voucher.setText("交易凭证");
                    rv_transaction_voucher.setVisibility(View.VISIBLE);
                    layout_transaction_voucher_tips.setVisibility(View.VISIBLE);
                    et_transaction_voucher_remark.setVisibility(View.VISIBLE);
                } else {

                    layout_transaction_voucher.setVisibility(View.VISIBLE);
                    linear_transaction_voucher.setVisibility(View.VISIBLE);
                    tv_transaction_voucher.setText("置换");
                    // A replacement has no photos, so the strip and its hint are hidden, but
                    // photos already uploaded stay in txVoucherImgIds and are still sent.
                    rv_transaction_voucher.setVisibility(View.GONE);
                    layout_transaction_voucher_tips.setVisibility(View.GONE);
                    et_transaction_voucher_remark.setVisibility(View.VISIBLE);
                }
            }
        }).build();
        pvOptions.setPicker(transactionVoucherList, null, null);
        pvOptions.show();
    }

    /**
     * 货物来源的选择
     */
    private void initSourceOptionsPickerView() {
        // Changing the source clears the four seller text fields and the voucher choice, then
        // relabels the form through setSalerInfo.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                sourceOfGoods = getSource.get(options1).getId();
                // Cleared so that confirm asks for the voucher choice again under the new source.
                transactionVoucher = "";
                String text = getSource.get(options1).getDes();
                tv_source.setText(text);
                et_saler_info_address.setText("");
                et_saler_info_linker.setText("");
                et_saler_info_name.setText("");
                et_saler_info_phone.setText("");
                setSalerInfo();
            }
        }).build();
        pvOptions.setPicker(getSource, null, null);
        pvOptions.show();
    }

    /**
     * Shows, hides and relabels the seller fields, the voucher section and the whole-goods hints
     * to match sourceOfGoods. Any value outside "1" to "4" leaves the layout unchanged.
     */
    private void setSalerInfo() {
        // Retailer: name, contact and address fields plus storefront photos are shown, and the
        // voucher section waits for a choice with its photos and remark hidden.
        if ("1".equals(sourceOfGoods)) {
            tv_saler_info_name_title.setText("店名");
            et_saler_info_name.setHint("请输入零售商店名");
            layout_saler_info_linker.setVisibility(View.VISIBLE);
            tv_saler_info_linker_title.setText("联系人");
            layout_saler_info_address.setVisibility(View.VISIBLE);
            tv_saler_info_address_title.setText("地址");
            rv_saler_info.setVisibility(View.VISIBLE);
            layout_tips_title.setVisibility(View.VISIBLE);
            tv_tips_title.setText("请上传零售店门头照片");
            layout_transaction_voucher.setVisibility(View.VISIBLE);
            tv_transaction_voucher_title.setText("交易凭证或置换");
            rv_transaction_voucher.setVisibility(View.GONE);
            layout_transaction_voucher_tips.setVisibility(View.GONE);
            tv_transaction_voucher_tips.setText("请上传微信支付截屏/银行转账记录/收据等照片");
            et_transaction_voucher_remark.setVisibility(View.GONE);
            tv_transaction_voucher.setText("");
            tv_transaction_voucher.setVisibility(View.VISIBLE);
            tv_whole_goods_title.setText("货物整体");
            tv_whole_goods_title_tip.setText("请上传能体现总体投诉货物数量及快递运单的照片");
        } else if ("2".equals(sourceOfGoods)) {
            tv_saler_info_name_title.setText("店铺名");
            et_saler_info_name.setHint("请输入店铺名");
            layout_saler_info_linker.setVisibility(View.VISIBLE);
            tv_saler_info_linker_title.setText("发货人");
            layout_saler_info_address.setVisibility(View.GONE);
            layout_tips_title.setVisibility(View.VISIBLE);
            rv_saler_info.setVisibility(View.VISIBLE);
            tv_tips_title.setText("订单截屏（带有日期、订单号、数量、交易金额）");
            layout_transaction_voucher.setVisibility(View.GONE);
            linear_transaction_voucher.setVisibility(View.GONE);
            tv_whole_goods_title.setText("货物整体及快递运单");
            tv_whole_goods_title_tip.setText("请上传能体现总体投诉货物数量及快递运单的照片");
        } else if ("3".equals(sourceOfGoods)) {
            tv_transaction_voucher.setVisibility(View.INVISIBLE);
            tv_saler_info_name_title.setText("姓名");
            et_saler_info_name.setHint("请输入倒货人姓名");
            layout_saler_info_linker.setVisibility(View.GONE);
            layout_saler_info_address.setVisibility(View.VISIBLE);
            tv_saler_info_address_title.setText("发货地址");
            rv_saler_info.setVisibility(View.GONE);
            layout_tips_title.setVisibility(View.GONE);
            layout_transaction_voucher.setVisibility(View.VISIBLE);
            linear_transaction_voucher.setVisibility(View.VISIBLE);
            layout_transaction_voucher_tips.setVisibility(View.VISIBLE);
            tv_transaction_voucher_title.setText("交易凭证");
            rv_transaction_voucher.setVisibility(View.VISIBLE);
            layout_transaction_voucher_tips.setVisibility(View.VISIBLE);
            tv_transaction_voucher_tips.setText("请上传转账记录/微信支付截屏等");
            et_transaction_voucher_remark.setVisibility(View.GONE);
            tv_whole_goods_title.setText("货物整体及快递运单");
            tv_whole_goods_title_tip.setText("请上传能体现总体投诉货物数量及快递运单的照片");
        } else if ("4".equals(sourceOfGoods)) {
            tv_saler_info_name_title.setText("姓名");
            et_saler_info_name.setHint("请输入农户姓名");
            layout_saler_info_linker.setVisibility(View.GONE);
            layout_saler_info_address.setVisibility(View.GONE);
            rv_saler_info.setVisibility(View.GONE);
            layout_tips_title.setVisibility(View.GONE);
            layout_transaction_voucher.setVisibility(View.VISIBLE);
            tv_transaction_voucher_title.setText("交易凭证或置换");
            rv_transaction_voucher.setVisibility(View.GONE);
            layout_transaction_voucher_tips.setVisibility(View.GONE);
            et_transaction_voucher_remark.setVisibility(View.GONE);
            tv_transaction_voucher.setText("");
            tv_transaction_voucher.setVisibility(View.VISIBLE);
            tv_whole_goods_title.setText("货物整体");
            tv_whole_goods_title_tip.setText("请上传能体现总体投诉货物数量的照片");
        }
    }

    /**
     * 时间选择器
     */
    private void initDatePickerView() {
        // Any date the picker returns is accepted, since no range is set here.
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Stored as a yyyy-MM-dd string, which is the form confirm sends as discoverDate.
                discoverDate = DateTimeHelper.formatDate("yyyy-MM-dd", date);
                tv_find_date.setText(discoverDate);
            }
        }).build();
        pvTime.show();
    }

    /**
     * 是否收到实物
     */
    private void initOptionsPickerView() {
        // Lets the user say whether the physical goods were received; the chosen id is what
        // confirm sends.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                isGoodsReceived = getPhysical.get(options1).getId();
                String text = getPhysical.get(options1).getDes();
                tv_physical.setText(text);
            }
        }).build();
        pvOptions.setPicker(getPhysical, null, null);
        pvOptions.show();
    }

    /**
     * Reads the inputs, checks them in a fixed order and stops at the first failure with a toast,
     * then builds a ComplaintInfo, turns it into JSON with Gson and posts it. Nothing is sent
     * unless every check passes.
     */
    private void confirm() {
        {//获取输入值
            {//取值
                // Text fields are read and trimmed here, so input made of spaces only counts as
                // empty in the checks below.
                sellerShopName = et_saler_info_name.getText().toString().trim();
                sellerContact = et_saler_info_linker.getText().toString().trim();
                sellerPhoneNumber = et_saler_info_phone.getText().toString().trim();
                sellerAddress = et_saler_info_address.getText().toString().trim();
                replacement = et_transaction_voucher_remark.getText().toString().trim();
                description = et_problem_description.getText().toString().trim();
                accountNumber = et_corporate_account.getText().toString().trim();
            }
            {//销售 - 参数判断 -SCP
                // Built step by step; an early return drops it, and no partial complaint is sent.
                ComplaintInfo complaintInfo = new ComplaintInfo();
                if (MyApp.getUser_2() != null) {
                    // Sales users must have their own phone and a chosen SCP, which
                    // onActivityResult stores under request 300.
                    if ("1".equals(MyApp.getUser_2().getSales())) {
                        if (TextUtils.isEmpty(salesmanPhoneNumber)) {
                            MyDialog.showToast(this, "请输入销售电话");
                            return;
                        }
                        if (TextUtils.isEmpty(scpId)) {
                            MyDialog.showToast(this, "请选择SCP机构");
                            return;
                        }
                        complaintInfo.setSalesmanName(salesmanName);
                        complaintInfo.setSalesmanPhoneNumber(salesmanPhoneNumber);
                        complaintInfo.setSalesmanId(MyApp.getUser_2().getId());
                    }
                }

                if (TextUtils.isEmpty(discoverDate)) {
                    MyDialog.showToast(this, "请选择发现日期");
                    return;
                }
                if (TextUtils.isEmpty(isGoodsReceived)) {
                    MyDialog.showToast(this, "请选择是否收到实物");
                    return;
                }
                // For a non-sales user these SCP values were set in initView from the login.
                complaintInfo.setScpName(scpName);
                complaintInfo.setScpPhoneNumber(scpPhoneNumber);
                complaintInfo.setScpId(scpId);
                complaintInfo.setAccountNumber(accountNumber);
                complaintInfo.setDescription(description);
                complaintInfo.setDiscoverDate(discoverDate);
                complaintInfo.setIsGoodsReceived(isGoodsReceived);

                {//产品list
                    // A trailing row that was never given a product (the placeholder from
                    // addProduct) is removed before sending, so an unused empty row does not block
                    // submission.
                    if (!productList.get(productList.size() - 1).isAssignment()) {
                        productList.remove(productList.size() - 1);
                        productAdapter.notifyDataSetChanged();
                    }
                    // If nothing is left, a fresh placeholder row is added back so the user has a
                    // row to fill.
                    if (productList.size() == 0) {
                        MyDialog.showToast(this, "请选择产品");
                        addProduct();
                        return;
                    }
                    List<ProductUploadBean> products = new ArrayList<>();
                    for (SelectProductBean bean : productList) {
                        // getImageUrls holds server ids, filled only after a successful upload, so
                        // a row with photos still uploading or failed photos is rejected here.
                        if (bean.getImageUrls().size() == 0) {
                            MyDialog.showToast(this, "请上传该箱码货物的照片（外箱码/瓶码/袋码均可）");
                            return;
                        }
                        ProductUploadBean productUploadBean = new ProductUploadBean();
                        productUploadBean.setCartonCode(bean.getCartonCode());
                        productUploadBean.setImageIds(bean.getImageUrls());
                        productUploadBean.setPackQuantity(bean.getPackQuantity());
                        productUploadBean.setProductName(bean.getProductName());
                        productUploadBean.setSpecMode(bean.getSpecMode());
                        productUploadBean.setProductId(bean.getProductId());
                        products.add(productUploadBean);
                    }
                    complaintInfo.setProducts(products);
                }
                // sourceOfGoods defaults to "1" in initView, so this check fails only if the value
                // was cleared elsewhere.
                if (TextUtils.isEmpty(sourceOfGoods)) {
                    MyDialog.showToast(this, "请选择货物来源");
                    return;
                }
                complaintInfo.setSourceOfGoods(sourceOfGoods);
                complaintInfo.setReplacement(replacement);
                complaintInfo.setSellerShopName(sellerShopName);
                complaintInfo.setSellerContact(sellerContact);
                complaintInfo.setSellerPhoneNumber(sellerPhoneNumber);
                complaintInfo.setSellerAddress(sellerAddress);
                complaintInfo.setReplacement(replacement);
                complaintInfo.setDescription(description);
                complaintInfo.setAccountNumber(accountNumber);

                // Retailer: all four seller fields, storefront photos and a voucher choice are
                // required, and then either voucher photos plus a process note or replacement
                // details.
                if ("1".equals(sourceOfGoods)) {
                    if (TextUtils.isEmpty(sellerShopName)) {
                        MyDialog.showToast(this, "请输入零售商店名");
                        return;
                    }
                    if (TextUtils.isEmpty(sellerContact)) {
                        MyDialog.showToast(this, "请输入零售商联系人");
                        return;
                    }
                    if (TextUtils.isEmpty(sellerPhoneNumber)) {
                        MyDialog.showToast(this, "请输入零售商电话");
                        return;
                    }
                    if (TextUtils.isEmpty(sellerAddress)) {
                        MyDialog.showToast(this, "请输入零售商地址");
                        return;
                    }
                    if (sellerInfoImgIds.size() == 0) {
                        MyDialog.showToast(this, "请上传零售店门头照片");
                        return;
                    }

                    if (TextUtils.isEmpty(transactionVoucher)) {
                        MyDialog.showToast(this, "请选择交易凭证或置换");
                        return;
                    }
                    if ("1".equals(transactionVoucher)) {
                        if (txVoucherImgIds.size() == 0) {
                            MyDialog.showToast(this, "请上传交易凭证照片");
                            return;
                        }
                        if (TextUtils.isEmpty(replacement)) {
                            MyDialog.showToast(this, "请输入过程");
                            return;
                        }
                    } else {
                        if (TextUtils.isEmpty(replacement)) {
                            MyDialog.showToast(this, "请输入置换信息");
                            return;
                        }
                    }

                    if (wholeGoodsImgIds.size() == 0) {
                        MyDialog.showToast(this, "请上传货物整体照片");
                        return;
                    }
                } else if ("2".equals(sourceOfGoods)) {
                    if (TextUtils.isEmpty(sellerShopName)) {
                        MyDialog.showToast(this, "请输入电商店铺名");
                        return;
                    }
                    if (TextUtils.isEmpty(sellerContact)) {
                        MyDialog.showToast(this, "请输入电商发货人");
                        return;
                    }
                    if (TextUtils.isEmpty(sellerPhoneNumber)) {
                        MyDialog.showToast(this, "请输入电商电话");
                        return;
                    }
                    if (sellerInfoImgIds.size() == 0) {
                        MyDialog.showToast(this, "订单截屏（带有日期、订单号、数量、交易金额）");
                        return;
                    }
                    if (wholeGoodsImgIds.size() == 0) {
                        MyDialog.showToast(this, "请上传货物整体及快递运单照片");
                        return;
                    }
                } else if ("3".equals(sourceOfGoods)) {
                    // For a reseller, the name field is sent as the contact and the shop name is
                    // sent empty; the linker text read above is replaced here.
                    sellerContact = et_saler_info_name.getText().toString().trim();
                    if (TextUtils.isEmpty(sellerContact)) {
                        MyDialog.showToast(this, "请输入倒货人姓名");
                        return;
                    }
                    if (TextUtils.isEmpty(sellerPhoneNumber)) {
                        MyDialog.showToast(this, "请输入倒货人电话");
                        return;
                    }
                    if (TextUtils.isEmpty(sellerAddress)) {
                        MyDialog.showToast(this, "请输入倒货人地址");
                        return;
                    }
                    if (txVoucherImgIds.size() == 0) {
                        MyDialog.showToast(this, "请上传交易凭证照片");
                        return;
                    }
                    if (wholeGoodsImgIds.size() == 0) {
                        MyDialog.showToast(this, "请上传货物整体及快递运单照片");
                        return;
                    }
                    // These setters replace the shop name and contact values set before the source
                    // branch.
                    complaintInfo.setSellerShopName("");
                    complaintInfo.setSellerContact(sellerContact);
                } else if ("4".equals(sourceOfGoods)) {
                    // Farmer works like reseller for name handling and like retailer for the
                    // voucher or replacement choice.
                    sellerContact = et_saler_info_name.getText().toString().trim();
                    if (TextUtils.isEmpty(sellerContact)) {
                        MyDialog.showToast(this, "请输入农户姓名");
                        return;
                    }
                    if (TextUtils.isEmpty(sellerPhoneNumber)) {
                        MyDialog.showToast(this, "请输入农户电话");
                        return;
                    }
                    if (TextUtils.isEmpty(transactionVoucher)) {
                        MyDialog.showToast(this, "请选择交易凭证或置换");
                        return;
                    }
                    if ("1".equals(transactionVoucher)) {
                        if (txVoucherImgIds.size() == 0) {
                            MyDialog.showToast(this, "请上传交易凭证照片");
                            return;
                        }
                        if (TextUtils.isEmpty(replacement)) {
                            MyDialog.showToast(this, "请输入过程");
                            return;
                        }
                    } else {
                        if (TextUtils.isEmpty(replacement)) {
                            MyDialog.showToast(this, "请输入置换信息");
                            return;
                        }
                    }
                    if (wholeGoodsImgIds.size() == 0) {
                        MyDialog.showToast(this, "请上传货物整体照片");
                        return;
                    }

                    complaintInfo.setSellerShopName("");
                    complaintInfo.setSellerContact(sellerContact);
                }

                // All three id lists are sent whatever the source, so photos uploaded under a
                // section that is now hidden are still included.
                complaintInfo.setSellerInfoImgIds(sellerInfoImgIds);
                complaintInfo.setTxVoucherImgIds(txVoucherImgIds);
                complaintInfo.setWholeGoodsImgIds(wholeGoodsImgIds);

                // The whole form goes to the server as a single JSON string parameter.
                Gson gson = new Gson();
                addComplaintInfo(gson.toJson(complaintInfo));
            }

        }
    }

    /**
     * Adds a blank product row unless the last row is still unassigned, so at most one placeholder
     * exists at the end of the list.
     */
    private void addProduct() {
        if (productList.size() != 0) {
            if (!productList.get(productList.size() - 1).isAssignment()) {
                MyDialog.showToast(this, "请选择产品");
                return;
            }
        }
        // The placeholder has one empty path (the add tile) and no ids, the same pairing the photo
        // handlers expect.
        SelectProductBean selectProductBean = new SelectProductBean();
        List<String> imgPath = new ArrayList<>();
        List<String> imgUrl = new ArrayList<>();
        imgPath.add("");
        selectProductBean.setImagePaths(imgPath);
        selectProductBean.setImageUrls(imgUrl);
        productList.add(selectProductBean);
        productAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.iv_delete://删除产品
                MyDialog.showAlertDialog(this, "提示", "确定要删除已选择的产品吗?", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        productList.remove(position);
                        // If the only row is deleted, a new placeholder is added so the list is
                        // never left empty.
                        if (productList.size() == 0) {
                            addProduct();
                        }
                        productAdapter.notifyDataSetChanged();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                break;
            case R.id.tv_product://编辑产品
                // Set just before opening the chooser so that onActivityResult reads its result as
                // a product and not as a photo.
                isSelectProduct = true;
                Bundle bundle = new Bundle();
                // The chooser gets the full list and the tapped row, and the row index travels as
                // the request code.
                bundle.putSerializable("selectProduct", (Serializable) productList);//已选择的产品
                bundle.putSerializable("clickProduct",productList.get(position));//点击选择产品
                openActivityForResult(this, ComplaintSelectProductActivity.class, position,bundle);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

    /**
     * Opens the gallery, with a camera option and no cropping, for a single image. The request
     * code is a row index for product photos or 201 to 203 for the strips, and onActivityResult
     * receives it unchanged.
     */
    private void getPic(int position) {
        // Cleared so that onActivityResult routes the result to the photo branches.
        isSelectProduct = false;
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .enableCrop(false)
                .freeStyleCropEnabled(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK; a cancel leaves all state alone, and a strip's add tile stays where it
        // was.
        if (resultCode != -1) {
            return;
        }
        if (requestCode == 300) {//选择机构
            scpName = data.getStringExtra("organName");
            scpPhoneNumber = data.getStringExtra("phoneNumber");
            scpId = data.getStringExtra("organId");
            tv_organ_name.setText(scpName);
            tv_organ_phone.setText(scpPhoneNumber);
            // The title text changes once an SCP has been chosen.
            tv_organ_name_title.setText("联系电话：");
        } else if (isSelectProduct) {//isSelectProduct 选择产品
            SelectProductBean bean = (SelectProductBean) data.getSerializableExtra("selectProduct");
            // A chosen product that matches an existing row on spec, product id and carton code
            // only updates that row's pack quantity, so duplicates are merged. For example, with
            // rows [A, placeholder], choosing A again for row 1 sets A's quantity and leaves the
            // placeholder in place.
            boolean isHave = false;
            for (int i = 0; i < productList.size(); i++) {
                if (bean.getSpecMode().equals(productList.get(i).getSpecMode()) &&
                        bean.getProductId().equals(productList.get(i).getProductId()) &&
                        bean.getCartonCode().equals(productList.get(i).getCartonCode())) {
                    isHave = true;
                    productList.get(i).setPackQuantity(bean.getPackQuantity());
                    break;
                }
            }
            // A new product replaces the row whose index came back as the request code and is
            // marked as assigned, so confirm and addProduct stop treating it as a placeholder.
            if (!isHave) {
                bean.setAssignment(true);
                productList.set(requestCode, bean);
            }
            productAdapter.notifyDataSetChanged();
        } else {
            // maxSelectNum is 1, so only the first result is used.
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            if (result.size() > 0) {
                if (requestCode == 201) {//零售商信息
                    // The add tile at the tapped slot is swapped for the picked path before the
                    // upload starts, so the thumbnail shows at once.
                    sellerInfoImgIdsLocal.remove(imagePosition);
                    sellerInfoImgIdsLocal.add(imagePosition, result.get(0).getPath());
                    uploadImage(0, "1", new File(result.get(0).getPath()));
                    // A new add tile is appended only while the strip has fewer than four entries.
                    // For example, [p1,""] with a pick at 1 becomes [p1,p2] and then [p1,p2,""],
                    // while a fourth photo leaves no tile.
                    if (sellerInfoImgIdsLocal.size() < 4) {
                        sellerInfoImgIdsLocal.add("");
                    }
                } else if (requestCode == 202) {//交易凭证
                    txVoucherImgIdsLocal.remove(imagePosition);
                    txVoucherImgIdsLocal.add(imagePosition, result.get(0).getPath());
                    uploadImage(0, "2", new File(result.get(0).getPath()));
                    if (txVoucherImgIdsLocal.size() < 4) {
                        txVoucherImgIdsLocal.add("");
                    }
                } else if (requestCode == 203) {//货物整体
                    wholeGoodsImgIdsLocal.remove(imagePosition);
                    wholeGoodsImgIdsLocal.add(imagePosition, result.get(0).getPath());
                    uploadImage(0, "3", new File(result.get(0).getPath()));
                    if (wholeGoodsImgIdsLocal.size() < 4) {
                        wholeGoodsImgIdsLocal.add("");
                    }
                } else {//产品图片
                    // For a product photo the request code is the row index, and
                    // imageChildPosition marks the slot; the row's cap is three entries.
                    productList.get(requestCode).getImagePaths().remove(imageChildPosition);
                    productList.get(requestCode).getImagePaths().add(imageChildPosition, result.get(0).getPath());
                    uploadImage(requestCode, "4", new File(result.get(0).getPath()));
                    if (productList.get(requestCode).getImagePaths().size() < 3) {
                        productList.get(requestCode).getImagePaths().add("");
                    }
                }
            }
        }
    }

    /**
     * Uploads one photo. On return code "0" the returned id is stored at the tapped slot. type
     * picks the group: "1" seller info, "2" transaction voucher, "3" whole goods, "4" product
     * photos. position is read only for "4", where it is the product row. On any other code, or on
     * a network error, the thumbnail is taken out again and the slot becomes an add tile.
     */
    private void uploadImage(int position, String type, File file) {
        // Posts the file as multipart with the login parameters, and fileType tells the server
        // which group the photo belongs to.
        OkHttpUtils
                .post()
                .url("https://retail-service.example/RTCI/qr/complaint/upload-image")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("fileType", type)
                .addFile("file", file.getName(), file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Any network failure removes the thumbnail again so that it cannot sit
                        // without a matching server id.
                        e.printStackTrace();
                        dropFailedImage(position, type);
                    }

                    @Override
                    public void onResponse(String response) {
                        // A reply of "0" places the new id at the tapped slot, replacing an id
                        // already there or inserting one. For example, ids [a,b] with slot 1
                        // become [a,new], and ids [a] with slot 1 become [a,new].
                        UploadImageData data = new Gson().fromJson(response, UploadImageData.class);
                        if ("0".equals(data.getReturnCode())) {
                            if ("1".equals(type)) {
                                if ((sellerInfoImgIds.size() - 1) >= imagePosition) {
                                    sellerInfoImgIds.remove(imagePosition);
                                }
                                sellerInfoImgIds.add(imagePosition, data.getReturnData().getImageId());
                                sellerInfoImageAdapter.notifyDataSetChanged();
                            } else if ("2".equals(type)) {
                                if ((txVoucherImgIds.size() - 1) >= imagePosition) {
                                    txVoucherImgIds.remove(imagePosition);
                                }
                                txVoucherImgIds.add(imagePosition, data.getReturnData().getImageId());
                                txVoucherImageAdapter.notifyDataSetChanged();
                            } else if ("3".equals(type)) {
                                if ((wholeGoodsImgIds.size() - 1) >= imagePosition) {
                                    wholeGoodsImgIds.remove(imagePosition);
                                }
                                wholeGoodsImgIds.add(imagePosition, data.getReturnData().getImageId());
                                wholeGoodsImageAdapter.notifyDataSetChanged();
                            } else if ("4".equals(type)) {
                                // Product ids use the row from the position parameter and the slot
                                // from imageChildPosition, the same pairing the add handler used.
                                if ((productList.get(position).getImageUrls().size() - 1) >= imageChildPosition) {
                                    productList.get(position).getImageUrls().remove(imageChildPosition);
                                }
                                productList.get(position).getImageUrls().add(imageChildPosition, data.getReturnData().getImageId());
                                productAdapter.notifyDataSetChanged();
                            }

                        } else {
                            dropFailedImage(position, type);
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(ComplaintAddActivity.this, "", "正在上传图片...");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }

                });
    }

    /**
     * Undoes a pick after a failed upload: the path at the slot is removed and an add tile is
     * restored if the list has none at the end. For example, [p1,p2,p3,p4] failing at slot 3
     * becomes [p1,p2,p3,""], and [p1,p2,""] failing at slot 1 becomes [p1,""].
     */
    private void dropFailedImage(int position, String type) {
        MyDialog.showToast(this, "图片上传失败，请重新选择");
        List<String> local;
        // The strips use imagePosition and product rows use imageChildPosition, as they stand when
        // the failure arrives.
        int slot = imagePosition;
        if ("1".equals(type)) {
            local = sellerInfoImgIdsLocal;
        } else if ("2".equals(type)) {
            local = txVoucherImgIdsLocal;
        } else if ("3".equals(type)) {
            local = wholeGoodsImgIdsLocal;
        } else {
            // Any type other than "1", "2" or "3" is treated as a product photo, with position as
            // the row index.
            local = productList.get(position).getImagePaths();
            slot = imageChildPosition;
        }
        local.remove(slot);
        // An empty list or a list whose last entry is a photo gets an add tile; a list already
        // ending in an empty entry does not get a second one.
        if (local.isEmpty() || !TextUtils.isEmpty(local.get(local.size() - 1))) {
            local.add("");
        }
        // Every adapter is refreshed whichever group changed.
        sellerInfoImageAdapter.notifyDataSetChanged();
        txVoucherImageAdapter.notifyDataSetChanged();
        wholeGoodsImageAdapter.notifyDataSetChanged();
        productAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the complaint JSON with the same login parameters as the uploads; the screen closes
     * only when the reply code is "0".
     */
    private void addComplaintInfo(String info) {
        OkHttpUtils
                .post()
                .url("https://retail-service.example/RTCI/qr/complaint/add")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("complaintInfo", info)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        // On a network error the form stays open with all inputs kept, so the user
                        // can press confirm again.
                        MyDialog.showToast(ComplaintAddActivity.this, "网络异常，投诉未提交");
                    }

                    @Override
                    public void onResponse(String response) {
                        // The reply is read with the upload reply type, which is used here only
                        // for its code and message.
                        UploadImageData data = new Gson().fromJson(response, UploadImageData.class);
                        MyDialog.showToast(ComplaintAddActivity.this, data.getReturnMsg());
                        // The server message is shown whatever the result, and the screen closes
                        // only on code "0".
                        if ("0".equals(data.getReturnCode())) {
                            finish();
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(ComplaintAddActivity.this, "", "正在添加投诉...");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }

                });
    }

}
