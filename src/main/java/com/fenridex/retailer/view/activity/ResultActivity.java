/*
 * Lets a user look up the logistics trace of a code and, from the same screen, start a complaint
 * for a carton. A code comes from the hardware scanner through the shared handler, from the scan
 * activity's result, or from the text field. dealIdCode checks its length, then runs a
 * BaseRunnable on a new thread that reports back through handler. The handler reads operateType to
 * tell a code query from the request sent by getPower, then fills or hides the result views and
 * the trace rows that MyAdapter draws from wllxList. The complaint button fetches carton info over
 * OkHttp and passes a SelectProductBean to ComplaintAddActivity through ComplaintCountDialog.
 */
package com.fenridex.retailer.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.IdcodeUtils;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.complaint.ComplaintAddActivity;
import com.fenridex.retailer.view.activity.complaint.bean.CartonInfoData;
import com.fenridex.retailer.view.activity.complaint.bean.SelectProductBean;
import com.fenridex.retailer.view.activity.complaint.dialog.ComplaintCountDialog;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.scan.Scanner;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.view.ListViewForScrollView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultActivity extends AppBaseActivity implements ComplaintCountDialog.OnDialogClickListener {

    LinearLayout btnScan, llTranceInfo;
    /**
     * Dividers that are shown and hidden together with the detail rows they separate; line7 also
     * follows the trace block.
     */
    View line2, line3, line4, line5, line7;
    TextView tvIdcode, tvProduct, tvDate, tvPackageDate, tvBoxIdcode, tvBatch, tvResult;
    ScrollView rlMain;
    ListViewForScrollView lvWLLX;
    private MyAdapter myAdapter;
    /**
     * Trace rows, each map holding a des and a datetime entry; MyAdapter reads this list directly,
     * so every change is followed by notifyDataSetChanged on the UI thread.
     */
    private List<Map<String, String>> wllxList = new ArrayList<Map<String, String>>();
    /**
     * Tells the shared handler which request it is answering: "0" for a code query from
     * dealIdCode, "1" for the request from getPower. It is set just before each request starts, so
     * a reply is read as whichever request was started last.
     */
    String operateType = "0";
    TextView tv_confirm;
    EditText et_idCode;
    Button btnPower;
    BaseRunnable queryRunnable, powerRunnable;
    /**
     * The launching intent's extras, reused as the argument bundle when the scan screen is opened.
     */
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_result);
    }

    @Override
    protected void initView() {
        setHeader("物流追溯", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        bundle = getIntent().getExtras();
        btnScan = (LinearLayout) findViewById(R.id.btnScan);
        btnPower = (Button) findViewById(R.id.btnPower);
        et_idCode = (EditText) findViewById(R.id.et_idCode);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        // The on-screen scan button is shown and wired only when isPhone() is true; otherwise
        // codes come from the hardware key or from typing.
        if (isPhone()) {
            btnScan.setVisibility(View.VISIBLE);
            btnScan.setOnClickListener(this);
        }
        line2 = (View) findViewById(R.id.line2);
        line3 = (View) findViewById(R.id.line3);
        line4 = (View) findViewById(R.id.line4);
        line5 = (View) findViewById(R.id.line5);
        line7 = (View) findViewById(R.id.line7);
        tvIdcode = (TextView) textViewInit(R.id.tvIdcode);
        tvProduct = (TextView) textViewInit(R.id.tvProduct);
        tvDate = (TextView) textViewInit(R.id.tvDate);
        tvPackageDate = (TextView) textViewInit(R.id.tvPackageDate);
        tvBoxIdcode = (TextView) textViewInit(R.id.tvBoxIdcode);
        tvBatch = (TextView) textViewInit(R.id.tvBatch);
        tvResult = (TextView) textViewInit(R.id.tvResult);
        llTranceInfo = (LinearLayout) linearLayoutInit(R.id.llTranceInfo);
        rlMain = scrollViewInit(R.id.rlMain);
        lvWLLX = (ListViewForScrollView) findViewById(R.id.lvWLLX);
        myAdapter = new MyAdapter(this);
        lvWLLX.setAdapter(myAdapter);
        btnPower.setOnClickListener(this);
    }

    @Override
    protected void setListener() {
        // Only the confirm listener is attached here; the scan and complaint buttons get theirs in
        // initView.
        tv_confirm.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanner's static handler is pointed at this activity each time it comes to the
        // foreground so scan results reach this screen; the receiver registered here is
        // unregistered in onPause, keeping the two calls paired.
        Scanner.mHandler = handler;
        Scanner.registerBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        Scanner.unregisterBroadcastReceiver();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPower:
                // A typed code means a carton lookup that can prefill the complaint; an empty
                // field opens the complaint page with no product data.
                String idCode = et_idCode.getText().toString().trim();
                if (!TextUtils.isEmpty(idCode)) {
                    addCartonInfo(idCode);
                } else {
                    openActivity(this, ComplaintAddActivity.class, false);  //投诉
                }
                break;
            case R.id.btnScan:
                // These extras ask the scan screen for its no-repeat mode and type "2"; request
                // code 1 is the one onActivityResult checks.
                bundle.putString("scan_mode", "scan_no_repeat");
                bundle.putString("scan_type", "2");
                openActivityForResult(this, SendOutScanActivity.class, 1, bundle);
                break;
            case R.id.tv_confirm:
                String id_cond = et_idCode.getText().toString().trim();
                if (TextUtils.isEmpty(id_cond)) {
                    MyDialog.showToast(this, "请扫描条码");
                } else {
                    dealIdCode(id_cond);
                }
                break;
        }
    }

    /**
     * Shows the box-count dialog seeded with the carton's pack quantity; the entered count comes
     * back through onDialogClick.
     */
    private void showConfirmDialog(double fakeQuantity) {
        ComplaintCountDialog complaintCountDialog = new ComplaintCountDialog(this, fakeQuantity);
        complaintCountDialog.setOnDialogClickListener(this);
        complaintCountDialog.show();
    }

    @Override
    public void onDialogClick(View view, String quantity) {  //填写外盒个数后，跳转到投诉页
        Bundle bundle = new Bundle();
        SelectProductBean productBean = new SelectProductBean();
        productBean.setPackQuantity(quantity);
        productBean.setCartonCode(cartonInfoData.getReturnData().getCartonCode());
        productBean.setProductId(cartonInfoData.getReturnData().getProductId());
        productBean.setSpecMode(cartonInfoData.getReturnData().getSpecMode());
        productBean.setProductName(cartonInfoData.getReturnData().getProductName());
        productBean.setAssignment(true);
        List<String> arrayList = new ArrayList<>();
        ArrayList<String> imgList = new ArrayList<>();
        arrayList.add("");
        productBean.setImagePaths(arrayList);
        productBean.setImageUrls(imgList);
        bundle.putSerializable("info", productBean);
        openActivity(this, ComplaintAddActivity.class, bundle, false);  //投诉
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a result of -1 (RESULT_OK) for request 1 is handled; the returned code is
        // normalized with getCodeWithHttp, shown in the field and queried.
        if (requestCode == 1 && -1 == resultCode) {
            String idCode = intent.getStringExtra("idCode");
            idCode = IdcodeUtils.getCodeWithHttp(idCode);
            et_idCode.setText(idCode);
            dealIdCode(idCode);
        }
    }

    /**
     * 查询物流码信息
     */
    private void dealIdCode(String idCode) {
        // Reset to query mode first, so the handler reads the reply as a code query.
        operateType = "0";
        // Only codes of 20, 32 or 58 characters pass: a pass plays sound 0, anything else plays
        // sound 1, shows a toast and sends nothing. The length is checked on the code as given,
        // before getIdcode converts it.
        if (idCode.length() == 20 || idCode.length() == 32
                || idCode.length() == 58) {
            MyApp.playSound(0);
        } else {
            MyApp.playSound(1);
            MyDialog.showToast(this, "码格式错误");
            return;
        }
        idCode = IdcodeUtils.getIdcode(idCode);
        Map<String, String> params = MyApp.getUserParams();
        params.put("WlmIdcode", idCode);
        queryRunnable = new BaseRunnable(this, handler);
        queryRunnable.setTargetUrl("queryWlmIdcodeAction.do");
        queryRunnable.setParams(params);
        // The progress dialog opens before the thread starts; the handler dismisses it on every
        // message it receives.
        MyDialog.showProgressDialog(this, "", "正在查询……");
        new Thread(queryRunnable).start();
    }

    /**
     * 申请权限
     */
    private void getPower() {
        // Switches to request mode so the handler answers with a toast instead of filling the
        // views; only the user params from MyApp are sent, with no code.
        operateType = "1";
        Map<String, String> params = MyApp.getUserParams();
        powerRunnable = new BaseRunnable(this, handler);
        powerRunnable.setTargetUrl("applyWlmIdcodeAction.do");
        powerRunnable.setParams(params);
        MyDialog.showProgressDialog(this, "", "正在查询……");
        new Thread(powerRunnable).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 139 starts scanning on the first press only (repeat count 0) and stops it on
        // release; returning true keeps the default key handling from running.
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

    /**
     * Created in a field initializer on the UI thread, so it runs on the main looper and may touch
     * views. It dismisses the progress dialog first for every message, even 999, which then opens
     * a new one through dealIdCode. Returning false leaves the message unconsumed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    // A successful query shows every detail row, hides the error text and clears
                    // the old trace before parsing, so rows from two codes never mix.
                    if (operateType.equalsIgnoreCase("0")) {
                        rlMain.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.VISIBLE);
                        line3.setVisibility(View.VISIBLE);
                        line4.setVisibility(View.VISIBLE);
                        line5.setVisibility(View.VISIBLE);
                        line7.setVisibility(View.VISIBLE);
                        tvProduct.setVisibility(View.VISIBLE);
                        tvDate.setVisibility(View.VISIBLE);
                        tvPackageDate.setVisibility(View.VISIBLE);
                        tvBoxIdcode.setVisibility(View.VISIBLE);
                        tvBatch.setVisibility(View.VISIBLE);
                        llTranceInfo.setVisibility(View.VISIBLE);
                        tvResult.setVisibility(View.GONE);
                        wllxList.clear();
                        myAdapter.notifyDataSetChanged();
                        String[] respStrings = (String[]) msg.obj;
                        // msg.obj is a string array whose second element is parsed as the JSON
                        // reply.
                        JSONObject jsonObject = JSONHelper.getJSONObject(respStrings[1]);
                        // The details icon and dialog are set up only when covertCode and
                        // primaryCode are both non-empty; otherwise both are removed so an earlier
                        // code's dialog cannot stay attached.
                        if (!JSONHelper.getString(jsonObject, "covertCode").equalsIgnoreCase("") &&
                                !JSONHelper.getString(jsonObject, "primaryCode").equalsIgnoreCase("")) {
                            Drawable right = getResources().getDrawable(
                                    R.drawable.ic_details);
                            // Bounds are set explicitly because setCompoundDrawables, unlike its
                            // WithIntrinsicBounds form, draws nothing without them; here they are
                            // 17 by 30 dp.
                            right.setBounds(0, 0, CommonHelper.dp2px(ResultActivity.this, 17.0F),
                                    CommonHelper.dp2px(ResultActivity.this, 30.0F));
                            tvIdcode.setCompoundDrawables(null, null, right,
                                    null);
                            // Built once per reply and captured by the click listener, so the
                            // dialog shows this reply's boxIdcode, primaryCode and covertCode
                            // whenever it is opened.
                            final StringBuffer buffer = new StringBuffer()
                                    .append("箱        码："
                                            + JSONHelper.getString(jsonObject,
                                            "boxIdcode")).append("\r\n\r\n")
                                    .append("小包装码："
                                            + JSONHelper.getString(jsonObject,
                                            "primaryCode"))
                                    .append("\r\n\r\n")
                                    .append("暗        码："
                                            + JSONHelper.getString(jsonObject,
                                            "covertCode"));
                            tvIdcode.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // show() runs first so the AlertDialog has built its own
                                    // content; setContentView then replaces it with the
                                    // custom_dialog layout.
                                    AlertDialog dialog = new AlertDialog.Builder(ResultActivity.this).create();
                                    dialog.show();
                                    Window window = dialog.getWindow();
                                    window.setContentView(R.layout.custom_dialog);
                                    TextView message = (TextView) window.findViewById(R.id.textview);
                                    message.setText(buffer.toString());
                                    Button btnCancelRemove = (Button) window.findViewById(R.id.button);
                                    btnCancelRemove.setText("确定");
                                    btnCancelRemove.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            });
                        } else {
                            tvIdcode.setCompoundDrawables(null, null, null, null);
                            tvIdcode.setOnClickListener(null);
                        }
                        tvProduct.setText("产品名称："
                                + JSONHelper.getString(jsonObject, "pName"));
                        tvDate.setText("生产日期："
                                + JSONHelper.getString(jsonObject, "produceDate"));
                        tvPackageDate.setText("分装日期："
                                + JSONHelper.getString(jsonObject, "packageDate"));
                        tvBoxIdcode.setText("整箱编码："
                                + JSONHelper.getString(jsonObject, "boxIdcode"));
                        tvBatch.setText("批次编号："
                                + JSONHelper.getString(jsonObject, "batch"));

                        // Each wlmTrace entry becomes one row: for example from "A" and to "B"
                        // give the description "A->B", with moveDate as its time. The scroll view
                        // returns to the top once the rows are in.
                        JSONArray jsonArray = JSONHelper.getJSONArray(
                                jsonObject, "wlmTrace");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Map<String, String> item = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = JSONHelper.getJSONObject(jsonArray,
                                        i);
                                item = new HashMap<String, String>();
                                item.put("des", JSONHelper.getString(jsonObject,
                                        "from")
                                        + "->"
                                        + JSONHelper.getString(jsonObject, "to"));
                                item.put("datetime", JSONHelper.getString(
                                        jsonObject, "moveDate"));
                                wllxList.add(item);
                            }
                            myAdapter.notifyDataSetChanged();
                            rlMain.smoothScrollTo(0, 0);
                        } else {
                            // With no trace entries only the trace block and its divider are
                            // hidden; the code details stay visible.
                            line7.setVisibility(View.GONE);
                            llTranceInfo.setVisibility(View.GONE);
                        }
                    } else {
                        // A reply to getPower only shows a confirmation toast.
                        MyDialog.showToast(ResultActivity.this, "权限申请已提交成功");
                    }

                    break;
                // Failure codes -1 to -4 in query mode clear the trace and hide every detail row,
                // leaving only tvResult. Only -2 and -3 set its text from the first element of
                // msg.obj, so -1 and -4 keep whatever text it already had.
                case -1:
                case -2:
                case -3:
                case -4:
                    if (operateType.equalsIgnoreCase("0")) {
                        wllxList.clear();
                        myAdapter.notifyDataSetChanged();

                        rlMain.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.GONE);
                        line3.setVisibility(View.GONE);
                        line4.setVisibility(View.GONE);
                        line5.setVisibility(View.GONE);
                        line7.setVisibility(View.GONE);
                        tvProduct.setVisibility(View.GONE);
                        tvDate.setVisibility(View.GONE);
                        tvPackageDate.setVisibility(View.GONE);
                        tvBoxIdcode.setVisibility(View.GONE);
                        tvBatch.setVisibility(View.GONE);
                        llTranceInfo.setVisibility(View.GONE);
                        tvResult.setVisibility(View.VISIBLE);
                        if (msg.what == -3 || msg.what == -2) {
                            String[] str = (String[]) msg.obj;
                            tvResult.setText(str[0]);
                        }

                    } else {
                        // In request mode the first element of msg.obj is shown as a toast for
                        // each of these codes.
                        String[] respStrings = (String[]) msg.obj;
                        MyDialog.showToast(ResultActivity.this, respStrings[0]);
                    }

                    break;
                // Here msg.obj is a plain String rather than an array.
                case -9:
                    MyDialog.showToast(ResultActivity.this, (String) msg.obj);
                    break;
                // 999 carries a code string, handled the same way as a scan-screen result:
                // normalized, shown in the field and queried.
                case 999:
                    String idCode = (String) msg.obj;
                    idCode = IdcodeUtils.getCodeWithHttp(idCode);
                    et_idCode.setText(idCode);
                    dealIdCode(idCode);
                    break;
            }
            return false;
        }
    });

    /**
     * Filled by addCartonInfo's response and read by onDialogClick; it stays null until the first
     * reply with returnCode "0".
     */
    CartonInfoData cartonInfoData;

    /**
     * Posts the device IMEI, login name and saved password with the typed code as cartonCode. Only
     * returnCode "0" with a parsed returnData leads to the count dialog; any other reply opens the
     * complaint page empty, and a network error only shows a toast. onBefore opens the progress
     * dialog and onAfter closes it.
     */
    private void addCartonInfo(String idCode) {
        OkHttpUtils.post()
                .url("https://complaint.example/RTCI/qr/complaint/carton/info")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("cartonCode", idCode)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        MyDialog.showToast(ResultActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = JSONHelper.getJSONObject(response);
                        String returnCode = JSONHelper.getString(jsonObject, "returnCode");
                        String returnMsg = JSONHelper.getString(jsonObject, "returnMsg");
                        if ("0".equals(returnCode)) {
                            cartonInfoData = new Gson().fromJson(response, CartonInfoData.class);
                            // Gson leaves fields absent from the JSON null, so returnData is
                            // checked before any of its getters are used.
                            if (cartonInfoData != null && cartonInfoData.getReturnData() != null) {
                                showConfirmDialog(Double.valueOf(cartonInfoData.getReturnData().getPackQuantity()));
                            } else {
                                openActivity(ResultActivity.this, ComplaintAddActivity.class, false);
                            }
                        } else {
                            openActivity(ResultActivity.this, ComplaintAddActivity.class, false);
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(ResultActivity.this, "", "正在获取数据...");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }
                });
    }


    /**
     * Draws wllxList as a trace timeline whose first row uses the header layout, last row the
     * footer layout and every other row the item layout.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        public MyAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count is exactly the list size; the header and footer are the first and last
            // data rows, not extra rows.
            return wllxList.size();
        }

        @Override
        public Object getItem(int position) {
            return wllxList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Header, footer and item rows are three view types, so a recycled row is only handed back
         * for a position of its own layout.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // With four rows, positions 0, 1, 2, 3 get types 0, 2, 2, 1. A single row is both
            // first and last; the position 0 test wins, so it is drawn as a header.
            return position == 0 ? 0 : position == wllxList.size() - 1 ? 1 : 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The layout is picked from the position only when inflating; a recycled view already
            // fits because getItemViewType keeps the three kinds apart. All three layouts must
            // hold tvDescription and tvDatetime, since the holder looks both up by the same ids.
            if (convertView == null) {
                holder = new ViewHolder();
                if (position == 0) {
                    convertView = this.layoutInflater.inflate(
                            R.layout.wllx_header, null);
                } else if (position == wllxList.size() - 1) {
                    convertView = this.layoutInflater.inflate(
                            R.layout.wllx_footer, null);
                } else {
                    convertView = this.layoutInflater.inflate(
                            R.layout.wllx_item, null);
                }
                holder.tvDescription = (TextView) convertView
                        .findViewById(R.id.tvDescription);
                holder.tvDateTime = (TextView) convertView
                        .findViewById(R.id.tvDatetime);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every row the handler adds sets both des and datetime, so both lookups find a value.
            holder.tvDescription.setText(wllxList.get(position).get("des")
                    .toString());
            holder.tvDateTime.setText(wllxList.get(position).get("datetime")
                    .toString());
            return convertView;
        }
    }

    /**
     * Caches the two row TextViews on each row view's tag so recycled rows skip the findViewById
     * calls.
     */
    public final class ViewHolder {
        public TextView tvDescription;
        public TextView tvDateTime;
    }
}
