/*
 * Loads the scanned codes stored for one operation and asks the user to confirm. On a worker
 * thread it then groups them by bill number, writes one upload file per bill, and hands the file
 * array to mHandler. The handler starts one UploadIdcodeRunnable thread per file and counts what=1
 * replies. When the count reaches the number of files, it deletes the local files and the stored
 * codes, and for subtype "25" the stored bill rows too. onClick must set param_operate_type and
 * param_operate_subtype before upload(), since every later step reads them.
 */
package com.fenridex.retailer.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.BillBean;
import com.fenridex.retailer.database.bean.CodeBean;
import com.fenridex.retailer.database.service.BillService;
import com.fenridex.retailer.database.service.CodeService;
import com.fenridex.retailer.suppport.common.UploadFileInfo;
import com.fenridex.retailer.suppport.runnable.UploadIdcodeRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.NetworkHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传页面
 */
public class UploadBatchActivity extends AppBaseActivity {
    // 退货
    private LinearLayout layout_return;
    // 调货出库
    private LinearLayout layout_transfer_out;
    // 换货出库
    private LinearLayout layout_exchange_out;
    // 销售出库
    private LinearLayout layout_sales_out;
    // 接收
    private LinearLayout layout_receive;

    /**
     * Codes loaded by upload() for the chosen type pair; the worker thread reads this field again
     * after the user confirms.
     */
    List<CodeBean> idcodeList;
    /**
     * Chosen in onClick and read by upload(), creatFile and the handler's clean-up, so the pair
     * must stay the same until the last reply is counted.
     */
    String param_operate_type;
    String param_operate_subtype;

    /**
     * Files from the latest what=2 message; its length is the number of replies case 1 waits for.
     */
    File[] fileList;
    /**
     * Filled only for subtype "25": it maps bill number to a map of product id to quantity, and
     * billList holds the bill numbers in the same order as the files, so index i of one matches
     * index i of the other.
     */
    Map<String, Map<String, String>> productInfoMap = new HashMap<String, Map<String, String>>();
    List<String> billList = new ArrayList<String>();

    /**
     * Number of what=1 messages since the files were handed over; it is reset when uploads start
     * and once every file has replied.
     */
    int requestCount = 0;
    /**
     * Built without a Looper argument, so it is tied to the looper of the thread that created the
     * activity, and messages posted from worker threads are handled on that thread. what=2 means
     * files are ready, 1 an upload reply, 0 shows msg.obj and ends the progress dialog, and 3 a
     * file-creation failure.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 文件生成后回调
                case 2:
                    fileList = (File[]) msg.obj;
                    requestCount = 0;
                    if (fileList != null && fileList.length > 0) {
                        for (int i = 0; i < fileList.length; i++) {
                            UploadIdcodeRunnable rb = new UploadIdcodeRunnable(UploadBatchActivity.this, mHandler);
                            rb.setTargetUrl("uploadIdcodeAction.do");
                            rb.setUserName(MyApp.getLoginName());
                            // Each runnable carries exactly one file, which is why replies are
                            // counted per file.
                            rb.setOperateSubTypes(new String[]{MyApp.getUploadType(param_operate_subtype)});
                            rb.setFiles(new File[]{fileList[i]});
                            try {
                                rb.setPassword(URLEncoder.encode(MyApp.getSharedPassword(), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // 录入收货，需上传参数
                            if ("25".equals(param_operate_subtype)) {
                                // billList.get(i) relies on creatFile adding bill numbers in the
                                // same entry order in which it filled files[], so file i belongs
                                // to bill i.
                                String billNo = billList.get(i);
                                String productIds = "";
                                String quantities = "";
                                Map<String, String> map = productInfoMap.get(billNo);
                                // Both strings come from one pass over the same entries, so ids
                                // and quantities line up; e.g. {P1=5, P2=3} gives "P1,P2," and
                                // "5,3,", each with a trailing comma, and entries with an empty
                                // product id are skipped.
                                for (Map.Entry<String, String> entry : map.entrySet()) {
                                    if (!TextUtils.isEmpty(entry.getKey())) {
                                        productIds = productIds + entry.getKey() + ",";
                                        quantities = quantities + entry.getValue() + ",";
                                    }
                                }
                                rb.setBillNo(billNo);
                                rb.setQuantity(quantities);
                                rb.setProductId(productIds);
                            }

                            new Thread(rb).start();
                        }
                        // Cleared once all threads are started, because each runnable already
                        // holds its own bill number and strings.
                        productInfoMap.clear();
                        billList.clear();
                    }
                    break;
                case 1:
                    requestCount += 1;
                    // 文件返回数量等于生成文件数量时，关闭进度条，并提示消息
                    if (requestCount == fileList.length) {
                        requestCount = 0;
                        MyDialog.showToast(UploadBatchActivity.this, (String) msg.obj);
                        if (fileList != null && fileList.length > 0) {
                            for (File file : fileList) {
                                FileHelper.delFile(UploadBatchActivity.this, file.getName());
                            }
                        }
                        // 清除条码库
                        CodeService.deleteByType(UploadBatchActivity.this, param_operate_type,param_operate_subtype, getUserName());
                        // 录入收货，需要删除订单信息
                        if ("25".equals(param_operate_subtype)) {
                            BillService.deleteByType(UploadBatchActivity.this, param_operate_subtype, getUserName());
                        }
                        MyDialog.dismissProgressDialog();
                    }
                    break;
                case 0:
                    MyDialog.dismissProgressDialog();
                    MyDialog.showToast(UploadBatchActivity.this, (String) msg.obj);
                    break;
                case 3:
                    // File creation may have stopped partway, leaving entries that would otherwise
                    // misalign with the files of the next run.
                    productInfoMap.clear();
                    billList.clear();
                    MyDialog.dismissProgressDialog();
                    MyDialog.showToast(UploadBatchActivity.this, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_upload_batch);
    }

    @Override
    protected void initView() {
        setHeader("批量上传",true,0,R.drawable.ic_left_arrow,false,0,0,null);
        layout_return = (LinearLayout) findViewById(R.id.layout_return);
        layout_transfer_out = (LinearLayout) findViewById(R.id.layout_transfer_out);
        layout_exchange_out = (LinearLayout) findViewById(R.id.layout_exchange_out);
        layout_sales_out = (LinearLayout) findViewById(R.id.layout_sales_out);
        layout_receive = (LinearLayout) findViewById(R.id.layout_receive);
    }

    @Override
    protected void setListener() {
        layout_return.setOnClickListener(this);
        layout_transfer_out.setOnClickListener(this);
        layout_exchange_out.setOnClickListener(this);
        layout_sales_out.setOnClickListener(this);
        layout_receive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each entry picks the type/subtype pair that selects which stored codes are uploaded;
        // e.g. the receive entry uses "3"/"25", which also attaches bill product data.
        switch (v.getId()) {
            // 退货
            case R.id.layout_return:
                param_operate_type = "7";
                param_operate_subtype = "26";
                upload();
                break;
            // 调货出库
            case R.id.layout_transfer_out:
                param_operate_type = "2";
                param_operate_subtype = "5";
                upload();
                break;
            // 换货出库
            case R.id.layout_exchange_out:
                param_operate_type = "1";
                param_operate_subtype = "4";
                upload();
                break;
            // 销售出库
            case R.id.layout_sales_out:
                param_operate_type = "1";
                param_operate_subtype = "23";
                upload();
                break;
            // 接收
            case R.id.layout_receive:
                param_operate_type = "3";
                param_operate_subtype = "25";
                upload();
                break;
            default:
                break;
        }
    }

    /**
     * 上传
     */
    public void upload() {
        // Only a result of 2 from NetworkHelper counts as connected; any other value stops here
        // with a toast.
        if (NetworkHelper.isNetworkAvailable(this) != 2) {
            MyDialog.showToast(this, getString(R.string.network_disconnect));
        } else {
            idcodeList = CodeService.getIdcodeListByType(UploadBatchActivity.this, param_operate_type, param_operate_subtype, getUserName());
            // Nothing is uploaded when no codes are stored for this pair and user.
            if (idcodeList.size() == 0) {
                MyDialog.showToast(UploadBatchActivity.this, "没有条码信息");
            } else {
                DialogInterface.OnClickListener onok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyDialog.showProgressDialog(UploadBatchActivity.this, R.string.progress_title, R.string.progress_uploadidcode_msg);

                        // Grouping and file writing run on a separate thread, and any exception
                        // there is turned into a what=3 message for the handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Map billMap = seperateByBillNo(idcodeList);
                                    creatFile(billMap);
                                } catch (Exception ex) {
                                    mHandler.sendMessage(Message.obtain(mHandler, 3, getString(R.string.toast_makefileerror)));
                                }
                            }
                        }).start();
                    }
                };
                DialogInterface.OnClickListener oncancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };

                MyDialog.showAlertDialog(UploadBatchActivity.this, "上传提示", String.format("共有[%d]条条码，确定要上传吗？", idcodeList.size()), "确定", "取消", onok, oncancel);
            }

        }
    }

    /**
     * 根据单号将条码区分开
     */
    private Map seperateByBillNo(List<CodeBean> list) {

        // Groups codes by getBillNo(): codes with bills A, A, B give {A=[c1, c2], B=[c3]}, keeping
        // list order inside each group; codes with a null bill number share the null key.
        Map map = new HashMap();
        for (int i = 0; i < list.size(); i++) {
            CodeBean codeBean = list.get(i);
            String key = codeBean.getBillNo();

            if (map.containsKey(key)) {
                ArrayList arrayList = (ArrayList) map.get(key);
                arrayList.add(codeBean);
            } else {
                ArrayList arrayList = new ArrayList();
                arrayList.add(codeBean);
                map.put(key, arrayList);
            }
        }
        return map;
    }

    /**
     * 生成文件
     */
    private void creatFile(Map<String, ArrayList<CodeBean>> billMap) throws Exception {
        // One slot per bill number; i is the next slot to fill.
        File[] files = new File[billMap.size()];
        int i = 0;
        for (Map.Entry<String, ArrayList<CodeBean>> entry : billMap.entrySet()) {
            List<CodeBean> idcodeList = entry.getValue();
            String content;
            File file;
            // 当类型为【25】录入收货时，获取订单商品信息
            if ("25".equals(param_operate_subtype)) {
                String billNo = entry.getKey();
                List<BillBean> products = BillService.getProductListByBillNo(UploadBatchActivity.this, billNo, getUserName());
                Map<String, String> map = new HashMap<String, String>();
                for (BillBean billBean : products) {
                    String productId = billBean.getProductId();
                    // Keeps the first quantity seen for each product id; later rows with the same
                    // id are ignored.
                    if (!map.containsKey(productId)) {
                        map.put(productId, billBean.getQuality());
                    }
                }
                // Added in entrySet order, the same order in which files[] is filled, which the
                // handler depends on when pairing files with bills.
                billList.add(billNo);
                productInfoMap.put(billNo, map);
            }
            String fileName = UploadFileInfo.getFileName(MyApp.getLoginName(), param_operate_type);
            // 销售出库不按单据生成上传内容，其余类型按单据生成
            if ("23".equals(param_operate_subtype)) {
                content = UploadFileInfo.getUploadContentList(UploadBatchActivity.this, idcodeList, param_operate_type, param_operate_subtype, MyApp.getLoginName());
            } else {
                content = UploadFileInfo.getUploadContentListBill(UploadBatchActivity.this, idcodeList, param_operate_type, param_operate_subtype, MyApp.getLoginName());
            }
            FileHelper.writeFile(UploadBatchActivity.this, fileName, content);
            file = new File(getFilesDir() + "/" + fileName);

            //如果SD卡存在，就同时备份在SD卡
            if (file.exists() && !TextUtils.isEmpty(CommonHelper.getExternalStoragePath())) {
                FileHelper.copyFile(getFilesDir() + "/" + fileName, CommonHelper.getExternalStoragePath() + String.format("/%s/%s/", "RTCISCP", "Backup") + fileName);
            }

            files[i] = file;
            i += 1;
            // The array is sent once, after the last bill's file is written; an exception before
            // that means no what=2 message is sent.
            if (billMap.size() == i) {
                mHandler.sendMessage(Message.obtain(mHandler, 2, files));
            }
        }
    }
}
