/*
 * Shows the codes recorded against one bill and product, lets the user mark them and sends a
 * delete request for the marked ones. Codes can be marked by a hardware scan, a typed code, the
 * camera scan screen, a row tap or select-all. The code query and the delete request both run as a
 * BaseRunnable on a shared executor and report to mHandler. mType records which request was sent
 * last, so the handler's success branch knows whether to rebuild the list or remove rows. While
 * the activity is resumed, scanner broadcasts also reach mHandler, as message 999.
 */
package com.fenridex.retailer.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.IdcodeUtils;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;
import com.lorritra.library.scan.Scanner;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.NumberHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看箱码
 */
public class SendCodeDetailActivity extends AppBaseActivity {

    /**
     * Intent extra keys read by initParams. Each value is read as a String, so the caller must put
     * Strings.
     */
    public static final String PARAM_BILLNO = "PARAM_BILLNO";            // 单品号

    public static final String PARAM_PRODUCTID = "PARAM_PRODUCTID";      // 产品编号

    public static final String PARAM_PRODUCTNAME = "PARAM_PRODUCTNAME";  // 产品名称

    public static final String PARAM_REAL_COUNT = "PARAM_REAL_COUNT";    // 实发数

    public static final String PARAM_SPEC = "PARAM_SPEC";                // 产品规格

    /**
     * Keys of each row map in mDataList. KEY_STATUS must always hold a Boolean, because
     * getSelectedIdcodes, isAllSelected and the adapter unbox it directly. createMap sets it to
     * false.
     */
    private static final String KEY_STATUS = "key_status";      // 是否选中

    private static final String KEY_CODE = "key_code";          // 箱码

    private static final String KEY_INTEGRAL = "KEY_INTEGRAL";  // 积分

    /**
     * Values for mType, which tells the handler's success case how to read the server reply.
     */
    private static final String OPERATE_GET_CODE = "0";         // 查询箱码

    private static final String OPERATE_DELETE = "1";           // 删除条码

    private TextView tvProductName;     // 产品名称

    private TextView tvProductSpec;     // 产品规格

    private TextView tvCount;           // 已扫条码数

    private TextView tvIntegral;        // 已扫积分数

    private ListView lvData;            // 箱码列表

    private CheckBox cbSelect;          // 全选

    private Button btnDelete;           // 删除

    private String param_billno;        // 单品号

    private String param_productid;     // 产品编号

    private String param_productname;   // 产品名称

    private String param_real_count;    // 实发数

    private String param_spec;          // 产品规格

    /**
     * Any non-empty value keeps the select-all box and delete button visible. A missing or empty
     * extra hides them.
     */
    private String showDelete;          // 是否显示删除

    /**
     * Set just before each request is sent. If a second request goes out before the first answers,
     * the first reply is handled as the second kind.
     */
    private String mType = OPERATE_GET_CODE;

    private MyAdapter mAdapter;

    /**
     * The adapter holds this same list instance. It is only ever changed in place (clear, add,
     * remove), never replaced, so notifyDataSetChanged sees every change.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<>();

    /** Codes sent with the last delete request */
    private List<String> mDeletedIdcodes = new ArrayList<>();

    private EditText et_idCode;  // 条码框
    private Button btnScan; // 扫描按钮
    private TextView btn_confirm; // 确定选中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        setLayout(R.layout.activity_send_code_detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cbSelect:
                selectAll(cbSelect.isChecked());
                break;
            case R.id.btnDelete:
                delete();
                break;
            case R.id.btn_confirm: // 确定选中
                // A typed code takes the same path as a scanned one. selectCode normalizes it and
                // checks the matching row.
                String idCode = et_idCode.getText().toString().trim();
                selectCode(idCode);
                break;
            case R.id.btnScan: // 启动扫描
                Bundle bundle = new Bundle();
                // Extras for the scan screen. Its result comes back to onActivityResult under
                // request code 1.
                bundle.putString("scan_mode", "scan_no_repeat");
                bundle.putString("scan_type", "2");
                openActivityForResult(this, SendOutScanActivity.class, 1, bundle);
                break;
        }
    }

    /***
     * 自定义勾选条码
     * @param idcode
     */
    private void selectCode(String idcode){
        // Empty input only shows a toast, and the current selection is left as it was.
        if(TextUtils.isEmpty(idcode)){
            MyDialog.showToast(this, "请扫描条码");
            return;
        }

        //处理条码
        String barCode = IdcodeUtils.getCodeWithHttp(idcode);
        // The raw input goes through getCodeWithHttp and then getIdcode. The normalized code is
        // written back into the field, so the user sees the value that is actually compared with
        // KEY_CODE.
        String useridcode = IdcodeUtils.getIdcode(barCode);
        et_idCode.setText(useridcode);

        // Marking is exclusive: every matching row is checked and every other row is unchecked, so
        // any earlier selection is dropped. If the list holds the same code twice, both rows are
        // checked.
        boolean found = false;
        for (Map<String, Object> map : mDataList) {
             if(useridcode.equals(map.get(KEY_CODE))){
                 map.put(KEY_STATUS, true);
                 found = true;
             }else{
                 map.put(KEY_STATUS, false);
             }
        }

        // When nothing matches, all rows have still been unchecked by the loop above.
        if (!found){
            MyDialog.showToast(this, "条码不存在");
        }
        // The select-all box is not updated here, so it can stay checked after this exclusive
        // selection.
        mAdapter.notifyDataSetChanged();
    }

    protected void initParams() {
        Intent intent = getIntent();
        // With no intent, every param field stays null and the later query sends null billNo and
        // productId.
        if (intent == null) return;
        param_billno = intent.getStringExtra(PARAM_BILLNO);
        param_productid = intent.getStringExtra(PARAM_PRODUCTID);
        param_productname = intent.getStringExtra(PARAM_PRODUCTNAME);
        param_real_count = intent.getStringExtra(PARAM_REAL_COUNT);
        param_spec = intent.getStringExtra(PARAM_SPEC);
        showDelete = intent.getStringExtra("showDelete");
    }

    @Override
    protected void initView() {
        setHeader("查看箱码", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

        // 条码输入框，确定按钮以及扫描按钮
        et_idCode = (EditText) findViewById(R.id.et_idCode);
        btn_confirm = (TextView) findViewById(R.id.btn_confirm);
        btnScan = (Button) findViewById(R.id.btnScan);

        tvProductName = textViewInit(R.id.tvProductName);
        tvProductSpec = textViewInit(R.id.tvProductSpec);
        tvCount = textViewInit(R.id.tvCount);
        tvIntegral = textViewInit(R.id.tvIntegral);
        lvData = listViewInit(R.id.lvData);
        cbSelect = checkBoxInit(R.id.cbSelect);
        btnDelete = buttonInit(R.id.btnDelete);
        tvProductName.setText(param_productname);
        tvProductSpec.setText(param_spec);
        tvCount.setText(param_real_count);
        // The score total shows 0 until the query reply sets the server's total.
        tvIntegral.setText("0");

        if (TextUtils.isEmpty(showDelete)) {
            cbSelect.setVisibility(View.INVISIBLE);
            btnDelete.setVisibility(View.INVISIBLE);
        }

        // The adapter is built here, before getCode, so the handler always has an adapter to
        // notify.
        mAdapter = new MyAdapter(this, mDataList, R.layout.activity_receiving_code_detail_item);
        lvData.setAdapter(mAdapter);

        getCode();
    }

    @Override
    protected void setListener() {
        btnDelete.setOnClickListener(this);
        cbSelect.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        // 判断是否为手机-按钮是否显示
        if(isPhone()){
            btnScan.setVisibility(View.VISIBLE);
            btnScan.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Scanner handler is static, so each resumed screen claims it. Scan results then
        // arrive here as message 999 until onPause unregisters the receiver.
        Scanner.mHandler = mHandler;
        Scanner.registerBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        Scanner.unregisterBroadcastReceiver();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 matches the btnScan launch. The returned code is passed through getIdcode
        // here and normalized again inside selectCode.
        if(requestCode == 1 && RESULT_OK == resultCode){
            String idCode = intent.getStringExtra("idCode");
            idCode = IdcodeUtils.getIdcode(idCode);
            selectCode(idCode);
        }
    }

    /**
     * 获取箱码
     */
    private void getCode() {
        mType = OPERATE_GET_CODE;
        // The user's shared request params plus the bill and product are the query for this code
        // list.
        Map<String, String> params = MyApp.getUserParams();
        params.put("billNo", param_billno);
        params.put("productId", param_productid);
        BaseRunnable runnable = new BaseRunnable(this, mHandler);
        runnable.setTargetUrl("queryBillIdcodeAction.do");
        runnable.setParams(params);
        // The progress dialog is closed at the top of handleMessage, whatever the reply.
        MyDialog.showProgressDialog(this, "", "正在获取条码……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    /**
     * 删除
     */
    private void delete() {
        if (mDataList.size() == 0) {
            MyDialog.showToast(this, "没有条码信息");
            return;
        }
        // The selection is captured now. Rows checked or unchecked while the confirm dialog is
        // open do not change what gets deleted.
        final List<String> idcodeList = getSelectedIdcodes();
        if (idcodeList.size() == 0) {
            MyDialog.showToast(this, "请选择要删除的条码");
            return;
        }
        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete(idcodeList);
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        // The prompt shows the count, so three marked codes give "[3]".
        MyDialog.showAlertDialog(this, "提示",
                String.format("确定要删除选中的[%d]条条码吗？", idcodeList.size()),
                "确认", "取消", okClick, cancelClick);
    }

    /**
     * 删除
     *
     * @param idcodeList 条码编号
     */
    private void delete(List<String> idcodeList) {
        mType = OPERATE_DELETE;
        // Stored before the request goes out, so the success handler can match rows against it.
        mDeletedIdcodes = idcodeList;
        // The codes are sent as a single string built with a comma separator.
        String idcodes = StringHelper.toString(idcodeList, ",");
        Map<String, String> params = MyApp.getUserParams();
        params.put("billNo", param_billno);
        params.put("idcodes", idcodes);
        BaseRunnable runnable = new BaseRunnable(this, mHandler);
        runnable.setTargetUrl("delBillIdcodeAction.do");
        runnable.setParams(params);
        MyDialog.showProgressDialog(this, "", "正在删除条码……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    /**
     * Only the row flags change. The select-all box itself is left alone, because its own click is
     * what calls this.
     */
    public void selectAll(boolean select) {
        for (int i = 0; i < mDataList.size(); i++) {
            mDataList.get(i).put(KEY_STATUS, select);
        }
        mAdapter.notifyDataSetChanged();
    }

    private List<String> getSelectedIdcodes() {
        List<String> idcodes = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            Map<String, Object> item = mDataList.get(i);
            // The unboxing cast throws if a row has no KEY_STATUS.
            boolean select = (boolean) item.get(KEY_STATUS);
            if (select) {
                idcodes.add((String) item.get(KEY_CODE));
            }
        }
        return idcodes;
    }

    private class MyAdapter extends CommonAdapter<Map<String, Object>> {

        public MyAdapter(Context context, List<Map<String, Object>> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final Map<String, Object> item) {
            // The score column shows the string built in createMap, for example "3分".
            holder.setText(R.id.tvCode, (String) item.get(KEY_CODE));
            holder.setText(R.id.tvIntegral, (String) item.get(KEY_INTEGRAL));
            final CheckBox cbChecked = (CheckBox) holder.getView(R.id.cbChecked);
            final TextView tvCode = (TextView) holder.getView(R.id.tvCode);
            // The checked state is set before the listeners are attached, and these are click
            // listeners, so the programmatic setChecked does not write back to the map. Recycled
            // row views get new listeners bound to the current item on each bind.
            cbChecked.setChecked((boolean) item.get(KEY_STATUS));
            cbChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean select = cbChecked.isChecked();
                    item.put(KEY_STATUS, select);
                    // Unchecking a row always clears select-all. Checking a row sets select-all
                    // only if every row is now checked.
                    if (!select) {
                        cbSelect.setChecked(false);
                    } else {
                        cbSelect.setChecked(isAllSelected());
                    }
                }
            });

            tvCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the code text toggles the row exactly as the checkbox does, keeping
                    // the map and select-all in step.
                    boolean select = !cbChecked.isChecked();
                    cbChecked.setChecked(select);
                    item.put(KEY_STATUS, select);
                    if (!select) {
                        cbSelect.setChecked(false);
                    } else {
                        cbSelect.setChecked(isAllSelected());
                    }
                }
            });
        }
    }

    /**
     * 判断是否全选
     *
     * @return true 或 false
     */
    private boolean isAllSelected() {
        // An empty list counts as not all selected, so select-all is never checked with no rows.
        if (mDataList.size() == 0) {
            return false;
        }
        for (int i = 0; i < mDataList.size(); i++) {
            boolean select = (boolean) mDataList.get(i).get(KEY_STATUS);
            if (!select) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Object> createMap(JSONObject jo, int integral) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_CODE, JSONHelper.getString(jo, "idcode"));
        map.put(KEY_STATUS, false);
        // The per-row share is stored as display text, for example 7 becomes "7分".
        map.put(KEY_INTEGRAL, String.valueOf(integral) + "分");
        return map;
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The progress dialog is dismissed for every message, including scan results where
            // none was shown.
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                // -9 carries a plain message string in obj. 0, -1 and -2 carry a String[] whose
                // first item is the server message.
                case -9:
                    MyDialog.showToast(getBaseContext(), (String) msg.obj);
                    break;
                case 999:  // 扫码结果
                    selectCode((String) msg.obj);
                    break;
                case 0:
                    // On success, res[1] holds the JSON payload and res[0] a message. Only the
                    // delete path shows that message.
                    String[] res = (String[]) msg.obj;
                    if (mType.equals(OPERATE_GET_CODE)) {
                        mDataList.clear();
                        // Only the first object of the reply array is read. It supplies total and
                        // the idcodes array. A missing or empty array leaves the list cleared.
                        JSONArray ja = JSONHelper.getJSONArray(res[1]);
                        JSONObject jo = null;
                        if (ja != null && ja.length() > 0) {
                            jo = JSONHelper.getJSONObject(ja, 0);
                        }
                        if (jo != null) {
                            String total = JSONHelper.getString(jo, "total");
                            if (StringHelper.isNullOrEmpty(total)) {
                                total = "0";
                            }
                            tvIntegral.setText(total);
                            JSONArray idcodes = JSONHelper.getJSONArray(jo, "idcodes");
                            if (idcodes != null && idcodes.length() > 0) {
                                // The total is shared out by integer division. For example, a
                                // total of 10 over 3 codes gives 3 per row, while the header still
                                // shows 10, so the remainder of 1 appears in no row.
                                int integral = NumberHelper.toInt(total) / idcodes.length();
                                for (int i = 0; i < idcodes.length(); i++) {
                                    JSONObject ob = JSONHelper.getJSONObject(idcodes, i);
                                    Map<String, Object> map = createMap(ob, integral);
                                    mDataList.add(map);
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (mType.equals(OPERATE_DELETE)) {
                        int total = mDataList.size();
                        int totalDelete = 0;
                        // Rows are walked backwards so removing by index never skips the row that
                        // shifts into the removed slot.
                        for (int i = mDataList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = mDataList.get(i);
                            if (mDeletedIdcodes.contains(map.get(KEY_CODE))) {
                                mDataList.remove(i);
                                totalDelete++;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // Counts change only when at least one row was removed. Removing every row
                        // sets the total to exactly 0 instead of computing it.
                        if (total > 0 && totalDelete > 0) {
                            if (total == totalDelete) {
                                tvIntegral.setText("0");
                            } else {
                                // The header total drops in proportion to the rows removed,
                                // multiplying before dividing. For example, a total of 10 with 4
                                // rows and 1 deleted gives 10 − 10·1/4 = 10 − 2 = 8.
                                int integral = NumberHelper.toInt(tvIntegral.getText().toString());
                                if (integral > 0) {
                                    integral -= (integral * totalDelete / total);
                                }
                                tvIntegral.setText(String.valueOf(integral));
                            }
                            // The count now shows the rows left, replacing the shipped count
                            // passed in by the caller.
                            tvCount.setText(String.valueOf(total - totalDelete));
                        }
                        MyDialog.showToast(getBaseContext(), res[0]);
                    }
                    break;
                case -1:
                case -2:
                    // A failed query empties the list. A failed delete leaves the list and totals
                    // unchanged.
                    if (mType.equals(OPERATE_GET_CODE)) {
                        mDataList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    String[] r = (String[]) msg.obj;
                    MyDialog.showToast(getBaseContext(), r[0]);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    // 扫描键事件处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 139 starts the scanner on its first press only, ignoring auto-repeat. Its
        // release in onKeyUp stops the scanner.
        if (keyCode == 139 && event.getRepeatCount() == 0) {
            Scanner.startScanning();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == 139){
            Scanner.stopScanning();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
