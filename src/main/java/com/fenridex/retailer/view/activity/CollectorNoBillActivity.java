/*
 * Collects scanned identification codes for one bill, checks each one against the plan and local
 * product data, stores it through CodeService and later uploads the stored codes. initView reads
 * the intent extras and any plan lines into billDetailBeanList. onResume hands mHandler to Scanner
 * and calls queryProducts, which lays the stored per-product counts over that list. Scans arrive
 * through mHandler, the confirm button or the warehouse check, and every path ends in
 * handleRepeatDecode, which validates, saves and recounts. upload builds a file on a worker thread
 * and sends it back through mHandler to an UploadIdcodeRunnable.
 */
package com.fenridex.retailer.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.BillBean;
import com.fenridex.retailer.database.bean.CodeBean;
import com.fenridex.retailer.database.bean.ProductBean;
import com.fenridex.retailer.database.service.BillService;
import com.fenridex.retailer.database.service.CodeService;
import com.fenridex.retailer.database.service.ProductService;
import com.fenridex.retailer.suppport.common.AWorker;
import com.fenridex.retailer.suppport.common.IdcodeUtils;
import com.fenridex.retailer.suppport.common.UploadFileInfo;
import com.fenridex.retailer.suppport.entity.ProductEntity;
import com.fenridex.retailer.suppport.runnable.UploadIdcodeRunnable;
import com.fenridex.retailer.view.activity.adapter.CollectorAdapter;
import com.fenridex.retailer.view.activity.entity.CheckCodeWarehouseData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.scan.Scanner;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.NetworkHelper;
import com.lorritra.library.utility.StringHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class CollectorNoBillActivity extends AppBaseActivity {

    private EditText et_idCode;
    private TextView btn_confirm;
    Button btn_upload;
    Button btn_list;
    LinearLayout btn_scan;
    RecyclerView recyclerView;

    /**
     * Holds the plan lines passed in, plus rows added for scanned products that are not in the
     * plan; the adapter shows this list after queryProducts.
     */
    List<ProductEntity> billDetailBeanList = new ArrayList<>();

    Bundle bundle;
    CollectorAdapter collectorAdapter;
    String param_operate_type;
    String param_operate_subtype;
    String outOrganId;
    String inOrganId;
    String billNo;
    private String fileName;
    /**
     * True means codes must be 58 characters long; false means 20 characters. It is flipped both
     * by the radio group and by the tv_qrcode toggle.
     */
    private boolean isQrCode = true;
    /**
     * Becomes "T" when rb_pallete is checked and "B" when rb_carton is checked. It is stored as
     * the unit of every saved code and drives the pallet-only checks.
     */
    String scanFlag = "B";
    private RadioGroup rg_scan;
    private RadioButton rb_pallete;
    private RadioButton rb_carton;
    TextView btn_qrcode;
    private TextView tv_bill_no;
    private TextView tv_bill_type;
    private TextView tv_bill_date;
    private TextView tv_scan_count;
    private LinearLayout layout_inventory;
    /**
     * Stays true when no plan lines were passed in; while it is true, all plan and quantity limits
     * are skipped.
     */
    private boolean isEmptyProduct = true;
    /**
     * Sum of the plan lines' product counts, used as the limit on the bill's total scanned count.
     */
    private int taketicketCount = 0;
    /**
     * The row picked in pallet mode. Its product number replaces the one decoded from a pallet
     * code.
     */
    private ProductEntity productEntitySelected = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_collector_no_bill);
    }

    @Override
    protected void initView() {
        setHeader("扫描条码", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        // The same bundle is reused as the extras for IdcodeListActivity and SendOutScanActivity,
        // with the scan-mode keys added to it.
        bundle = getIntent().getExtras();
        billNo = bundle.getString("billNo");
        // A missing or empty organisation id becomes "", so the saved codes and the duplicate
        // queries never carry null for it.
        outOrganId = TextUtils.isEmpty(bundle.getString("EXTRA_OUTORGANID")) ? "" : bundle.getString("EXTRA_OUTORGANID");
        inOrganId = TextUtils.isEmpty(bundle.getString("EXTRA_INORGANID")) ? "" : bundle.getString("EXTRA_INORGANID");
        param_operate_type = bundle.getString("EXTRA_OPERATETYPE");
        param_operate_subtype = bundle.getString("EXTRA_OPERATESUBTYPE");
        String selectedOrganName = bundle.getString("selectedOrganName");

        rg_scan = findViewById(R.id.rg_scan);
        rb_pallete = findViewById(R.id.rb_pallete);
        rb_carton = findViewById(R.id.rb_carton);
        // The subtype decides which organisation name the adapter rows show. Subtypes 25 and 26
        // also hide the carton/pallet choice, so scanning stays in the default "B" mode.
        if (param_operate_subtype.equals("25")) {
            selectedOrganName = bundle.getString("EXTRA_OUTORGANNAME");
            rg_scan.setVisibility(View.GONE);
        } else if (param_operate_subtype.equals("4")) {
            selectedOrganName = bundle.getString("EXTRA_INORGANNAME");
        } else if(param_operate_subtype.equals("26")) {
            selectedOrganName = bundle.getString("EXTRA_OUTORGANNAME");
            rg_scan.setVisibility(View.GONE);
        } else if(param_operate_subtype.equals("5")) {
            selectedOrganName = bundle.getString("EXTRA_INORGANNAME");
        }
        // Must run after billNo and the operate type and subtype are read, because it uses them.
        // It only fills the list; the adapter gets its data later in queryProducts.
        initBillList();

        recyclerView = findViewById(R.id.recyclerView);
        btn_list = findViewById(R.id.btn_list);
        btn_upload = findViewById(R.id.btn_upload);
        btn_confirm = findViewById(R.id.btn_confirm);
        et_idCode = findViewById(R.id.et_idCode);
        btn_qrcode = findViewById(R.id.tv_qrcode);
        btn_scan = findViewById(R.id.btn_scan);
        tv_bill_no = findViewById(R.id.tv_bill_no);
        tv_bill_type = findViewById(R.id.tv_bill_type);
        tv_bill_date = findViewById(R.id.tv_bill_date);
        tv_scan_count = findViewById(R.id.tv_scan_count);
        layout_inventory = findViewById(R.id.layout_inventory);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        collectorAdapter = new CollectorAdapter(R.layout.item_collector_scan);
        collectorAdapter.setSelectedOrganName(selectedOrganName);
        recyclerView.setAdapter(collectorAdapter);

        // A row click only matters in pallet mode; see setOnItemClick.
        collectorAdapter.setOnItemClickListener((adapter, view, position) -> {
            setOnItemClick(position);
        });
        rg_scan.setOnCheckedChangeListener((group, checkedId) -> {
            setOnChecked(checkedId);
        });

        // btn_scan stays in its layout state unless isPhone returns true.
        if (isPhone()) {
            btn_scan.setVisibility(View.VISIBLE);
        }
        // Operate type 9 shows the bill header from the extras and hides the product list.
        // INVISIBLE keeps the list's space in the layout.
        if ("9".equals(param_operate_type)) {
            layout_inventory.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            String billType = bundle.getString("billType");
            String billDate = bundle.getString("billDate");
            tv_bill_no.setText(billNo);
            tv_bill_type.setText(billType);
            tv_bill_date.setText(StringHelper.startString(billDate, 10));
        }
    }

    private void initBillList() {
        // Plan lines come from the serializable "billDetail" extra. Without it, the list stays
        // empty and isEmptyProduct stays true.
        List<ProductEntity> productEntityList = (List<ProductEntity>) bundle.getSerializable("billDetail");
        if (productEntityList != null) {
            billDetailBeanList.addAll(productEntityList);
        }
        if (billDetailBeanList.size() > 0) {
            isEmptyProduct = false;
            List<BillBean> billBeanList = new ArrayList<>();
            for (ProductEntity productEntity : billDetailBeanList) {
                // Each count must be numeric, or Integer.valueOf throws. For example, lines with
                // counts "4" and "6" give a taketicketCount of 10.
                taketicketCount += Integer.valueOf(productEntity.getProductCount());
                // Only operate type 3 copies the plan lines into the bill table, one BillBean per
                // line.
                if ("3".equals(param_operate_type)) {
                    billBeanList.add(new BillBean(billNo, productEntity.getProductId(),
                            productEntity.getProductCount(),
                            param_operate_subtype));
                }
            }
            // Deleting first means that opening the screen again replaces the bill's rows instead
            // of adding them twice. get(0) cannot fail here, because type 3 added one bean for
            // each of the non-empty plan lines.
            if ("3".equals(param_operate_type)) {
                BillService.deleteByBillNo(this, billBeanList.get(0).getBillNo(), getUserName());
                BillService.insert(this, billBeanList, getUserName());
            }
        }
    }

    /**
     * Pallet mode switches to 20-character codes. Carton mode switches back to 58-character codes
     * and clears any row selection so that no stale product is applied.
     */
    private void setOnChecked(int checkedId) {
        switch (checkedId) {
            case R.id.rb_pallete:
                scanFlag = "T";
                isQrCode = false;
                btn_qrcode.setText("条形码");
                break;
            case R.id.rb_carton:
                scanFlag = "B";
                for (ProductEntity productEntity : billDetailBeanList) {
                    productEntity.setSelected(false);
                }
                collectorAdapter.notifyDataSetChanged();
                productEntitySelected = null;
                isQrCode = true;
                btn_qrcode.setText("二维码");
                break;
        }
    }

    /**
     * In carton mode a row click does nothing. Rows without a product number cannot be chosen for
     * pallet scans.
     */
    private void setOnItemClick(int position) {
        if (rb_carton.isChecked()) {
            return;
        }
        ProductEntity productEntity = billDetailBeanList.get(position);
        if (TextUtils.isEmpty(productEntity.getProductNo())) {
            MyDialog.showToast(CollectorNoBillActivity.this, "未知产品不能扫描托码");
            return;
        }

        // Every row with the clicked product number is marked, so duplicate lines of one product
        // all show as selected.
        for (ProductEntity productEntity1 : billDetailBeanList) {
            String productNo = productEntity.getProductNo();
            if (productNo.equals(productEntity1.getProductNo())) {
                productEntity1.setSelected(true);
            } else {
                productEntity1.setSelected(false);
            }
        }
        collectorAdapter.notifyDataSetChanged();
        productEntitySelected = productEntity;
    }

    @Override
    protected void setListener() {
        btn_list.setOnClickListener(this);
        btn_upload.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_qrcode.setOnClickListener(this);
    }

    protected void onResume() {
        super.onResume();
        // The handler is set before registering, so scan results for this screen reach this
        // activity's mHandler.
        Scanner.mHandler = mHandler;
        Scanner.registerBroadcastReceiver();

        // Runs on every resume, so counts are rebuilt after returning from SendOutScanActivity or
        // IdcodeListActivity, where more codes may have been stored.
        queryProducts();
    }

    protected void onPause() {
        // Stops delivering scan broadcasts while another screen is in front.
        Scanner.unregisterBroadcastReceiver();

        super.onPause();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Operate type 9 and subtype 26 skip the server warehouse check and decode the
                // typed code directly.
                if (param_operate_type.equals("9") || param_operate_subtype.equals("26")) {
                    handleRepeatDecode(et_idCode.getText().toString().trim());
                } else {
                    String barCode = et_idCode.getText().toString().trim();
                    if (TextUtils.isEmpty(barCode)) {
                        MyDialog.showToast(CollectorNoBillActivity.this, "请添加条码");
                        return;
                    }
                    // A code whose length does not match the current mode is dropped without a
                    // message. For example, a 20-character code typed in QR mode never reaches the
                    // server.
                    if (isQrCode && barCode.length() != 58) {
                        return;
                    } else if (!isQrCode && barCode.length() != 20) {
                        return;
                    }
                    // handleRepeatDecode only runs from the server callback, and only when the
                    // server reports the code as in the warehouse.
                    checkCodeWarehouseAction(barCode);
                }
                break;

            case R.id.btn_list:
                // Passes the current code mode to the list screen in the shared bundle.
                bundle.putBoolean("qrcode", isQrCode);
                openActivity(CollectorNoBillActivity.this, IdcodeListActivity.class, bundle, false);
                break;
            case R.id.btn_scan:
                // The checks run in order. Pallet mode needs a selected product (except for type
                // 9) and must not be in QR mode. The selected product must then exist locally and
                // have a cartons-per-pallet value other than "0".
                if ("T".equals(scanFlag) && !param_operate_type.equals("9") && productEntitySelected == null) {
                    MyApp.playSound(1);
                    MyDialog.showToast(CollectorNoBillActivity.this, "请选择产品");
                    return;
                } else if ("T".equals(scanFlag) && isQrCode) {
                    MyApp.playSound(1);
                    MyDialog.showToast(CollectorNoBillActivity.this, "请选择扫描条形码模式");
                    return;
                } else if ("T".equals(scanFlag) && !param_operate_type.equals("9")) {
                    ProductBean productBean = ProductService.getProductByNo(CollectorNoBillActivity.this, productEntitySelected.getProductNo(), getUserName());
                    if (productBean == null) {
                        MyApp.playSound(1);
                        MyDialog.showToast(CollectorNoBillActivity.this, "产品不存在，请更新数据");
                        return;
                    }
                    if ("0".equals(productBean.getCartonCountInPallet())) {
                        MyApp.playSound(1);
                        MyDialog.showToast(CollectorNoBillActivity.this, "该产品不支持扫描托码");
                        return;
                    }
                }
                // These keys ride on the shared bundle, so later openings of either screen see the
                // last values put here.
                bundle.putBoolean("qrcode", isQrCode);
                bundle.putString("scan_mode", "scan_repeat");
                bundle.putString("scan_type", "2");
                bundle.putString("scan_flag", scanFlag);
                bundle.putSerializable("productEntitySelected", productEntitySelected);

                openActivity(CollectorNoBillActivity.this, SendOutScanActivity.class, bundle, false);
                break;
            case R.id.btn_upload:
                upload();
                break;
            case R.id.tv_qrcode:
                switchScanMode();
                break;
        }
    }

    /**
     * Changes only the code length rule. scanFlag and the radio group are left as they are.
     */
    private void switchScanMode() {
         isQrCode=!isQrCode;
        if (isQrCode) {
            btn_qrcode.setText("二维码");
        } else {
            btn_qrcode.setText("条形码");
        }
    }

    /**
     * Checks a scanned or typed code, saves it and updates the row counts. Each refusal plays
     * sound 1 and returns before anything is saved.
     */
    protected void handleRepeatDecode(String s) {
        // Every later check uses the string returned by IdcodeUtils.getCodeWithHttp, not the raw
        // input.
        s = IdcodeUtils.getCodeWithHttp(s);
        // In QR mode a 20-character code is ignored without a message, while any other length
        // besides 58 gets a toast. In barcode mode, any length other than 20 is ignored without a
        // message.
        if (isQrCode) {
            if (s.length() == 20) {
                return;
            } else if (s.length() != 58) {
                MyApp.playSound(1);
                MyDialog.showToast(CollectorNoBillActivity.this, "条码不匹配规则");
                return;
            }
        } else if (!isQrCode && s.length() != 20) {
            return;
        }
        if (!IdcodeUtils.isValid(s)) {
            MyApp.playSound(1);
            MyDialog.showToast(CollectorNoBillActivity.this, "条码不匹配规则");
            return;
        }

        // In pallet mode, a 58-character code that passed the QR check is refused here.
        if ("T".equals(scanFlag)) {
            if (s.length() != 20) {
                MyApp.playSound(1);
                MyDialog.showToast(CollectorNoBillActivity.this, "请扫描20位托码");
                return;
            }
            if (productEntitySelected == null && !param_operate_type.equals("9")) {
                MyApp.playSound(1);
                MyDialog.showToast(CollectorNoBillActivity.this, "请选择产品");
                return;
            }
        }
        // The product number decoded from the code is used unless pallet mode (outside type 9)
        // replaces it with the selected row's number.
        String productNo = IdcodeUtils.getProductNo(s);
        String productName = productNo;
        if (rb_pallete.isChecked() && !param_operate_type.equals("9")) {
            productName = productEntitySelected.getProductNo();
        }
        String idcode = IdcodeUtils.getIdcode(s);

        ProductBean productBean = null;
        // When the product number is empty, no lookup is made, productBean stays null and the code
        // is saved as an unknown product.
        if (!StringHelper.isNullOrEmpty(productName)) {
            productBean = ProductService.getProductByNo(CollectorNoBillActivity.this, productName, getUserName());
            if (productBean == null) {
                MyApp.playSound(1);
                MyDialog.showToast(CollectorNoBillActivity.this, "产品不存在，请更新数据");
                return;
            }
        }
        // Refuses a code already stored for the same operate type, subtype and organisations,
        // which can include other bills.
        if (CodeService.isExists(CollectorNoBillActivity.this, idcode, param_operate_type, param_operate_subtype, outOrganId, inOrganId, getUserName())) {
            MyApp.playSound(1);
            MyDialog.showToast(CollectorNoBillActivity.this, "条码已扫描（或者在其他单据中已扫描）");
            return;
        }
        // A carton credits 1. A pallet credits the product's cartons-per-pallet value; for
        // example, "12" adds 12 to the counts.
        int packageCount = 1;
        if (rb_pallete.isChecked() && !param_operate_type.equals("9")) {
            packageCount = Integer.parseInt(productBean.getCartonCountInPallet());
            if (packageCount == 0) {
                MyApp.playSound(1);
                MyDialog.showToast(CollectorNoBillActivity.this, "该产品不支持扫描托码");
                return;
            }
        }
        boolean hasProduct = false;
        List<ProductEntity> matchedRows = new ArrayList<>();
        int allScanCount = 0;
        String productCount = "0";
        // Sums the counts already scanned on all rows and collects every row of this product.
        // Integer.valueOf throws if a row's count is not numeric.
        for (ProductEntity productEntity : billDetailBeanList) {
            String productNo1 = productEntity.getProductNo();
            allScanCount += Integer.valueOf(productEntity.getIdcodeCount());
            if (productName.equals(productNo1)) {
                hasProduct = true;
                int idcodeCount = Integer.valueOf(productEntity.getIdcodeCount());
                // The per-row limit applies only to 58-character codes outside type 9 when a plan
                // exists. For example, a row planned at 5 with 5 counted and a package count of 1
                // gives 6, which is refused before any save.
                if (isEmptyProduct || !(s.length() == 58 && !"9".equals(param_operate_type)
                        && (idcodeCount + packageCount) > Integer.valueOf(productEntity.getProductCount()))) {
                    matchedRows.add(productEntity);
                    productCount = productEntity.getProductCount();
                } else {
                    MyApp.playSound(1);
                    MyDialog.showToast(CollectorNoBillActivity.this, "扫描数量不能大于计划数量");
                    return;
                }
            }
        }
        // With a plan, a 58-character code for a product outside the plan is refused. Products
        // read from 20-character codes may still be added as new rows.
        if (!isEmptyProduct && (s.length() == 58 && !"9".equals(param_operate_type) && !hasProduct)) {
            MyApp.playSound(1);
            MyDialog.showToast(CollectorNoBillActivity.this, "产品不存在");
            return;
        }
        // allScanCount is the sum of the rows' counts before this scan, plus what this scan credits
        // (packageCount). For example, a plan total of 10 with 10 already counted gives 11, which
        // is refused.
        allScanCount = allScanCount + packageCount;
        if (!isEmptyProduct && allScanCount > taketicketCount) {
            MyApp.playSound(1);
            MyDialog.showToast(CollectorNoBillActivity.this, "已扫数量不能超过单据总计划数量");
            return;
        }

        String productId = "";
        String productSpec = "";
        String productWeight = "";
        // These defaults are saved when no product record was found.
        String productNo2 = "未知";
        if (productBean != null) {
            productId = productBean.getId();
            productNo2 = productBean.getName();
            productSpec = productBean.getSpec();
            productWeight = productBean.getWeight();
        }
        // Saving happens before the rows are updated, so a failed insert leaves the on-screen
        // counts unchanged.
        if (!saveIdcode(idcode, productName, productId, String.valueOf(packageCount), productCount, productNo2, productSpec, productWeight)) {
            MyApp.playSound(1);
            MyDialog.showToast(CollectorNoBillActivity.this, "保存条码失败");
            return;
        }
        // Every row of the product gets the full package count, so duplicate lines of one product
        // each show the total.
        for (ProductEntity row : matchedRows) {
            row.setIdcodeCount(String.valueOf(Integer.valueOf(row.getIdcodeCount()) + packageCount));
        }
        MyApp.playSound(0);
        // A product outside the list gets its own row, with no plan count set.
        if (!hasProduct) {
            ProductEntity productEntity = new ProductEntity();
            productEntity.setProductId(productId);
            productEntity.setProductNo(productName);
            productEntity.setProductName(productNo2);
            productEntity.setProductSpec(productSpec);
            productEntity.setIdcodeCount(packageCount + "");
            billDetailBeanList.add(productEntity);
        }
        collectorAdapter.notifyDataSetChanged();
        // allScanCount already includes this scan's package count.
        tv_scan_count.setText(allScanCount + "");
    }

    /**
     * Builds one CodeBean from the screen's bill, organisation and operate-type state and returns
     * CodeService.insert's result. productCount is saved as the quantity, and it is "0" when no
     * row matched.
     */
    private boolean saveIdcode(String idcode, String productNo, String productId, String packageCount, String productCount, String productNo2, String productSpec, String productWeight) {
        String dateTime = DateTimeHelper.formatDate("yyyy-MM-dd HH:mm:ss", new Date());
        //保存条码数据
        CodeBean codeBean = new CodeBean();
        codeBean.setBillNo(billNo);
        codeBean.setCount(packageCount);
        codeBean.setDateTime(dateTime);
        codeBean.setIdcode(idcode);
        codeBean.setInOrganId(inOrganId);
        codeBean.setOperateSubType(param_operate_subtype);
        codeBean.setOperateType(param_operate_type);
        codeBean.setOutOrganId(outOrganId);
        codeBean.setProductNo(productNo);
        codeBean.setProductId(productId);
        codeBean.setQuantity(productCount);
        codeBean.setUnit(scanFlag);
        codeBean.setUserName(getUserName());
        codeBean.setProductName(productNo2);
        codeBean.setProductSpec(productSpec);
        codeBean.setProductWeight(productWeight);
        return CodeService.insert(CollectorNoBillActivity.this, codeBean);
    }

    /**
     * Reads the per-product counts of stored codes on a background thread, then rebuilds the list
     * on the UI thread. Counts are overwritten, not added, so repeated calls do not inflate them.
     */
    public void queryProducts() {
        AWorker mSearchTask = new AWorker(CollectorNoBillActivity.this) {

            private List<ProductEntity> productEntityList;

            @Override
            protected Object doInBackground(Object... arg0) {
                productEntityList = CodeService.getProductList(getContext(), param_operate_type, param_operate_subtype, outOrganId, inOrganId, getUserName(), billNo);
                return null;
            }

            protected void onPostExecute(Object result) {
                // Rows whose plan count is "0" are dropped. Every other row has its confirm and
                // scanned counts reset to "0" before the stored counts are applied.
                Iterator<ProductEntity> iterator = billDetailBeanList.iterator();
                while (iterator.hasNext()) {
                    ProductEntity productEntity = iterator.next();
                    if ("0".equals(productEntity.getProductCount())) {
                        iterator.remove();
                    } else {
                        productEntity.setConfirmCount("0");
                        productEntity.setIdcodeCount("0");
                    }
                }
                int allScanCount = 0;
                if (productEntityList != null && productEntityList.size() > 0) {
                    List<ProductEntity> productEntityList1 = new ArrayList<>();
                    for (ProductEntity productEntity : productEntityList) {
                        boolean hasProduct = false;
                        String productNo = productEntity.getProductNo();
                        String productId = productEntity.getProductId();
                        String productName = productEntity.getProductName();
                        String productSpec = productEntity.getProductSpec();
                        String billProductCount = productEntity.getIdcodeCount();
                        allScanCount += Integer.valueOf(billProductCount);
                        // Only the first row with a matching product number receives the stored
                        // count, because of the break.
                        for (ProductEntity productEntity1 : billDetailBeanList) {
                            String productNo1 = productEntity1.getProductNo();
                            if (productNo.equals(productNo1)) {
                                productEntity1.setIdcodeCount(billProductCount);
                                hasProduct = true;
                                break;
                            }
                        }
                        // Stored products missing from the list are collected first and added
                        // after the outer loop.
                        if (!hasProduct) {
                            ProductEntity productEntityNew = new ProductEntity();
                            productEntityNew.setProductNo(productNo);
                            productEntityNew.setProductId(productId);
                            productEntityNew.setProductName(productName);
                            productEntityNew.setProductSpec(productSpec);
                            productEntityNew.setIdcodeCount(billProductCount);
                            productEntityList1.add(productEntityNew);
                        }
                    }
                    billDetailBeanList.addAll(productEntityList1);
                    productEntityList.clear();
                }
                // Keeps the pallet selection on rows with the same product number, and clears it
                // when no such row is left.
                if (productEntitySelected != null) {
                    boolean hasProduct = false;
                    for (ProductEntity productEntity : billDetailBeanList) {
                        String productNo1 = productEntity.getProductNo();
                        if (productEntitySelected.getProductNo().equals(productNo1)) {
                            productEntity.setSelected(true);
                            hasProduct = true;
                        } else {
                            productEntity.setSelected(false);
                        }
                    }
                    if (!hasProduct) {
                        productEntitySelected = null;
                    }
                }

                collectorAdapter.setNewData(billDetailBeanList);

                tv_scan_count.setText(allScanCount + "");
                super.onPostExecute(result);
            }
        };
        mSearchTask.setProgressDialogTips("正在加载扫码信息...");
        // Only the local database is read, so no network is required.
        mSearchTask.setNeedNetwork(false);
        mSearchTask.setShowProgressDialogTips(true);
        mSearchTask.execute();
    }

    public void upload() {
        // Upload continues only when isNetworkAvailable returns 2.
        if(NetworkHelper.isNetworkAvailable(this)!=2){
            MyDialog.showToast(CollectorNoBillActivity.this, getString(R.string.network_disconnect));
            return;
        }
        // All stored codes for this bill and user.
        final List<CodeBean> idcodeList = CodeService.getIdcodeList(this, billNo, getUserName());//查看当前单号关联的条码
        // This compares the number of stored code rows, not their package counts, with the plan
        // total.
        if (!isEmptyProduct && idcodeList.size() > taketicketCount) {
            MyDialog.showToast(CollectorNoBillActivity.this, "扫码数量已大于计划数量，请检查条码或修改确认数量");
            return;
        }
        DialogInterface.OnClickListener confirmButton = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                MyDialog.showProgressDialog(CollectorNoBillActivity.this, R.string.progress_title, R.string.progress_uploadidcode_msg);
                // The file is built off the UI thread. Subtype 23 uses a different content
                // builder. The result goes back as message 2 carrying the File, or as message 3
                // carrying an error text.
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    fileName = UploadFileInfo.getFileName(MyApp.getLoginName(), param_operate_type);
                                    String bodyData;
                                    if ("23".equals(param_operate_subtype)) {
                                        bodyData = UploadFileInfo.getUploadContentList(CollectorNoBillActivity.this, idcodeList, param_operate_type, param_operate_subtype, MyApp.getLoginName());
                                    } else {
                                        bodyData = UploadFileInfo.getUploadContentListBill(CollectorNoBillActivity.this, idcodeList, param_operate_type, param_operate_subtype, MyApp.getLoginName());
                                    }
                                    FileHelper.writeFile(CollectorNoBillActivity.this, fileName, bodyData);
                                    String filename = String.format("%s/%s", getFilesDir(), fileName);
                                    File file = new File(filename);

                                    // When an external storage path is available, a backup copy of
                                    // the file is made before upload.
                                    if (!CommonHelper.getExternalStoragePath().equalsIgnoreCase("")) {
                                        String path = String.format("%s/%s/%s/%s", CommonHelper.getExternalStoragePath(), "RTCISCP", "UploadBackup", fileName);
                                        FileHelper.copyFile(filename, path);
                                    }

                                    mHandler.sendMessage(Message.obtain(mHandler, 2, file));
                                } catch (Exception e) {
                                    mHandler.sendMessage(Message.obtain(mHandler, 3, getString(R.string.toast_makefileerror)));
                                }
                            }
                        }
                ).start();
            }
        };
        DialogInterface.OnClickListener cancelButton = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        };
        // Both dialogs share the same confirm and cancel actions; only the prompt text depends on
        // the code count.
        if (idcodeList.size() == 0) {
            MyDialog.showAlertDialog(this, "上传提示", "暂未扫描条码，确定要上传吗？", "确定", "取消",
                    confirmButton, cancelButton);
        } else {
            MyDialog.showAlertDialog(this, "上传提示", String.format("共有[%d]条条码，确定要上传吗？", idcodeList.size()), "确定", "取消",
                    confirmButton, cancelButton);
        }
    }

    /**
     * Runs on the main thread. Cases 0 and 3 dismiss progress and show the text passed in. Case 1
     * runs the post-upload cleanup. Case 2 starts the upload. Case 999 decodes the string passed
     * in.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 3:
                    MyDialog.dismissProgressDialog();
                    MyDialog.showToast(CollectorNoBillActivity.this, (String) msg.obj);
                    break;
                case 1:
                    MyDialog.dismissProgressDialog();
                    MyDialog.showToast(CollectorNoBillActivity.this, (String) msg.obj);
                    // Before the local file is deleted, it is copied to a backup folder when
                    // external storage is available.
                    if (!CommonHelper.getExternalStoragePath().equalsIgnoreCase("")) {
                        String fpath = getFilesDir() + "/" + fileName;
                        String path = CommonHelper.getExternalStoragePath() + String.format("/%s/%s/", "RTCISCP", "Backup") + fileName;
                        FileHelper.copyFile(fpath, path);
                    }
                    FileHelper.delFile(CollectorNoBillActivity.this, fileName);
                    // Removes the bill's stored codes, so queryProducts would find none for it
                    // afterwards.
                    CodeService.deleteBatchByBillNo(CollectorNoBillActivity.this, billNo, param_operate_subtype, getUserName());
                    // Type 3 also sets the stock-check flag on the user and removes the bill rows
                    // written in initBillList.
                    if ("3".equals(param_operate_type)) {
                        MyApp.getUser_2().setHasStockCheck("1");
                        BillService.deleteByBillNo(CollectorNoBillActivity.this, billNo, getUserName());
                    }
                    Intent mIntent = new Intent();
                    setResult(RESULT_OK, mIntent);
                    finish();
                    break;
                case 2:
                    UploadIdcodeRunnable runnable = new UploadIdcodeRunnable(CollectorNoBillActivity.this, mHandler);
                    runnable.setTargetUrl("uploadIdcodeAction.do");
                    // Product ids and quantities are joined with a trailing comma. For example,
                    // rows A/4 and B/6 give "A,B," and "4,6,". They are sent only when a plan
                    // exists or for type 3.
                    if (!isEmptyProduct || "3".equals(param_operate_type)) {
                        String productIds = "";
                        String quantities = "";
                        for (ProductEntity productEntity : billDetailBeanList) {
                            productIds = productIds + productEntity.getProductId() + ",";
                            quantities = quantities + productEntity.getProductCount() + ",";
                        }
                        runnable.setOrganId(inOrganId);
                        runnable.setQuantity(quantities);
                        runnable.setProductId(productIds);
                    }
                    runnable.setUserName(MyApp.getLoginName());
                    runnable.setOperateSubTypes(new String[]{MyApp.getUploadType(param_operate_subtype)});
                    runnable.setFiles(new File[]{(File) msg.obj});
                    try {
                        // Encoding with UTF-8 cannot throw here, because Java requires every
                        // platform to support that charset.
                        runnable.setPassword(URLEncoder.encode(MyApp.getSharedPassword(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    new Thread(runnable).start();
                    break;
                case 999:
                    String queryCode = (String)msg.obj;
                    handleRepeatDecode(queryCode);
                    break;
            }
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 139 starts the scanner only on its first press event. Held-key repeats are
        // still consumed, so they do not reach the default handling.
        if (keyCode == 139 && event.getRepeatCount() == 0) {
            Scanner.startScanning();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing key 139 stops scanning. Every other key goes to the default handling.
        if (keyCode == 139) {
            Scanner.stopScanning();
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    private void checkCodeWarehouseAction(final String queryCode) {
        // Sends the code with the device IMEI, login name and shared password. Only a return code
        // of "0" together with an in-warehouse flag of "1" leads on to handleRepeatDecode.
        OkHttpUtils
                .post()
                .url("https://backend.example/RTCI/phone/checkCodeWarehouseAction.do")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("queryCode", queryCode)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed request only prints the stack trace, so no toast tells the
                        // user.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        CheckCodeWarehouseData entity = new Gson().fromJson(response, CheckCodeWarehouseData.class);
                        if ("0".equals(entity.getReturnCode())) {
                            if ("1".equals(entity.getReturnData().getIsInWarehouse())) {
                                handleRepeatDecode(queryCode);

                            } else {
                                MyDialog.showToast(CollectorNoBillActivity.this, "条码不在当前仓库中");
                            }
                        } else {
                            MyDialog.showToast(CollectorNoBillActivity.this, entity.getReturnMsg());
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The progress dialog shown here is dismissed in onAfter.
                        MyDialog.showProgressDialog(CollectorNoBillActivity.this, "", getStringById(R.string.progress_request_msg));
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }
                });
    }
}
