/*
 * Shows the result of a logistics lookup for a scanned barcode and lets the user send a follow-up
 * request for the same code. initView reads the launch extras, binds the views and starts query().
 * Both query() and requestPower() record their kind in mType, build the same credential-plus-code
 * parameter map, show a progress dialog and run a BaseRunnable on a shared executor. Results come
 * back as messages to mHandler, which branches on mType: the follow-up request only toasts its
 * message, while the lookup switches between an error panel (fl0) and a detail panel (fl1) and
 * fills the detail fields and the trace list.
 */
package com.fenridex.retailer.view.activity.logistics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.MapUtil;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogisticsResultActivity extends AppBaseActivity {

    /**
     * Values stored in mType so that mHandler can tell which kind of request a result belongs to.
     */
    private static final String OPERATE_LOGISTICS_QUERY = "0";
    private static final String OPERATE_POWER_REQUEST   = "1";

    /**
     * Map keys for one trace entry, shared by the parsing loop and the row binder.
     */
    private static final String KEY_ORGAN    = "key_organ";
    private static final String KEY_DATETIME = "key_datetime";

    /**
     * fl0 holds the error panel and fl1 the detail panel; a lookup result with code 0, -1 or -2
     * shows one and hides the other.
     */
    private FrameLayout fl0, fl1;

    private TextView  tvQueryCode, tvError;
    private TextView  tvCode, tvProductName, tvMakeDate, tvPackageDate, tvBoxCode, tvBatchNum;
    private Button    btnPowerRequest;
    private ListView  lvData;

    /**
     * Launch extras, read in initView; when null, an empty barcode is sent and displayed.
     */
    private Bundle             mBundle;
    private String             mType     = OPERATE_LOGISTICS_QUERY;
    /**
     * Rows of the trace list; each entry maps KEY_ORGAN and KEY_DATETIME to text.
     */
    private List<Map<String, String>> mDataList = new ArrayList<>();
    private BaseRunnable       mBaseRunnable;
    /**
     * Created on the main thread while the activity is constructed, so its callback runs on the UI
     * thread and may touch views. For codes 0, -1 and -2, msg.obj is a String array whose first
     * element is the message text; for -9 it is a single String.
     */
    private Handler            mHandler  = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every result closes the progress dialog opened by query() or requestPower(),
            // whatever its code.
            MyDialog.dismissProgressDialog();

            switch (msg.what) {
                case 0: {   //请求接口成功

                    // arr[0] is the message text and arr[1] the payload JSON, which only the
                    // lookup branch reads.
                    String[] arr = (String[]) msg.obj;

                    // mType holds whatever the most recent request set, so the same result code is
                    // handled differently per request kind.
                    if(mType.equals(OPERATE_POWER_REQUEST)) {
                        MyDialog.showToast(getBaseContext(), arr[0]);
                    } else {
                        fl0.setVisibility(View.GONE);
                        fl1.setVisibility(View.VISIBLE);

                        // The detail fields and the trace array are all read from the payload
                        // parsed here.
                        JSONObject jsonData = JSONHelper.getJSONObject(arr[1]);
                        tvCode.setText(mBundle != null ? mBundle.getString("scan_barcode") : "");
                        tvProductName.setText(JSONHelper.getString(jsonData, ""));
                        tvMakeDate.setText(JSONHelper.getString(jsonData, ""));
                        tvPackageDate.setText(JSONHelper.getString(jsonData, ""));
                        tvBoxCode.setText(JSONHelper.getString(jsonData, ""));
                        tvBatchNum.setText(JSONHelper.getString(jsonData, ""));


                        JSONArray jsonArr = JSONHelper.getJSONArray(jsonData, "");
                        // Each array element becomes one row map appended to mDataList.
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObj = JSONHelper.getJSONObject(jsonArr, i);

                            Map<String, String> map = new HashMap<>();
                            map.put(KEY_ORGAN, JSONHelper.getString(jsonObj, ""));
                            map.put(KEY_DATETIME, JSONHelper.getString(jsonObj, ""));
                            mDataList.add(map);
                            // The adapter reads mDataList directly, so the row count and the
                            // last-position test follow that list.
                            lvData.setAdapter(new CommonAdapter<Map<String, String>>(getBaseContext(), mDataList, R.layout.activity_logistics_query_result_item) {
                                @Override
                                public void convert(ViewHolder helper, Map<String, String> item) {
                                    helper.setText(R.id.tvOrgan, item.get(KEY_ORGAN));
                                    helper.setText(R.id.tvDateTime, item.get(KEY_DATETIME));
                                    // Row icons form a timeline: position 0 gets the start icon
                                    // and green text, the last position the end icon, the rest the
                                    // middle icon. With three rows: 0 start, 1 middle, 2 end; with
                                    // one row, position 0 matches first and shows as a start.
                                    if(helper.getPosition() == 0) {
                                        helper.setImageResource(R.id.ivProgress, R.drawable.ic_start);
                                        TextView tvOrgan = (TextView) helper.getView(R.id.tvOrgan);
                                        TextView tvDateTime = (TextView) helper.getView(R.id.tvDateTime);
                                        tvOrgan.setTextColor(getColorById(R.color.color_button_green));
                                        tvDateTime.setTextColor(getColorById(R.color.color_button_green));

                                    } else if(helper.getPosition() == mDataList.size() - 1) {
                                        helper.setImageResource(R.id.ivProgress, R.drawable.ic_end);
                                    } else {
                                        helper.setImageResource(R.id.ivProgress, R.drawable.ic_middle);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }

                case -1:
                case -2: {   //请求接口错误

                    String[] arr = (String[]) msg.obj;

                    if(mType.equals(OPERATE_POWER_REQUEST)) {
                        MyDialog.showToast(getBaseContext(), arr[0]);
                    } else {
                        // On a failed lookup the error panel shows the queried barcode next to the
                        // server message.
                        fl0.setVisibility(View.VISIBLE);
                        fl1.setVisibility(View.GONE);
                        tvQueryCode.setText(mBundle != null ? mBundle.getString("scan_barcode") : "");
                        tvError.setText(arr[0]);
                    }
                    break;
                }

                case -9: {  //处理接口失败

                    // Here msg.obj is a plain String, not an array.
                    MyDialog.showToast(getBaseContext(), (String) msg.obj);
                    break;
                }
            }

            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_logistics_query_result);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPowerRequest: {  //申请权限

                requestPower();
                break;
            }

        }
    }

    @Override
    protected void initView() {
        setHeader(getStringById(R.string.banner_logistics_result), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

        // Must be read before query() below, which takes the barcode from it.
        mBundle = getIntent().getExtras();

        fl0 = frameLayoutInit(R.id.fl0);
        fl1 = frameLayoutInit(R.id.fl1);
        tvQueryCode = textViewInit(R.id.tvQueryCode);
        tvError = textViewInit(R.id.tvError);
        tvCode = textViewInit(R.id.tvCode);
        tvProductName = textViewInit(R.id.tvProductName);
        tvMakeDate = textViewInit(R.id.tvMakeDate);
        tvPackageDate = textViewInit(R.id.tvPackageDate);
        tvBoxCode = textViewInit(R.id.tvBoxCode);
        tvBatchNum = textViewInit(R.id.tvBatchNum);
        btnPowerRequest = buttonInit(R.id.btnPowerRequest);

        lvData = listViewInit(R.id.lvData);

        // The lookup starts as soon as the views are bound, without any user action.
        query();
    }

    @Override
    protected void setListener() {
        // Only the request button is wired; onClick routes it by view id to requestPower().
        btnPowerRequest.setOnClickListener(this);
    }

    private void query() {
        // Set before the runnable starts so the handler treats this result as a lookup.
        mType = OPERATE_LOGISTICS_QUERY;

        String scanBarcode = "";
        if (mBundle != null) {
            scanBarcode = mBundle.getString("scan_barcode");
        }

        // The same user name, password, device IMEI and scanned code are sent for both request
        // kinds.
        Map<String, String> params = new MapUtil()
                .addKeyValuePair("userName", getUserName())
                .addKeyValuePair("password", getPassword())
                .addKeyValuePair("IMEI_number", getIMEI())
                .addKeyValuePair("code", scanBarcode)
                .build();

        // A new runnable per call, bound to this activity and mHandler; the field keeps only the
        // latest one.
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("");
        mBaseRunnable.setParams(params);

        MyDialog.showProgressDialog(this, "", "正在查询……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    private void requestPower() {
        // Marks results as belonging to the follow-up request, so the handler only toasts them and
        // leaves both panels as they are.
        mType = OPERATE_POWER_REQUEST;

        String scanBarcode = "";
        if (mBundle != null) {
            scanBarcode = mBundle.getString("scan_barcode");
        }

        Map<String, String> params = new MapUtil()
                .addKeyValuePair("userName", getUserName())
                .addKeyValuePair("password", getPassword())
                .addKeyValuePair("IMEI_number", getIMEI())
                .addKeyValuePair("code", scanBarcode)
                .build();

        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("");
        mBaseRunnable.setParams(params);

        MyDialog.showProgressDialog(this, "", "正在申请……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }
}
