/*
 * Runs a scan-without-bill screen: the user picks a counterpart organization, scans codes against
 * it, and can stamp the scans with a bill number or upload them. The organization comes from the
 * autocomplete spinner or from the SelectCustomerUtils screen, whose result arrives in
 * onActivityResult. Either path sets selectedOrganId and derives outOrganId and inOrganId from the
 * operate type, reveals the buttons and reloads per-product counts through queryProducts.
 * Uploading runs in a fixed order: upload() fills idcodeMapList, a worker thread fills files, and
 * mHandler messages start the upload and, on success, back up files, delete the uploaded codes and
 * close the screen.
 */
package com.fenridex.retailer.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.CodeBean;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.database.service.CodeService;
import com.fenridex.retailer.database.service.OrganService;
import com.fenridex.retailer.suppport.common.AWorker;
import com.fenridex.retailer.suppport.common.SelectCustomerUtils;
import com.fenridex.retailer.suppport.common.UploadFileInfo;
import com.fenridex.retailer.suppport.entity.ProductEntity;
import com.fenridex.retailer.suppport.runnable.UploadIdcodeRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.assist.SpinnerExt;
import com.lorritra.library.utility.ActivityHelper;
import com.lorritra.library.utility.AutoCompleteTextViewHelper;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.NetworkHelper;
import com.lorritra.library.utility.NumberHelper;
import com.lorritra.library.utility.RandomHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.view.LorritraSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 无单出库
 */
public class OutNobillActivity extends AppBaseActivity {
    /**
     * The scan and view buttons put these same literal keys into the bundles they pass on.
     */
    public static final String PARAM_OPERATETYPE = "EXTRA_OPERATETYPE";// 操作类型
    public static final String PARAM_OPERATESUBTYPE = "EXTRA_OPERATESUBTYPE";// 操作子类型

    /**
     * Both customer-selection entry points use this code, and onActivityResult handles only this
     * code itself.
     */
    private static final int RequestCode_Customer = 1;

    /**
     * Missing extras become "", and "" matches neither "1" nor "7", so outOrganId and inOrganId
     * then stay null.
     */
    protected String param_operate_type, param_operate_subtype;

    private LorritraSpinner<SpinnerExt> wsOrgan;
    private ListView lvProducts;
    private BaseAdapter productAdapter;
    private View llButtons;

    /**
     * The SimpleAdapter holds this same list, so it is only changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private List<Map<String, Object>> productMapList = new ArrayList<Map<String, Object>>();
    private EditText et_receive_organ;

    /**
     * selectedOrganId gates the scan, upload and view buttons; the other two are worked out from
     * it and the user's own organ id.
     */
    private String selectedOrganId, outOrganId, inOrganId;
    /**
     * Set by upload(), read by the confirm thread, and emptied by delete() after a successful
     * upload.
     */
    private List<Map<String, Object>> idcodeMapList;
    /**
     * Written by the file-building thread and read by mHandler cases 1 and 2, so it must be set
     * before message 2 is sent.
     */
    private File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        setLayout(R.layout.activity_out_nobill);
    }

    @Override
    protected void onResume() {
        // Reloads counts when returning from the scan or list screens; it is skipped until an
        // organization has been chosen.
        super.onResume();
        if (!StringHelper.isNullOrEmpty(selectedOrganId)) {
            queryProducts();
        }
    }

    protected void initParams() {
        Intent intent = getIntent();
        // With no intent both parameters stay null instead of "".
        if (intent == null)
            return;

        param_operate_type = intent.getStringExtra(PARAM_OPERATETYPE);// 操作类型
        param_operate_subtype = intent.getStringExtra(PARAM_OPERATESUBTYPE);// 操作子类型
        if (param_operate_type == null) {
            param_operate_type = "";
        }
        if (param_operate_subtype == null) {
            param_operate_subtype = "";
        }
    }

    @Override
    protected void initView() {
        int titleResId = R.string.module_item_sendout_scan;
        int hintResId = R.string.hint_choice_receiving_customer;
        // Type "7" swaps the title and the spinner hint; the hint text is reused below as the
        // toast shown when no organization is chosen.
        if ("7".equals(param_operate_type)) {
            titleResId = R.string.module_item_th_nobill_scan;
            hintResId = R.string.hint_choice_return_customer;
        }
        setHeader(getString(titleResId), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        wsOrgan = (LorritraSpinner<SpinnerExt>) findViewById(R.id.wsOrgan);
        lvProducts = (ListView) findViewById(R.id.lvProducts);
        llButtons = findViewById(R.id.llButtons);
        et_receive_organ = (EditText) findViewById(R.id.et_receive_organ);
        et_receive_organ.setOnClickListener(this);

        // The buttons stay hidden until one of the two selection paths shows them.
        llButtons.setVisibility(View.GONE);

        Button btnScanIdcode = buttonInit(R.id.btnScanIdcode);// 扫码
        Button btnUpload = buttonInit(R.id.btnUpload);// 上传
        Button btnViewIdcode = buttonInit(R.id.btnViewIdcode);// 查看已扫条码
        Button btnScanOrgan = buttonInit(R.id.btnScanOrgan);
        Button btnFinishBill = buttonInit(R.id.btnFinishBill);
        btnScanIdcode.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        btnViewIdcode.setOnClickListener(this);
        btnScanOrgan.setOnClickListener(this);
        btnFinishBill.setOnClickListener(this);
        if ("7".equals(param_operate_type)) {
            btnUpload.setText("确认退货");
        }

        wsOrgan.setStyle(LorritraSpinner.StyleEnum.NONE);
        wsOrgan.setWeight(2f, 88f, 10f);
        wsOrgan.getActvText().setHint(getString(hintResId));
        wsOrgan.getActvText().setTextSize(14);
        wsOrgan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityHelper.hideSoftInput(OutNobillActivity.this);
                SpinnerExt spinnerExt = (SpinnerExt) parent.getItemAtPosition(position);
                OrganBean organ = (OrganBean) spinnerExt.getTag();
                AutoCompleteTextViewHelper.showText(wsOrgan.getActvText(), organ.getName());
                selectedOrganId = spinnerExt.getValue();

                // Direction mapping: with own organ A and chosen organ B, type "1" gives out=A,
                // in=B, and type "7" gives out=B, in=A. Any other type leaves both ids as they
                // were.
                String selfId = MyApp.getUser_2().getOrganId();
                if ("1".equals(param_operate_type)) {// 接收
                    outOrganId = selfId;
                    inOrganId = selectedOrganId;
                } else if ("7".equals(param_operate_type)) {// 退货
                    outOrganId = selectedOrganId;
                    inOrganId = selfId;
                }

                llButtons.setVisibility(View.VISIBLE);

                queryProducts();
            }
        });

        // Keys map to the three text views in order; scanCount is stored as an Integer, which
        // SimpleAdapter shows as text.
        String[] from = new String[] { "productName", "productSpec", "scanCount" };
        productAdapter = new SimpleAdapter(this, productMapList, R.layout.activity_sendout_customer_details_item, from,
                new int[] { R.id.tvProductName, R.id.tvProductSpec, R.id.tvScanCount }) {
            // The spec row is hidden when its trimmed text is empty. Both branches set visibility
            // because recycled rows keep the previous row's state.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tvProductSpec = (TextView) view.findViewById(R.id.tvProductSpec);
                if (StringHelper.isNullOrEmpty(tvProductSpec.getText().toString().trim())) {
                    tvProductSpec.setVisibility(View.GONE);
                } else {
                    tvProductSpec.setVisibility(View.VISIBLE);
                }
                return view;
            }
        };
        lvProducts.setAdapter(productAdapter);

        bindOrgan();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on; a cancelled result for this request code returns without
        // reaching super.
        if (requestCode == RequestCode_Customer) {
            if (resultCode == RESULT_OK) {
                // Same direction mapping as the spinner listener, so the two selection paths leave
                // identical state.
                OrganBean organ = SelectCustomerUtils.onScanActivityResult(requestCode, resultCode, data);
                et_receive_organ.setText(organ.getName());
                selectedOrganId = organ.getId();
                String selfId = MyApp.getUser_2().getOrganId();
                if ("1".equals(param_operate_type)) {// 接收
                    outOrganId = selfId;
                    inOrganId = selectedOrganId;
                } else if ("7".equals(param_operate_type)) {// 退货
                    outOrganId = selectedOrganId;
                    inOrganId = selfId;
                }

                llButtons.setVisibility(View.VISIBLE);

                queryProducts();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the scan and view cases fill this bundle.
        Bundle bundle = new Bundle();

        switch (v.getId()) {
        case R.id.et_receive_organ:
            SelectCustomerUtils.selectCustomer(this, "2", RequestCode_Customer);
            break;
        case R.id.btnScanIdcode:// 扫码
            // Scan, upload and view all need an organization; the prompt is the spinner's current
            // hint.
            if (StringHelper.isNullOrEmpty(selectedOrganId)) {
                MyDialog.showToast(this, wsOrgan.getActvText().getHint().toString());
                return;
            }
            bundle.putString("billNo", "");
            bundle.putString("EXTRA_OPERATETYPE", this.param_operate_type);
            bundle.putString("EXTRA_OPERATESUBTYPE", this.param_operate_subtype);
            bundle.putString("EXTRA_OUTORGANID", this.outOrganId);
            bundle.putString("EXTRA_INORGANID", this.inOrganId);
            openActivity(this, SendOutScanActivity.class, bundle, false);
            break;
        case R.id.btnScanOrgan:
            // These defaults are used when the type is neither "1" nor "7".
            int titleResId = R.string.module_item_customer_scan;
            int hintResId = R.string.module_item_customer_choose;
            if ("1".equals(param_operate_type)) {// 接收
                titleResId = R.string.module_item_customer_scan_receive;
                hintResId = R.string.module_item_customer_choose_receive;
            } else if ("7".equals(param_operate_type)) {// 退货
                titleResId = R.string.module_item_customer_scan_return;
                hintResId = R.string.module_item_customer_choose_return;
            }
            SelectCustomerUtils.selectCustomerWithScan(this, "2", getString(titleResId), getString(hintResId), false,
                    RequestCode_Customer);
            break;
        case R.id.btnUpload:// 上传
            if (StringHelper.isNullOrEmpty(selectedOrganId)) {
                MyDialog.showToast(this, wsOrgan.getActvText().getHint().toString());
                return;
            }
            upload();
            break;
        case R.id.btnViewIdcode:// 查看已扫条码
            if (StringHelper.isNullOrEmpty(selectedOrganId)) {
                MyDialog.showToast(this, wsOrgan.getActvText().getHint().toString());
                return;
            }
            bundle.putString("billNo", "");
            bundle.putString("EXTRA_OPERATETYPE", this.param_operate_type);
            bundle.putString("EXTRA_OPERATESUBTYPE", this.param_operate_subtype);
            bundle.putString("EXTRA_OUTORGANID", this.outOrganId);
            bundle.putString("EXTRA_INORGANID", this.inOrganId);
            openActivity(this, IdcodeListActivity.class, bundle, false);
            break;
        case R.id.btnFinishBill:// 结束单据
            // Finish bill first checks that scans exist for the current type, subtype, direction
            // and user, and shows a toast if there are none.
            List<ProductEntity> productList = CodeService.getProductList(this, this.param_operate_type,
                    this.param_operate_subtype, this.outOrganId, this.inOrganId, getUserName());
            if (productList == null || productList.size() == 0) {
                MyDialog.showToast(this, "请选择需要结束单据的产品");
                return;
            }
            CodeBean codeBean = new CodeBean();
            // The bill number is a "yyyyMMddHHmmss" timestamp (14 characters) followed by the
            // value of RandomHelper.getRandomNumber(6).
            codeBean.setBillNo(DateTimeHelper.formatDate("yyyyMMddHHmmss", new Date()) + RandomHelper.getRandomNumber(6));
            codeBean.setOperateType(this.param_operate_type);
            codeBean.setOperateSubType(this.param_operate_subtype);
            codeBean.setInOrganId(this.inOrganId);
            codeBean.setOutOrganId(this.outOrganId);
            codeBean.setUserName(getUserName());
            // The bean carries the new bill number together with the type, subtype, organ ids and
            // user name of the current scans.
            CodeService.update(this, codeBean);

            // The list is reloaded so the counts reflect the data after the update.
            if (!StringHelper.isNullOrEmpty(selectedOrganId)) {
                queryProducts();
            }
            break;
        }
    }

    private void bindOrgan() {
        // Fills the spinner from the local organization list for this user.
        List<OrganBean> organBeanList = OrganService.getOrganList(this, "2", getUserName());
        bindOrganDataToLorritraSpinner(wsOrgan, organBeanList);
    }

    private void bindOrganDataToLorritraSpinner(LorritraSpinner wsOrgan, List<OrganBean> list) {
        List<SpinnerExt> spinnerExtList = new ArrayList<SpinnerExt>();
        if (list != null && list.size() > 0) {
            for (OrganBean organBean : list) {
                String str = getDisplayName(organBean);
                // The constructor gets the id as value and the name as label, but toString joins
                // id, name, mobile and address with spaces. A null field shows up as the text
                // "null" by string concatenation.
                SpinnerExt spinnerExt = new SpinnerExt(organBean.getId(), str) {
                    @Override
                    public String toString() {
                        OrganBean organBean = (OrganBean) getTag();
                        return organBean.getId() + " " + organBean.getName() + " " + organBean.getMobile() + " "
                                + organBean.getAddress();
                    }
                };
                spinnerExt.setTag(organBean);
                spinnerExtList.add(spinnerExt);
            }
        }

        // Rows are drawn by OrganAdapter from the OrganBean kept in each entry's tag.
        wsOrgan.setAdapter(new OrganAdapter(this, R.layout.activity_customer_choose_item, spinnerExtList));
    }

    private String getDisplayName(OrganBean organBean) {
        return organBean.getName();
    }

    public void queryProducts() {
        // The old rows are cleared at once, so stale counts disappear while the query runs.
        productMapList.clear();
        productAdapter.notifyDataSetChanged();

        AWorker worker = new AWorker(this) {
            private List<ProductEntity> products;

            @Override
            protected Object doInBackground(Object... params) {
                // The query runs off the UI thread and is kept in the worker's own field for
                // onPostExecute, which builds the rows on the UI thread.
                products = CodeService.getProductList(getContext(), param_operate_type, param_operate_subtype,
                        outOrganId, inOrganId, getUserName());
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (products != null) {
                    for (ProductEntity product : products) {
                        String productNo = product.getProductNo();
                        String productName = product.getProductName();
                        String productSpec = product.getProductSpec();
                        // The count is turned into an int by NumberHelper.toInt before it is
                        // stored in the row map.
                        int scanCount = NumberHelper.toInt(product.getProductCount());

                        if (StringHelper.isNullOrEmpty(productName)) {
                            productName = "未知";
                        }
                        Map<String, Object> productMap = createProductMap(productNo, productName, productSpec,
                                scanCount);
                        productMapList.add(productMap);
                    }
                    // If the query returns null, the list stays empty from the clear above.
                    productAdapter.notifyDataSetChanged();
                }
                super.onPostExecute(result);
            }
        };
        worker.setProgressDialogTips("正在加载扫码信息...");
        // The data is local, so the worker runs without a network check.
        worker.setNeedNetwork(false);
        worker.setShowProgressDialogTips(true);
        worker.execute();
    }

    private Map<String, Object> createProductMap(String productNo, String productName, String productSpec,
            int scanCount) {
        Map<String, Object> productMap = new HashMap<String, Object>();
        productMap.put("productNo", productNo);
        productMap.put("productName", productName);
        productMap.put("productSpec", productSpec);
        productMap.put("scanCount", scanCount);

        return productMap;
    }

    public void upload() {
        // got network?
        if (NetworkHelper.isNetworkAvailable(this) != 2) {
            MyDialog.showToast(this, getString(R.string.network_disconnect));
            return;
        }

        // The codes to upload are collected for the same type, subtype and direction as the
        // displayed counts.
        idcodeMapList = UploadFileInfo.getMapList(this, param_operate_type, param_operate_subtype, outOrganId,
                inOrganId);
        if (idcodeMapList == null || idcodeMapList.size() == 0) {
            MyDialog.showToast(this, "没有条码信息");
            return;
        }

        // On confirm, the progress dialog is shown and the upload files are built on a new thread.
        // The result reaches mHandler as message 3 with error text if files is null, or as message
        // 2 with the files.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyDialog.showProgressDialog(OutNobillActivity.this, R.string.progress_title,
                        R.string.progress_uploadidcode_msg);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        files = UploadFileInfo.createUploadFiles(OutNobillActivity.this, idcodeMapList,
                                param_operate_type, param_operate_subtype, outOrganId, inOrganId);
                        if (files == null) {
                            mHandler.sendMessage(Message.obtain(mHandler, 3,
                                    getString(R.string.toast_makefileerror)));
                            return;
                        }
                        mHandler.sendMessage(Message.obtain(mHandler, 2, files));
                    }
                }).start();
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        // Counts entries whose billNo is not empty, so the prompt can report how many of them
        // belong to finished bills.
        int billNoCount = 0;
        for (int i = 0; i < idcodeMapList.size(); i++) {
            String billNo = idcodeMapList.get(i).get("billNo").toString();
            if (!StringHelper.isNullOrEmpty(billNo)) {
                billNoCount++;
            }
        }
        // Example: 5 codes, 2 with a bill number, gives "共有5条条码(其中包含2条已结束单据条码),确定要上传吗？"; with
        // none, the bracketed part is left out.
        StringBuffer message = new StringBuffer();
        message.append("共有").append(idcodeMapList.size()).append("条条码");
        if (billNoCount != 0) {
            message.append("(其中包含").append(billNoCount).append("条已结束单据条码)");
        }
        MyDialog.showAlertDialog(this, "上传提示", message.append(",确定要上传吗？").toString(), "确定", "取消", okListener,
                cancelListener);
    }

    /**
     * The handler is built during field initialization, so it uses the looper of the thread that
     * creates the activity. The worker threads send to it so that all dialog and view work happens
     * there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // Success: each file is copied to <external>/RTCISCP/Backup/<name> when an external
            // storage path exists, then the local copy is deleted either way.
            case 1:// 上传成功
                MyDialog.dismissProgressDialog();
                MyDialog.showToast(OutNobillActivity.this, (String) msg.obj);
                for (int i = 0; i < files.length; i++) {
                    // backup files
                    if (!CommonHelper.getExternalStoragePath().equalsIgnoreCase("")) {
                        FileHelper.copyFile(getFilesDir() + "/" + files[i].getName(),
                                CommonHelper.getExternalStoragePath()
                                        + String.format("/%s/%s/", "RTCISCP", "Backup") + files[i].getName());
                    }
                    FileHelper.delFile(OutNobillActivity.this, files[i].getName());
                }
                // delete() must run before finish(), because it still needs idcodeMapList and the
                // organ ids to remove the uploaded codes.
                delete();
                productMapList.clear();
                productAdapter.notifyDataSetChanged();
                finish();
                break;
            case 2:// 开始上传
                // Each file gets its own entry in types, all holding the same value from
                // MyApp.getUploadType for the current subtype. The password is Uri-encoded before
                // it is handed over.
                UploadIdcodeRunnable runnable = new UploadIdcodeRunnable(OutNobillActivity.this, mHandler);
                runnable.setTargetUrl("uploadIdcodeAction.do");
                runnable.setUserName(MyApp.getLoginName());
                runnable.setPassword(Uri.encode(MyApp.getSharedPassword()));
                String[] types = new String[files.length];
                for (int i = 0; i < types.length; i++) {
                    types[i] = MyApp.getUploadType(param_operate_subtype);
                }
                runnable.setOperateSubTypes(types);
                runnable.setFiles(files);
                new Thread(runnable).start();
                break;
            // Codes 0 and 3 only close the progress dialog and show the message text; nothing is
            // deleted, so the scans remain for another attempt.
            case 0:
                MyDialog.dismissProgressDialog();
                MyDialog.showToast(OutNobillActivity.this, (String) msg.obj);
                break;
            case 3:
                MyDialog.dismissProgressDialog();
                MyDialog.showToast(OutNobillActivity.this, (String) msg.obj);
                break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Builds a comma-separated list of quoted idcodes and passes it to CodeService.deleteBatch,
     * emptying idcodeMapList along the way.
     */
    private void delete() {
        StringBuffer temp = new StringBuffer();
        // The loop walks backwards so that remove(i) never shifts an entry that has not yet been
        // visited.
        for (int i = idcodeMapList.size() - 1; i >= 0; i--) {
            Map<String, Object> map = idcodeMapList.get(i);
            Object idcode = map.get("idcode");
            // Each code is wrapped in single quotes with inner quotes doubled. For codes A then
            // B'C the result is 'B''C','A', since the list is read from the end.
            temp.append(String.format("'%s',", String.valueOf(idcode).replace("'", "''")));
            idcodeMapList.remove(i);
        }
        // An empty list makes no database call; otherwise the trailing comma is removed first.
        if (temp.length() > 0) {
            temp.deleteCharAt(temp.length() - 1);
            CodeService.deleteBatch(this, temp.toString(), this.param_operate_type, this.param_operate_subtype,
                    this.outOrganId, this.inOrganId, getUserName());
        }
    }

    /**
     * spinnerExtList 适配器
     */
    public class OrganAdapter extends ArrayAdapter<SpinnerExt> {
        private int resourceId;

        /**
         * Keeps the row layout id so getView can inflate it itself.
         */
        public OrganAdapter(Context context, int resource, List<SpinnerExt> objects) {
            super(context, resource, objects);
            this.resourceId = resource;

        }

        /**
         * Recycles rows through a Holder stored in the view tag, so findViewById runs only for
         * newly inflated rows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(resourceId, null);
                holder = new Holder();
                holder.tvId = (TextView) convertView.findViewById(R.id.tvId);
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvPhoneNum = (TextView) convertView.findViewById(R.id.tvPhoneNum);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            SpinnerExt spinnerExt = getItem(position);
            OrganBean organ = (OrganBean) spinnerExt.getTag();
            holder.tvId.setText(organ.getId());
            holder.tvAddress.setText(organ.getAddress());
            holder.tvName.setText(organ.getName());
            holder.tvPhoneNum.setText(organ.getMobile());

            // Empty address or mobile rows are hidden. Both branches set visibility so a reused
            // row does not keep the previous entry's state.
            if (StringHelper.isNullOrEmpty(organ.getAddress())) {
                holder.tvAddress.setVisibility(View.GONE);
            } else {
                holder.tvAddress.setVisibility(View.VISIBLE);
            }
            if (StringHelper.isNullOrEmpty(organ.getMobile())) {
                holder.tvPhoneNum.setVisibility(View.GONE);
            } else {
                holder.tvPhoneNum.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        public class Holder {
            private TextView tvId, tvAddress, tvName, tvPhoneNum;
        }
    }
}
