/*
 * Lets the user pick one product, attach a carton or small-pack code and a pack quantity to it,
 * and hand it back to the calling screen as a complaint entry. Local products from ProductService
 * fill productBeanList, and productBeanListSearch is the filtered list the adapter shows. Entries
 * chosen earlier, in productBeanListSelect, limit the list to their product and spec and are used
 * for duplicate-code checks. Codes come from the hardware scanner through the handler, from
 * SendOutScanActivity through onActivityResult, or are typed into ComplaintIdCodeDialog, and are
 * looked up through the server's carton info endpoint. The row index positionQuatity is shared
 * between a tap on a row, the dialogs it opens and the network callbacks that write back into that
 * row.
 */
package com.fenridex.retailer.view.activity.complaint;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.ProductBean;
import com.fenridex.retailer.database.service.ProductService;
import com.fenridex.retailer.suppport.common.IdcodeUtils;
import com.fenridex.retailer.view.activity.SendOutScanActivity;
import com.fenridex.retailer.view.activity.complaint.adpter.SelectProductAdapter;
import com.fenridex.retailer.view.activity.complaint.bean.CartonInfoData;
import com.fenridex.retailer.view.activity.complaint.bean.SelectProductBean;
import com.fenridex.retailer.view.activity.complaint.dialog.ComplaintConfirmDialog;
import com.fenridex.retailer.view.activity.complaint.dialog.ComplaintCountDialog;
import com.fenridex.retailer.view.activity.complaint.dialog.ComplaintIdCodeDialog;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.scan.Scanner;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * The activity registers itself as the adapter's child-click listener, the count dialog's listener
 * and the confirm dialog's listener, so those callbacks all land in the methods below.
 */
public class ComplaintSelectProductActivity extends AppBaseActivity implements BaseQuickAdapter.OnItemChildClickListener, ComplaintCountDialog.OnDialogClickListener, ComplaintConfirmDialog.OnDialogClickListener {
    TextView btnScanIdcode;
    RecyclerView recyclerView;
    EditText etSearch;
    Button btn_reset;
    Button btn_comfirm;

    Bundle mBundle;
    SelectProductAdapter selectProductAdapter;
    /**
     * Entries already in the complaint, received under "selectProduct". initView and the search
     * filter compare only element 0 against candidate rows, while the scan paths check every
     * element for duplicate codes and a matching product.
     */
    List<SelectProductBean> productBeanListSelect = new ArrayList<>();
    /**
     * One row per local product, each with an empty carton code. The search filter rebuilds the
     * visible list from these objects, so the select flag and quantity set on a row survive
     * filtering, but rows built from scans are not kept here.
     */
    List<SelectProductBean> productBeanList = new ArrayList<>();
    /**
     * The adapter is given this list object, so every update clears and refills it in place and
     * then calls notifyDataSetChanged instead of passing a new list.
     */
    List<SelectProductBean> productBeanListSearch = new ArrayList<>();
    /**
     * True after any code goes through dealResultCode and false after a code is typed into the
     * id-code dialog. queryCount reads it to decide whether a server miss may still open the
     * confirm dialog.
     */
    boolean isScan = true;
    /**
     * Receives results from Scanner while the screen is resumed. The progress dialog is dismissed
     * before the message is examined, whatever its what value.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                case 999:// 扫码成功
                    String str = (String) msg.obj;
                    dealResultCode(str);
                    break;
                case -9:// 扫码失败
                    MyDialog.showToast(ComplaintSelectProductActivity.this, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    /**
     * Strips the raw scan through getCodeWithHttp and routes the result by length. For example, a
     * 14-character code goes to the asynchronous server lookup in addCartonInfo, and a
     * 40-character code only shows the no-match toast.
     */
    private void dealResultCode(String str) {
        // Reset here so that both hardware scans and codes returned from SendOutScanActivity count
        // as scanned input in queryCount.
        isScan=true;
        String code = IdcodeUtils.getCodeWithHttp(str);

        if (code.length() == 20 || code.length() == 12|| code.length() == 14|| code.length() == 32) {
            addCartonInfo(code);
        } else if (code.length() == 58) {
            // 58-character codes carry the product number and the idcode
            String productNo = IdcodeUtils.getProductNo(code);
            String idcode = IdcodeUtils.getIdcode(code);

            ProductBean product = null;
            // With an empty product number the lookup is skipped, and the code falls into the
            // not-found branch, which plays sound 1 and asks the user to update data.
            if (!StringHelper.isNullOrEmpty(productNo)) {
                product = ProductService.getProductByNo(this, productNo, getUserName());
            }
            if (product == null) {
                MyApp.playSound(1);
                MyDialog.showToast(this, "产品不存在，请更新数据");
                return;
            }
            // The duplicate check looks only at entries chosen earlier, not at rows currently
            // shown in the list.
            for (SelectProductBean productBean : productBeanListSelect) {
                if (idcode.equals(productBean.getCartonCode())) {
                    MyDialog.showToast(this, "条码已扫描");
                    return;
                }
            }
            // Set when any earlier entry has the same product id and spec. The loop does not stop
            // at the first match, which leaves the result unchanged.
            boolean flag=false;
            for (SelectProductBean productBean : productBeanListSelect) {
                if(product.getId().equals(productBean.getProductId())&&product.getSpec().equals(productBean.getSpecMode())){
                    flag=true;
                }
            }
            // With no earlier entries any product is accepted. Otherwise a product that matches
            // none of them is rejected and the user is told to start a new complaint.
            if(productBeanListSelect.size()!=0 &&!flag){
                MyDialog.showToast(this, "若需投诉不同产品，请另新建投诉");
                return;
            }

            SelectProductBean selectProductBean = new SelectProductBean();
            selectProductBean.setCartonCode(idcode);
            selectProductBean.setProductId(product.getId());
            selectProductBean.setProductName(product.getName());
            selectProductBean.setSpecMode(product.getSpec());
            List<String> imagePaths = new ArrayList<>();
            ArrayList<String> imageUrls = new ArrayList<>();
            // Rows are built with the same shape here, in initView and in addCartonInfo: one empty
            // image path and an empty url list.
            imagePaths.add("");
            selectProductBean.setImagePaths(imagePaths);
            selectProductBean.setImageUrls(imageUrls);
            // The visible list shrinks to just the scanned row, and this code does not mark it
            // selected, so the user still has to tick it before confirming.
            productBeanListSearch.clear();
            productBeanListSearch.add(selectProductBean);
            selectProductAdapter.notifyDataSetChanged();
        } else {
            MyDialog.showToast(this, "条码不匹配规则");
            return;
        }
    }

    /**
     * Index into productBeanListSearch of the last row whose quantity or code field was tapped. It
     * is an index, not a reference, so it points at whatever row holds that position when a dialog
     * or callback reads it.
     */
    int positionQuatity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_complaint_select_product);
    }

    @Override
    protected void initView() {
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // Entries already in the complaint. The last one is dropped unless isAssignment() is
            // true: from [A, B, C] with C not assigned, only A and B are kept.
            List<SelectProductBean> projectBeans = (List<SelectProductBean>) mBundle.getSerializable("selectProduct");
            if (projectBeans != null) {
                if (!projectBeans.get(projectBeans.size() - 1).isAssignment()) {
                    projectBeans.remove(projectBeans.size() - 1);
                }
                productBeanListSelect.addAll(projectBeans);
            }
            // An assigned "clickProduct" row is placed first in the visible list, ahead of the
            // database rows added below.
            SelectProductBean projectBean = (SelectProductBean) mBundle.getSerializable("clickProduct");
            if (projectBean != null && projectBean.isAssignment()) {
                productBeanListSearch.add(projectBean);
            }
        }

        // When earlier entries exist, only rows whose product id and spec equal the first entry's
        // are shown. Otherwise every product row is shown.
        List<ProductBean> products = ProductService.getProductList(this, getUserName());
        for (ProductBean product : products) {
            SelectProductBean selectProductBean = new SelectProductBean();
            selectProductBean.setCartonCode("");
            selectProductBean.setProductId(product.getId());
            selectProductBean.setProductName(product.getName());
            selectProductBean.setSpecMode(product.getSpec());
            List<String> imagePaths = new ArrayList<>();
            ArrayList<String> imageUrls = new ArrayList<>();
            imagePaths.add("");
            selectProductBean.setImagePaths(imagePaths);
            selectProductBean.setImageUrls(imageUrls);
            productBeanList.add(selectProductBean);
            if (productBeanListSelect.size() != 0) {
                if (productBeanListSelect.get(0).getProductId().equals(selectProductBean.getProductId()) && productBeanListSelect.get(0).getSpecMode().equals(selectProductBean.getSpecMode())) {
                    productBeanListSearch.add(selectProductBean);
                }
            } else {
                productBeanListSearch.add(selectProductBean);
            }
        }
        // With no earlier entries the visible list is reset to all product rows, which also drops
        // a clickProduct row added above.
        if(productBeanListSelect.size()==0){
            productBeanListSearch.clear();
            productBeanListSearch.addAll(productBeanList);
        }

        setHeader("选择产品", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_comfirm = (Button) findViewById(R.id.btn_comfirm);
        btnScanIdcode = (TextView) findViewById(R.id.btnScanIdcode);
        etSearch = (EditText) findViewById(R.id.etSearch);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        selectProductAdapter = new SelectProductAdapter(R.layout.item_select_product_complaint);
        selectProductAdapter.setOnItemChildClickListener(this);
        selectProductAdapter.setNewData(productBeanListSearch);
        recyclerView.setAdapter(selectProductAdapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the visible list from productBeanList by substring match on code, name
                // or spec, with the same first-entry restriction as initView. Typing "500" keeps
                // rows whose name or spec contains "500", since every carton code in
                // productBeanList is empty.
                productBeanListSearch.clear();
                for (SelectProductBean productBean : productBeanList) {
                    if (productBean.getCartonCode().contains(s.toString()) || productBean.getProductName().contains(s.toString()) || productBean.getSpecMode().contains(s.toString())) {
                        if (productBeanListSelect.size() != 0) {
                            if (productBeanListSelect.get(0).getProductId().equals(productBean.getProductId()) && productBeanListSelect.get(0).getSpecMode().equals(productBean.getSpecMode())) {
                                productBeanListSearch.add(productBean);
                            }
                        } else {
                            productBeanListSearch.add(productBean);
                        }
                    }
                }
                // An empty query matches every row, because any string contains "". With no
                // earlier entries, clearing the search box therefore leaves the list empty instead
                // of showing everything.
                if (productBeanListSelect.size() == 0 && TextUtils.isEmpty(s.toString())) {
                    productBeanListSearch.clear();
                }
                // When earlier entries exist but no row of their product matches the text, the
                // user is reminded to start a new complaint for a different product.
                if (productBeanListSelect.size() != 0 && productBeanListSearch.size() == 0) {
                    MyDialog.showToast(ComplaintSelectProductActivity.this, "若需投诉不同产品，请另新建投诉");
                }
                selectProductAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void setListener() {
        // All three views share the onClick handler below.
        btnScanIdcode.setOnClickListener(this);
        btn_comfirm.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reset:
                // Finishes without calling setResult, so the caller receives RESULT_CANCELED and
                // no entry.
                finish();
                break;
            case R.id.btn_comfirm:
                confirmCount();
                break;
            case R.id.btnScanIdcode:
                // Request code 1 ties this launch to onActivityResult, which passes the returned
                // "idCode" to dealResultCode.
                Bundle bundle = new Bundle();
                bundle.putString("scan_mode", "scan_no_repeat");
                bundle.putString("scan_type", "2");
                bundle.putString("EXTRA_OPERATESUBTYPE", "90");
                openActivityForResult(this, SendOutScanActivity.class, 1, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Walks only the visible list, so a selected row hidden by the current search is not
     * collected. The first selected row that lacks a code or a quantity stops the confirm with a
     * toast.
     */
    private void confirmCount() {
        List<SelectProductBean> projectBeans = new ArrayList<>();
        for (SelectProductBean productBean : productBeanListSearch) {
            if (productBean.isSelect()) {
                if (TextUtils.isEmpty(productBean.getCartonCode())) {
                    MyDialog.showToast(this, "请输入箱码/小包装码");
                    return;
                }
                if (TextUtils.isEmpty(productBean.getPackQuantity())) {
                    MyDialog.showToast(this, "请投诉最小包装数");
                    return;
                }
                projectBeans.add(productBean);
            }
        }
        if (projectBeans.size() == 0) {
            MyDialog.showToast(this, "请选择产品");
            return;
        }
        // queryCount reads only the first collected row's code and quantity.
        queryCount(projectBeans);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String idcode = data.getStringExtra("idCode");
                dealResultCode(idcode);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanner holds one static handler, so this screen takes it over on each resume and
        // unregisters the receiver in onPause, so no scans are delivered while the screen is
        // paused.
        Scanner.mHandler = this.handler;
        Scanner.registerBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        Scanner.unregisterBroadcastReceiver();
        super.onPause();
    }

    // 139 is the hardware scan key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking the repeat count starts scanning once while the key is held. Key up stops it,
        // and both events are consumed.
        if (139 == keyCode && event.getRepeatCount() == 0) {
            Scanner.startScanning();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (139 == keyCode) {
            Scanner.stopScanning();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.iv_select:
                // Single selection: every flag is cleared and the clicked row gets the opposite of
                // its earlier state, so a second tap deselects it.
                SelectProductBean selectProductBean = (SelectProductBean) adapter.getItem(position);
                boolean select = !selectProductBean.isSelect();
                for (SelectProductBean productBean : productBeanListSearch) {
                    productBean.setSelect(false);
                }
                selectProductBean.setSelect(select);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_product_quatity:
                // Remembers the row so onDialogClick can write the entered quantity into it.
                positionQuatity = position;
                showCountDialog();
                break;
            case R.id.tv_idcode:
                // Remembers the row whose product id and spec the typed code must match in
                // queryProduct.
                positionQuatity = position;
                showIdcodeDialog();
                break;
            default:
                break;
        }
    }

    private void showCountDialog() {
        // The entered value comes back through onDialogClick(View, String) on this activity.
        ComplaintCountDialog dialog = new ComplaintCountDialog(this, 0.0);
        dialog.setOnDialogClickListener(this);
        dialog.show();
    }

    private void showIdcodeDialog() {
        ComplaintIdCodeDialog dialog = new ComplaintIdCodeDialog(this);
        dialog.setOnDialogClickListener(new ComplaintIdCodeDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view, String idcode) {
                // Marks the code as typed rather than scanned before looking it up against the
                // tapped row's product and spec.
                isScan=false;
                queryProduct(idcode, productBeanListSearch.get(positionQuatity).getProductId(), productBeanListSearch.get(positionQuatity).getSpecMode());
            }
        });
        dialog.show();
    }

    /**
     * Confirming in this dialog calls onDialogConfirmClick, which finishes the screen.
     */
    private void showConfirmDialog(List<SelectProductBean> productBeans) {
        ComplaintConfirmDialog dialog = new ComplaintConfirmDialog(this, productBeans);
        dialog.setOnDialogClickListener(this);
        dialog.show();
    }

    @Override
    public void onDialogClick(View view, String quatity) {
        // Stores the quantity string as entered. confirmCount later checks that it is not empty,
        // and queryCount compares it numerically with the server's limit.
        productBeanListSearch.get(positionQuatity).setPackQuantity(quatity);
        selectProductAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDialogConfirmClick(View view, List<SelectProductBean> productBeans) {
        Intent intent = new Intent();
        // Only the first entry is returned, as a single bean under "selectProduct", while initView
        // reads a list under the same key.
        intent.putExtra("selectProduct", productBeans.get(0));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Looks up a scanned carton code on the server. A returnCode of "0" means it was found. If the
     * server returns an empty carton code, the scanned code is used instead. The duplicate and
     * same-product rules are the same as for 58-character codes. Any other returnCode asks the
     * user to pick the product by hand. Network errors are logged and reported. onAfter closes
     * the progress dialog in every case.
     */
    private void addCartonInfo(String idcode) {
        // All three requests in this class post the same four form fields (device IMEI, stored
        // password, login name and a code) to one carton info endpoint, and read the JSON
        // returnCode and the returnData object parsed through CartonInfoData.
        OkHttpUtils.post().url("https://retail-service.example/RTCI/qr/complaint/carton/info")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("cartonCode",idcode)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                MyDialog.showToast(ComplaintSelectProductActivity.this, "网络异常，请稍后重试");
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = JSONHelper.getJSONObject(response);
                String returnCode = JSONHelper.getString(jsonObject, "returnCode");
                JSONHelper.getString(jsonObject, "returnMsg");
                if ("0".equals(returnCode)) {
                    Gson gson = new Gson();
                    CartonInfoData cartonInfoData = gson.fromJson(response, CartonInfoData.class);

                    if(TextUtils.isEmpty(cartonInfoData.getReturnData().getCartonCode())) {
                        cartonInfoData.getReturnData().setCartonCode(idcode);
                    }
                    for (SelectProductBean productBean : productBeanListSelect) {
                        if(cartonInfoData.getReturnData().getCartonCode().equals(productBean.getCartonCode())){
                            MyDialog.showToast(ComplaintSelectProductActivity.this, "条码已扫描");
                            return;
                        }
                    }

                    boolean flag = false;
                    for (SelectProductBean productBean : productBeanListSelect) {
                        if (cartonInfoData.getReturnData().getProductId().equals(productBean.getProductId()) && cartonInfoData.getReturnData().getSpecMode().equals(productBean.getSpecMode())) {
                            flag = true;
                        }
                    }
                    if (productBeanListSelect.size() != 0 && !flag) {
                        MyDialog.showToast(ComplaintSelectProductActivity.this, "若需投诉不同产品，请另新建投诉");
                        return;
                    }

                    SelectProductBean selectProductBean = new SelectProductBean();
                    selectProductBean.setCartonCode(cartonInfoData.getReturnData().getCartonCode());
                    selectProductBean.setProductId(cartonInfoData.getReturnData().getProductId());
                    selectProductBean.setProductName(cartonInfoData.getReturnData().getProductName());
                    selectProductBean.setSpecMode(cartonInfoData.getReturnData().getSpecMode());
                    List<String> imagePaths = new ArrayList<>();
                    ArrayList<String> imageUrls = new ArrayList<>();
                    imagePaths.add("");
                    selectProductBean.setImagePaths(imagePaths);
                    selectProductBean.setImageUrls(imageUrls);
                    // As with 58-character codes, the visible list is replaced by this single row,
                    // unselected.
                    productBeanListSearch.clear();
                    productBeanListSearch.add(selectProductBean);
                    selectProductAdapter.notifyDataSetChanged();
                }else {
                    MyDialog.showToast(ComplaintSelectProductActivity.this, "请手动选择产品并填写码信息");
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // Paired with onAfter, so a progress dialog is shown for the whole request.
                MyDialog.showProgressDialog(ComplaintSelectProductActivity.this, "", "正在获取数据...");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Checks the entered quantity against the carton's pack quantity from the server before
     * showing the confirm dialog.
     */
    private void queryCount(List<SelectProductBean> productBeans) {
        OkHttpUtils.post().url("https://retail-service.example/RTCI/qr/complaint/carton/info")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("cartonCode", productBeans.get(0).getCartonCode())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                MyDialog.showToast(ComplaintSelectProductActivity.this, "网络异常，请稍后重试");
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = JSONHelper.getJSONObject(response);
                String returnCode = JSONHelper.getString(jsonObject, "returnCode");
                JSONHelper.getString(jsonObject, "returnMsg");
                if ("0".equals(returnCode)) {
                    Gson gson = new Gson();
                    CartonInfoData cartonInfoData = gson.fromJson(response, CartonInfoData.class);
                    // Both sides are parsed with Double.valueOf, so "2" and "2.0" compare equal.
                    // An entry of "3" against a server value of "2.0" shows the limit toast, while
                    // "2" opens the confirm dialog.
                    if (Double.valueOf(productBeans.get(0).getPackQuantity()) <= Double.valueOf(cartonInfoData.getReturnData().getPackQuantity())) {
                        showConfirmDialog(productBeans);
                    } else {
                        MyDialog.showToast(ComplaintSelectProductActivity.this, "该产品最多投诉最小包装数"+cartonInfoData.getReturnData().getPackQuantity());
                    }
                } else {
                    // On a server miss, the confirm dialog opens only when the code was typed in
                    // the id-code dialog. For a scanned code nothing is shown.
                    if(!isScan){
                        showConfirmDialog(productBeans);
                    }
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                MyDialog.showProgressDialog(ComplaintSelectProductActivity.this, "", "正在获取数据...");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });
    }


    /**
     * Looks up a code typed for the row at positionQuatity. productId and specMode are that row's
     * values, captured when the dialog returned.
     */
    private void queryProduct(String idcode, String productId, String specMode) {
        OkHttpUtils.post().url("https://retail-service.example/RTCI/qr/complaint/carton/info")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("cartonCode", idcode)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                MyDialog.showToast(ComplaintSelectProductActivity.this, "网络异常，请稍后重试");
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = JSONHelper.getJSONObject(response);
                String returnCode = JSONHelper.getString(jsonObject, "returnCode");
                JSONHelper.getString(jsonObject, "returnMsg");
                if ("0".equals(returnCode)) {
                    Gson gson = new Gson();
                    CartonInfoData cartonInfoData = gson.fromJson(response, CartonInfoData.class);
                    if (!cartonInfoData.getReturnData().getProductId().equals(productId) || !cartonInfoData.getReturnData().getSpecMode().equals(specMode)) {
                        //查询的条码 和 选中的产品不一致时
                        MyDialog.showToast(ComplaintSelectProductActivity.this, "条码产品与选择产品不匹配");
                        return;
                    }
                    // The server's carton code is preferred, and the typed code is used when the
                    // server returns an empty one.
                    String code="";
                    if (TextUtils.isEmpty(cartonInfoData.getReturnData().getCartonCode())) {
                        code=idcode;
                    }else {
                        code=cartonInfoData.getReturnData().getCartonCode();
                    }

                    for (SelectProductBean productBean : productBeanListSelect) {
                        if(code.equals(productBean.getCartonCode())){
                            MyDialog.showToast(ComplaintSelectProductActivity.this, "条码已扫描");
                            return;
                        }
                    }
                    // The code is written into the tapped row, and the list keeps its other rows.
                    productBeanListSearch.get(positionQuatity).setCartonCode(code);
                    selectProductAdapter.notifyDataSetChanged();
                } else {
                    // On a server miss the typed code is kept as entered, after the same duplicate
                    // check against earlier entries.
                    for (SelectProductBean productBean : productBeanListSelect) {
                        if(idcode.equals(productBean.getCartonCode())){
                            MyDialog.showToast(ComplaintSelectProductActivity.this, "条码已扫描");
                            return;
                        }
                    }

                    // With no earlier entries the list narrows to the tapped row alone. For
                    // example, typing a code on row 3 leaves just that row, now at index 0.
                    if(productBeanListSelect.size()==0){
                        SelectProductBean productBean = productBeanListSearch.get(positionQuatity);
                        productBean.setCartonCode(idcode);
                        productBeanListSearch.clear();
                        productBeanListSearch.add(productBean);
                    }else {
                        productBeanListSearch.get(positionQuatity).setCartonCode(idcode);
                    }
                    selectProductAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                MyDialog.showProgressDialog(ComplaintSelectProductActivity.this, "", "正在获取数据...");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });
    }
}
