/*
 * Scanner screen that checks each decoded barcode against a bill's detail rows and stores the
 * accepted codes through CodeService. initView reads the bill rows, organ ids, operate type and
 * subtype, the QR flag and the scan flag from the launching intent's extras, and sums the planned
 * counts. handleRepeatDecode runs a chain of checks: length, format, product lookup, duplicate
 * code, and per-product and total plan limits. It then saves a CodeBean, raises the matched rows'
 * scanned counts and shows the product. onResume calls queryProducts, which zeroes every row's
 * scanned count and reloads the stored counts in a background worker, so the rows follow the
 * database after the screen returns.
 */
package com.fenridex.retailer.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.activity.CaptureActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.CodeBean;
import com.fenridex.retailer.database.bean.ProductBean;
import com.fenridex.retailer.database.service.CodeService;
import com.fenridex.retailer.database.service.ProductService;
import com.fenridex.retailer.suppport.common.AWorker;
import com.fenridex.retailer.suppport.common.IdcodeUtils;
import com.fenridex.retailer.suppport.entity.ProductEntity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.StringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 调度扫码发货类
 *
 */
public class SendOutScanActivity extends CaptureActivity {

    private TextView tvProductName;
    private TextView tvProductSpec;
    private TextView tv_product_no;
    String inOrganId;
    String outOrganId;
    String param_operate_type;
    String param_operate_subtype;
    String billNo;
    /**
     * Stays true when the intent carried no bill rows; in that case handleRepeatDecode skips the
     * plan limits and the bill-membership check.
     */
    private boolean isEmptyProduct = true;   //是否零单

    private LinearLayout layout_product;
    private TextView tvCount;
    private TextView tvRealCount;


    public static final String PARAM_BILLNO = "EXTRA_BILLNO";
    public static final String PARAM_OUTORGANID = "EXTRA_OUTORGANID";
    public static final String PARAM_INORGANID = "EXTRA_INORGANID";
    public static final String PARAM_OPERATETYPE = "EXTRA_OPERATETYPE";
    public static final String PARAM_OPERATESUBTYPE = "EXTRA_OPERATESUBTYPE";

    /**
     * When "T", a scan is a pallet code: it must be 20 characters, its quantity comes from the
     * product's carton-per-pallet count, and the flag is stored as the CodeBean unit.
     */
    String scanFlag;

    private TextView tv_scan_count;
    /**
     * Sum of every row's productCount, computed once in initView; a count that is not numeric
     * throws NumberFormatException there.
     */
    private int taketicketCount = 0;  //计划发货数量
    /**
     * Shared by handleRepeatDecode, which increments and appends rows, and queryProducts, which
     * zeroes and overwrites the counts; rows can be added for products that are not on the bill.
     */
    List<ProductEntity> billDetailBeanList = new ArrayList<ProductEntity>(); //运单明细
    /**
     * Supplies the product number for pallet scans when the operate type is not 9.
     */
    ProductEntity productEntitySelected;
    private Button btnFinishScan;   //完成扫描
    private TextView tv_product_weight;
    private TextView tv_organ_name;
    Bundle bundle;

    /**
     * Chooses the required raw length in handleRepeatDecode, 58 when true and 20 when false; it is
     * overwritten from the "qrcode" extra, which reads as false when absent.
     */
    boolean isQrcode = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initLayout() {
        setLayout(R.layout.activity_sendout_scan);
    }

    /**
     * 重新回到这个窗口的时候，刷新已扫数量
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show as well as on return, so the rows are merged with the stored
        // codes before any scan is handled.
        queryProducts();
    }

    /**
     * Left empty; every parameter is read in initView instead.
     */
    protected void initParams() {
    }

    @Override
    protected void initView() {
        super.initView();
        setHeader("\u626b\u63cf\u6761\u7801", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        getCameraManager().setFramingY(150);
        getCameraManager().setOffsetY(0);

        // getExtras() returns null when the intent has no extras, so this screen must be started
        // with a bundle.
        bundle = getIntent().getExtras();
        // Unchecked cast; the "billDetail" extra must be a serializable List of ProductEntity.
        List<ProductEntity> billDetailList = (List<ProductEntity>) bundle.getSerializable("billDetail");
        if (billDetailList != null) {
            billDetailBeanList.addAll(billDetailList);
        }
        // Each row's productCount must parse as an int; for example, rows with counts 10 and 5
        // give taketicketCount 15.
        if (billDetailBeanList.size() > 0) {
            isEmptyProduct = false;
            for (ProductEntity entity : billDetailBeanList) {
                taketicketCount += Integer.valueOf(entity.getProductCount());  //计划数量
            }
        }
        billNo = bundle.getString("billNo");
        // The organ ids fall back to "", so they are never null when passed to CodeService or
        // stored in a CodeBean.
        outOrganId = TextUtils.isEmpty(bundle.getString(PARAM_OUTORGANID)) ? "" : bundle.getString(PARAM_OUTORGANID);
        inOrganId = TextUtils.isEmpty(bundle.getString(PARAM_INORGANID)) ? "" : bundle.getString(PARAM_INORGANID);
        param_operate_type = bundle.getString(PARAM_OPERATETYPE);
        param_operate_subtype = bundle.getString(PARAM_OPERATESUBTYPE);
        isQrcode = bundle.getBoolean("qrcode");
        scanFlag = bundle.getString("scan_flag");
        productEntitySelected = (ProductEntity) bundle.getSerializable("productEntitySelected"); //选中的商品信息

        String organName = bundle.getString("selectedOrganName");

        // The header organ name defaults to "selectedOrganName"; subtypes 25 and 26 replace it
        // with the outgoing organ name, and subtypes 4 and 5 with the incoming one.
        if ("25".equals(param_operate_subtype)) {
            organName = bundle.getString("EXTRA_OUTORGANNAME");
        } else if ("4".equals(param_operate_subtype)) {
            organName = bundle.getString("EXTRA_INORGANNAME");
        } else if ("26".equals(param_operate_subtype)) {
            organName = bundle.getString("EXTRA_OUTORGANNAME");
        }else if ("5".equals(param_operate_subtype)) {
            organName = bundle.getString("EXTRA_INORGANNAME");
        }

        tv_organ_name = (TextView) findViewById(R.id.tv_organ_name);

        // Subtype 90 shows a fixed hint instead of an organ name.
        if ("90".equals(param_operate_subtype)) {
            tv_organ_name.setText("\u53ef\u4ee5\u626b\u63cf\u7bb1\u7801\u6216\u5c0f\u5305\u88c5\u7801");
        } else {
            tv_organ_name.setText(organName);
        }
        tvProductName = (TextView) findViewById(R.id.tvProductName);
        tv_product_no = (TextView) findViewById(R.id.tv_product_no);
        tvProductSpec = (TextView) findViewById(R.id.tvProductSpec);
        tv_product_weight = (TextView) findViewById(R.id.tv_product_weight);

        tvCount = (TextView) findViewById(R.id.tvCount);
        tv_scan_count = (TextView) findViewById(R.id.tv_scan_count);
        tvRealCount = (TextView) findViewById(R.id.tvRealCount);
        layout_product = (LinearLayout) findViewById(R.id.layout_product);

        btnFinishScan = (Button) findViewById(R.id.btnFinishScan);
        btnFinishScan.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Finishing only closes the screen, because each code was already saved one by one in
            // handleRepeatDecode.
            case R.id.btnFinishScan:  //完成扫描
                finish();

                break;
        }
    }



    @Override
    protected void handleNoRepeatDecode(Result rawResult, Bitmap barcode) {


        // Hands the trimmed decoded text back to the launching activity under "idCode" with
        // RESULT_OK and closes, without any of the checks in handleRepeatDecode.
        String resultString = rawResult.getText().trim();
        Intent intent = new Intent();
        intent.putExtra("idCode", resultString);

        setResult(RESULT_OK, intent);
        finish();

    }

    //扫描结果反馈
    @Override
    protected void handleRepeatDecode(Result rawResult, Bitmap barcode) {

        // Built from rawResult.toString() through IdcodeUtils.getCodeWithHttp; the length of this
        // string decides the kind of code from here on.
        String resultString = IdcodeUtils.getCodeWithHttp(rawResult.toString());  //扫描结果
        // Length gate: with isQrcode a 58-character string is required, otherwise a 20-character
        // one; a mismatch rescans without the error sound that the later checks play.
        if (isQrcode && resultString.length() != 58) {
            rescan();
            MyDialog.showToast(this, "\u6761\u7801\u4e0d\u5339\u914d\u89c4\u5219");
            return;
        }
        if (!isQrcode && resultString.length() != 20) {
            rescan();
            MyDialog.showToast(this, "\u6761\u7801\u4e0d\u5339\u914d\u89c4\u5219");
            return;
        }


        // Each rejection from here on plays sound 1, shows a toast and calls rescan so the camera
        // keeps decoding.
        if (!IdcodeUtils.isValid(resultString)) {
            MyApp.playSound(1);
            MyDialog.showToast(this, "\u6761\u7801\u4e0d\u5339\u914d\u89c4\u5219");
            rescan();
            return;
        }
        //扫描托码时，必须扫20位
        if ("T".equals(scanFlag) && resultString.length() != 20) {
            MyApp.playSound(1);
            MyDialog.showToast(this, "\u8bf7\u626b\u63cf20\u4f4d\u6258\u7801");
            rescan();
            return;
        }

        // For pallet scans whose operate type is not 9, the number parsed from the code is
        // replaced by the selected product's number.
        String product_no = IdcodeUtils.getProductNo(resultString);  //产品的编码
        if ("T".equals(scanFlag)) {
            if(!param_operate_type.equals("9"))
                product_no = productEntitySelected.getProductNo();
        }
        String code_no = IdcodeUtils.getIdcode(resultString);  //条码原文
        ProductBean productBean = null;
        // With an empty product number the lookup is skipped and productBean stays null, so the
        // code is saved with the default name and an empty id, spec and weight.
        if (!StringHelper.isNullOrEmpty(product_no)) {
            productBean = ProductService.getProductByNo(this, product_no, getUserName());  //扫描的产品在数据库不存在，提示更新数据
            if (productBean == null) {
                MyApp.playSound(1);
                MyDialog.showToast(this, "\u4ea7\u54c1\u4e0d\u5b58\u5728\uff0c\u8bf7\u66f4\u65b0\u6570\u636e");
                rescan();
                return;
            }
        }


        //已经被扫描，不能重复扫描，（或者在其他单据中已扫描）
        if (CodeService.isExists(this, code_no, param_operate_type, param_operate_subtype, outOrganId, inOrganId, getUserName())) {
            MyApp.playSound(1);
            MyDialog.showToast(this, "\u6761\u7801\u5df2\u626b\u63cf\uff08\u6216\u8005\u5728\u5176\u4ed6\u5355\u636e\u4e2d\u5df2\u626b\u63cf\uff09");
            rescan();
            return;
        }

        //计算数量
        int quantity = 1;  //默认是1
        // A pallet code counts as getCartonCountInPallet cartons; for example, a value of 24 makes
        // one scan add 24, and a value of 0 rejects the scan.
        if ("T".equals(scanFlag)) {  //托码
            if(!param_operate_type.equals("9")){
                product_no = productBean.getNo();
            quantity = Integer.parseInt(productBean.getCartonCountInPallet());  //1个托盘的箱数（小包装的个数）
            if (quantity == 0) {
                MyApp.playSound(1);
                MyDialog.showToast(this, "\u8be5\u4ea7\u54c1\u4e0d\u652f\u6301\u626b\u63cf\u6258\u7801");
                rescan();
                return;
            }}

        }

        int real_Idcode_Count = 0;  //产品扫描的实际数量
        String count = "0";  //单个产品的计划数量
        int scan_count = 0;  // 当前所有产品的数量
        boolean isExistProduct = false;   //运单产品列表是否已存在
        List<ProductEntity> matchedRows = new ArrayList<ProductEntity>();
        int real_product_idcode = 0;  //每个产品的实际数量
        // A single pass totals every row's scanned count into scan_count and also finds the rows
        // whose product number matches; if several rows share the number, all of them match.
        for (ProductEntity obj : billDetailBeanList) {
            String product_no_net = obj.getProductNo();

            // idcodeCount must parse as an int for every row, including rows appended by
            // queryProducts.
            int idcount_net = Integer.valueOf(obj.getIdcodeCount());
            scan_count += idcount_net;  //数量统计
            if (product_no.equals(product_no_net)) {  //找到了相同的
                real_product_idcode = Integer.valueOf(obj.getIdcodeCount()); //该产品的实际数量
                //正常产品，零产品没有计划数量
                if (!isEmptyProduct) {
                    //判断数量不能超过计划数量
                    int putin_idcode = real_product_idcode + quantity;  //已扫数量+当前扫描数量
                    // The per-product limit applies only to 58-character codes with an operate
                    // type other than 9; for example, 8 scanned plus a quantity of 3 against a
                    // plan of 10 gives 11 and is rejected.
                    if (resultString.length() == 58 && !"9".equals(param_operate_type)) {
                        int planCount = Integer.valueOf(obj.getProductCount());

                        if (putin_idcode > planCount) {
                            MyApp.playSound(1);
                            MyDialog.showToast(this, "\u626b\u63cf\u6570\u91cf\u4e0d\u80fd\u5927\u7ea6\u8ba1\u5212\u6570\u91cf");
                            rescan();
                            return;
                        }
                    }
                }
                // The row count is raised only after the total check and the save below succeed.
                matchedRows.add(obj);
                isExistProduct = true;
                // count ends up as the plan of the last matching row, and it is stored as the
                // CodeBean quantity.
                count = obj.getProductCount();   //计划数量
            }
        }

        //零单不用校验产品是否在运单明细中
        if (!isEmptyProduct) {
            // On a bill with rows, a 58-character code for a product not on the bill is refused
            // unless the operate type is 9; other unmatched products are accepted and appended as
            // new rows below.
            if (resultString.length() == 58 && !"9".equals(param_operate_type) && !isExistProduct) {
                MyApp.playSound(1);
                MyDialog.showToast(this, "\u4ea7\u54c1\u4e0d\u5b58\u5728");
                rescan();
                return;
            }
        }
        //扫描的总量
        scan_count = scan_count + quantity;

        //已扫数量不能超过单据的总计划数量
        if (!isEmptyProduct && scan_count > taketicketCount) {
            MyApp.playSound(1);
            MyDialog.showToast(this, "\u5df2\u626b\u6570\u91cf\u4e0d\u80fd\u8d85\u8fc7\u5355\u636e\u603b\u8ba1\u5212\u6570\u91cf");
            rescan();
            return;
        }

        //存储条码
        String productId = "";
        String productName = "\u672a\u77e5";
        String productSpec = "";
        String productWeight = "";
        if (productBean != null) {
            productId = productBean.getId();
            productName = productBean.getName();
            productSpec = productBean.getSpec();
            productWeight = productBean.getWeight();
        }
        // quantity is passed as text, so a pallet scan stores its carton count.
        if (!saveIdcode(code_no, product_no, productId, String.valueOf(quantity), count, productName, productSpec, productWeight)) {
            MyApp.playSound(1);
            MyDialog.showToast(this, "\u4fdd\u5b58\u6761\u7801\u5931\u8d25");
            rescan();
            return;
        }
        for (ProductEntity row : matchedRows) {
            row.setIdcodeCount(String.valueOf(Integer.valueOf(row.getIdcodeCount()) + quantity));
        }
        // Sound 0 marks success, in contrast to sound 1 on each rejection.
        MyApp.playSound(0);

        //动态展示扫码行
        if (!isExistProduct) {
            ProductEntity productBill = new ProductEntity();
            productBill.setProductId(productId);
            productBill.setProductNo(product_no);
            productBill.setProductName(productName);
            productBill.setProductSpec(productSpec);
            productBill.setCartonWeight(productWeight);
            productBill.setIdcodeCount(quantity + "");  //扫描数量
            productBill.setProductCount(count);  //计划数量
            billDetailBeanList.add(productBill); // 生成扫描明细集合
        }


        // tv_scan_count shows the bill-wide total, while tvRealCount shows this product's count;
        // for example, a previous 4 plus a quantity of 1 shows 5.
        tv_scan_count.setText(scan_count + "");
        tvProductName.setText(productName);  //产品名称
        tv_product_no.setText(product_no);  //产品编码
        tvProductSpec.setText(productSpec);   //规格型号
        tv_product_weight.setText(productWeight);  //箱重
        tvCount.setText(count);   //产品计划数量
        tvRealCount.setText((real_product_idcode + quantity) + "");  //产品扫描数量
        layout_product.setVisibility(View.VISIBLE);  //出现产品详情
        // rescan re-arms decoding for the next code after a success.
        rescan();

    }

    /**
     * 扫描码入库
     *
     * @param idcode        条码
     * @param product_no    产品编码
     * @param productId     产品ID
     * @param quantity      数量
     * @param count         单据产品计划出库数量
     * @param productName
     * @param productSpec
     * @param productWeight
     * @return
     */

    private boolean saveIdcode(String idcode, String product_no, String productId, String quantity,
                               String count, String productName, String productSpec, String productWeight) {
        //执行插入
        String operateDate = DateTimeHelper.formatDate("yyyy-MM-dd HH:mm:ss", new Date());
        // Builds one CodeBean for the scanned code, stamped with the current time as yyyy-MM-dd
        // HH:mm:ss together with the bill, organs, operate types and user; the method returns the
        // result of CodeService.insert.
        CodeBean code = new CodeBean();
        code.setBillNo(billNo);
        code.setCount(quantity);  //当前产品扫描的数量，小包装是1，托码是托盘个数
        code.setDateTime(operateDate);
        code.setIdcode(idcode);  //条码
        code.setInOrganId(inOrganId);
        code.setOperateSubType(param_operate_subtype);
        code.setOperateType(param_operate_type);
        code.setOutOrganId(outOrganId);
        code.setProductNo(product_no);  //产品编码
        code.setProductId(productId);
        code.setQuantity(count);  //产品计划数量
        // The scan flag is stored as the unit of the code.
        code.setUnit(scanFlag);
        code.setUserName(getUserName());
        code.setProductSpec(productSpec);
        code.setProductWeight(productWeight);
        code.setProductName(productName);
        if (CodeService.insert(this, code)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Reloads this bill's per-product scanned counts from CodeService in an AWorker and merges
     * them into billDetailBeanList in onPostExecute.
     */
    public void queryProducts() {

        AWorker aWorker = new AWorker(this) {
            private List<ProductEntity> products;

            @Override
            protected Object doInBackground(Object... params) {


                // 查询结果集合
                if (mScanMode.equals("scan_repeat")) {
                    products = CodeService.getProductList(getContext(), param_operate_type,
                            param_operate_subtype, outOrganId, inOrganId, SendOutScanActivity.this.getUserName(), billNo);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {

                //先将已扫数量清零，下面做当前数据库与加载数据的合并
                for (ProductEntity productBill : billDetailBeanList) {

                    // Zeroing first makes the stored counts the only source, so counts raised in
                    // memory by handleRepeatDecode are replaced rather than added to.
                    productBill.setConfirmCount("0");
                    productBill.setIdcodeCount("0");
                }

                if (products != null && products.size() > 0) {
                    List<ProductEntity> notInBillDetailBeanList = new ArrayList<ProductEntity>();
                    for (ProductEntity product : products) {
                        String productNo = product.getProductNo();
                        String productId = product.getProductId();
                        String productName = product.getProductName();
                        String productSpec = product.getProductSpec();
                        String idcount = product.getIdcodeCount();
                        int int_idcount = Integer.valueOf(idcount);
                        boolean isInBillDetail = false;
                        for (ProductEntity productBill : billDetailBeanList) {

                            String oldIdCount = productBill.getIdcodeCount();
                            int int_oldIdCount = Integer.valueOf(oldIdCount);

                            //只要编码相同就覆盖更新
                            if (productNo.equals(productBill.getProductNo())) {
                                productBill.setIdcodeCount(idcount);//更新运单明细数量
                                isInBillDetail = true;
                                break;
                            }
                        }
                        //如果不在运单明细中，就追加到明细
                        if (!isInBillDetail) {
                            ProductEntity notProductEntity = new ProductEntity();
                            notProductEntity.setProductNo(productNo);
                            notProductEntity.setProductId(productId);
                            notProductEntity.setProductName(productName);
                            notProductEntity.setProductSpec(productSpec);
                            notProductEntity.setIdcodeCount(idcount);
                            notInBillDetailBeanList.add(notProductEntity);
                        }

                    }

                    billDetailBeanList.addAll(notInBillDetailBeanList);

                    // 使用完成后清空
                    products.clear();
                }

                super.onPostExecute(result);

            }
        };
        // Loads from the local store with no network needed, showing a progress dialog meanwhile.
        aWorker.setProgressDialogTips("\u6b63\u5728\u52a0\u8f7d\u626b\u7801\u4fe1\u606f...");
        aWorker.setNeedNetwork(false);
        aWorker.setShowProgressDialogTips(true);
        aWorker.execute();
    }
}
