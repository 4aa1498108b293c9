/*
 * Shows the lines of one stock-check bill, lets the user correct counted quantities and add extra
 * product lines, then uploads the whole list. initView reads billNo from the launching Intent and
 * calls getList, which runs a BaseRunnable on a shared executor. Its reply reaches mHandler, which
 * uses requestType to tell a list load (showData fills detailsBeanList) from a confirm upload
 * (sets the user's stock-check flag and closes). Picking a product in SelectProductAcitvity builds
 * billDetailBean, the two text watchers keep its batch and counted quantity in step with the
 * fields, and btn_add appends it to detailsBeanList. Tapping a row's count opens
 * ConfirmCountDialog, whose value is written back to the row at confirmPositon.
 */
package com.fenridex.retailer.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.dialog.ConfirmCountDialog;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.bean.InventoryDetailData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click target for the buttons, the product field, row child views and the count
 * dialog, so user input arrives through the callbacks below.
 */
public class InventoryNumActivity extends AppBaseActivity implements
        BaseQuickAdapter.OnItemChildClickListener,ConfirmCountDialog.OnDialogClickListener {
    private TextView tv_bill_no, tv_bill_type, tv_bill_date,btn_add;
    LinearLayout layout_add_product;
    private EditText et_product, et_product_batch, et_product_num;
    private RecyclerView recyclerView;
    private Button btn_reset,btn_confirm;
    Bundle bundle;
    String param_operate_type, param_operate_subtype;
    String billNo, billType;
    String productBatch, productNum;
    /**
     * Line being built for btn_add. It is null until a product is picked and again after reset.
     * Once added, the same object sits in detailsBeanList.
     */
    InventoryDetailData.DetailsBean billDetailBean;
    /**
     * Backs the adapter. showData refills it from the server, btn_add appends to it, and
     * confirmStockCheckAction serialises it in list order.
     */
    List<InventoryDetailData.DetailsBean> detailsBeanList = new ArrayList<>();
    BillDetailAdapter billDetailAdapter;
    /**
     * Row index saved by onItemChildClick so that onDialogClick knows which line to update.
     */
    int confirmPositon = 0;

    private String requestType = "0";//0读取列表，1确认盘点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_inventory_num);
    }

    @Override
    protected void initView() {
        // The bundle is kept because the product field reuses it as extras for
        // SelectProductAcitvity, after adding REQUEST_CODE_PRODUCT.
        bundle = getIntent().getExtras();
        param_operate_type = bundle.getString("EXTRA_OPERATETYPE");
        param_operate_subtype = bundle.getString("EXTRA_OPERATESUBTYPE");
        billNo = bundle.getString("billNo");
        billType = bundle.getString("billType");
        setHeader(billType, true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        tv_bill_no = (TextView) findViewById(R.id.tv_bill_no);
        tv_bill_type = (TextView) findViewById(R.id.tv_bill_type);
        tv_bill_date = (TextView) findViewById(R.id.tv_bill_date);
        layout_add_product = (LinearLayout) findViewById(R.id.layout_add_product);
        et_product = (EditText) findViewById(R.id.et_product);
        btn_add = (TextView) findViewById(R.id.btn_add);
        et_product_batch = (EditText) findViewById(R.id.et_product_batch);
        et_product_num = (EditText) findViewById(R.id.et_product_num);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        billDetailAdapter = new BillDetailAdapter(R.layout.activity_inventory_count_item);
        recyclerView.setAdapter(billDetailAdapter);
        billDetailAdapter.setOnItemChildClickListener(this);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        tv_bill_no.setText("单据编号： " + billNo);

        // Loads the bill lines straight away; the progress dialog stays up until mHandler answers.
        getList();
    }

    @Override
    protected void setListener() {
        btn_reset.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        et_product.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        et_product_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the quantity into the pending line, and a manually added line always
                // carries a stock of 0.
                productNum = editable.toString().trim();
                if (billDetailBean != null) {
                    billDetailBean.setStockQuantity("0");
                    billDetailBean.setCheckQuantity(productNum);
                }
                // Add is enabled only when batch, product text and a non-zero quantity are all
                // present; for example, with a batch set and a product picked, a quantity of "0"
                // keeps it grey. The batch watcher repeats the same check, so either field can be
                // filled last.
                if (!TextUtils.isEmpty(productBatch) && !TextUtils.isEmpty(et_product.getText().toString()) && !TextUtils.isEmpty(productNum) && !"0".equals(productNum)) {
                    btn_add.setEnabled(true);
                    btn_add.setTextColor(getResources().getColor(R.color.c_blue1));
                } else {
                    btn_add.setEnabled(false);
                    btn_add.setTextColor(getResources().getColor(R.color.c_gray));
                }
            }
        });

        et_product_batch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the pending line's batch in step with the field; the 10-character rule is
                // checked only when adding.
                productBatch = editable.toString().trim();
                if (billDetailBean != null) {
                    billDetailBean.setBatch(productBatch);
                }
                if (!TextUtils.isEmpty(productBatch) && !TextUtils.isEmpty(et_product.getText().toString()) && !TextUtils.isEmpty(productNum) && !"0".equals(productNum)) {
                    btn_add.setEnabled(true);
                    btn_add.setTextColor(getResources().getColor(R.color.c_blue1));
                } else {
                    btn_add.setEnabled(false);
                    btn_add.setTextColor(getResources().getColor(R.color.c_gray));
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // getList reloads the server lines, which discards added rows and edited counts; reset
            // then clears the entry fields.
            case R.id.btn_reset:
                getList();
                reset();
                break;
            case R.id.btn_confirm:
                DialogInterface.OnClickListener lis1 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        confirmStockCheckAction();
                    }
                };
                DialogInterface.OnClickListener lis2 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                };
                String msg = String.format("确认上传盘点数据吗？\n\n*单据确认之后，本季度无法再次盘点");
                SpannableString spannableString = new SpannableString(msg);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                // The red span covers the last 17 characters, which is exactly the starred note
                // line (the asterisk plus 16 characters), so changing that text means changing the
                // offset.
                spannableString.setSpan(foregroundColorSpan, msg.length() - 17, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                MyDialog.showAlertDialogSpanString(this, "提示", spannableString, "确定", "取消", lis1, lis2);
                break;
            case R.id.et_product:
                // Request code 2 ties the answer to the check in onActivityResult.
                bundle.putString("REQUEST_CODE_PRODUCT", "1");
                openActivityForResult(this, SelectProductAcitvity.class, 2, bundle);
                break;
            case R.id.btn_add:
                // A product and batch pair may appear only once. Matching is on mcode and batch,
                // so the same product with a different batch is accepted.
                boolean isRepeated = false;
                for (InventoryDetailData.DetailsBean itemBean : detailsBeanList) {
                    if (billDetailBean.getMcode().equals(itemBean.getMcode()) && billDetailBean.getBatch().equals(itemBean.getBatch())) {
                        isRepeated = true;
                        break;
                    }
                }
                if (isRepeated) {
                    MyDialog.showToast(this, "不能添加重复产品");
                } else {
                    // The batch must be exactly 10 characters; for example, a 9-character batch
                    // shows a toast and leaves the fields as they are.
                    if (!TextUtils.isEmpty(billDetailBean.getBatch()) && billDetailBean.getBatch().length() == 10) {
                        detailsBeanList.add(billDetailBean);
                        billDetailAdapter.notifyDataSetChanged();
                        // Calling reset after adding stops the watchers from editing the row that
                        // is now in the list.
                        reset();
                    } else {
                        MyDialog.showToast(this, "请输入10位批次");
                    }
                }
                break;
        }
    }

    //重置当前页面
    private void reset() {
        // The pending line is nulled first because the setText calls below fire the text watchers.
        // With billDetailBean still set, they would blank the batch and quantity of the row just
        // added, since it is the same object.
        billDetailBean = null;
        productNum = "";
        productBatch = "";
        et_product.setText("");
        et_product_num.setText("");
        et_product_batch.setText("");
        btn_add.setTextColor(getResources().getColor(R.color.c_gray));
        btn_add.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK; a cancelled pick leaves the previous pending line untouched.
        if (requestCode == 2 && resultCode == -1) {
            String product_no = data.getStringExtra("product_no");
            String product_name = data.getStringExtra("product_name");
            String spec = data.getStringExtra("spec");
            String productId = data.getStringExtra("productId");
            et_product.setText(product_name + "  " + spec);

            // The fields are re-read because the user may have typed a batch and quantity before
            // picking a product, when the watchers had no bean to write into.
            productNum = et_product_num.getText().toString().trim();
            productBatch = et_product_batch.getText().toString().trim();
            // This only enables the button and never disables it, so it relies on the state the
            // watchers already set.
            if (!TextUtils.isEmpty(productBatch) && !TextUtils.isEmpty(productNum) && !"0".equals(productNum)) {
                btn_add.setEnabled(true);
                btn_add.setTextColor(getResources().getColor(R.color.c_blue1));
            }

            // A fresh bean is made for each pick, so picking again replaces the pending line
            // rather than editing one already in the list.
            billDetailBean = new InventoryDetailData.DetailsBean();
            billDetailBean.setProductId(productId);
            billDetailBean.setProductName(product_name);
            billDetailBean.setMcode(product_no);
            billDetailBean.setStockQuantity("0");
            billDetailBean.setCheckQuantity(productNum);
            billDetailBean.setBatch(productBatch);
            billDetailBean.setSpecMode(spec);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void getList() {
        // Marks the reply as a list load for mHandler. Only one request type is tracked, so
        // starting another request before this one answers changes how this reply is read.
        requestType = "0";
        Map<String, String> map = MyApp.getUserParams();
        map.put("billNo", billNo);
        BaseRunnable runnable = new BaseRunnable(InventoryNumActivity.this, mHandler);
        runnable.setTargetUrl("queryStockCheckDetailAction.do");
        runnable.setParams(map);
        MyDialog.showProgressDialog(InventoryNumActivity.this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    //提交当前盘点数据
    private void confirmStockCheckAction() {
        // Tells mHandler to treat a successful reply as a confirmed check.
        requestType = "1";
        String productId = "";
        String batch = "";
        String stockQuantity = "";
        String checkQuantity = "";
        // Builds four parallel comma-joined strings in list order, each ending with a comma; for
        // example, two rows give productId "p1,p2," and checkQuantity "5,3,". An empty list sends
        // empty strings.
        for (InventoryDetailData.DetailsBean item : detailsBeanList){
            productId += item.getProductId() + ",";
            batch += item.getBatch() + ",";
            stockQuantity += item.getStockQuantity() + ",";
            checkQuantity += item.getCheckQuantity() + ",";
        }
        Map<String, String> map = MyApp.getUserParams();
        map.put("billNo", billNo);
        map.put("productId", productId);
        map.put("batch", batch);
        map.put("stockQuantity", stockQuantity);
        map.put("checkQuantity", checkQuantity);
        BaseRunnable runnable = new BaseRunnable(InventoryNumActivity.this, mHandler);
        runnable.setTargetUrl("confirmStockCheckAction.do");
        runnable.setParams(map);
        MyDialog.showProgressDialog(InventoryNumActivity.this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    /**
     * Created on the thread that builds the activity, so its callbacks run there and can touch
     * views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Every reply dismisses the progress dialog first, whatever its code.
            MyDialog.dismissProgressDialog();
            switch (message.what) {
                // -9 carries a plain String message, while -1 and -2 carry a String array whose
                // first entry is shown.
                case -9:
                    String str = (String) message.obj;
                    MyDialog.showToast(InventoryNumActivity.this, str);
                    break;
                case -1:
                case -2:
                    String[] obj = (String[]) message.obj;
                    MyDialog.showToast(InventoryNumActivity.this, obj[0]);
                    break;
                // On 0, obj[1] holds the JSON body for a list load; for a confirm, the user's
                // stock-check flag is set to "1" and the screen closes.
                case 0:
                    obj = (String[]) message.obj;
                    if ("0".equals(requestType)) {
                        showData(obj[1]);
                    } else {
                        MyApp.getUser_2().setHasStockCheck("1");
                        finish();
                    }
                    break;
            }
            return false;
        }
    });

    //显示信息
    private void showData(String json) {
        // Cleared before parsing so that a reload replaces rows rather than appending to them.
        detailsBeanList.clear();
        List<InventoryDetailData> list = new Gson().fromJson(json, new TypeToken<List<InventoryDetailData>>() {
        }.getType());
        // Only the first bill in the returned array is used: its plan date fills the header and
        // its details become the rows. An empty array leaves an empty list.
        if (list.size() > 0) {
            tv_bill_date.setText(StringHelper.startString(list.get(0).getPlanDate(), 10));
            detailsBeanList.addAll(list.get(0).getDetails());
        }
        // Hands the adapter detailsBeanList itself; later edits to that list are followed by
        // notifyDataSetChanged.
        billDetailAdapter.setNewData(detailsBeanList);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only tv_confirm_count registers as a child click in convert, so this fires for the count
        // cell. The dialog opens preset to 0.0, not to the row's current count.
        confirmPositon = position;
        showConfirmDialog(0.0);
    }

    //确认数量
    private void showConfirmDialog(double presetValue) {
        ConfirmCountDialog dialog = new ConfirmCountDialog(this, this, presetValue);
        dialog.show();
    }

    @Override
    public void onDialogClick(View view, String num) {
        // Writes the dialog's string unchanged into the row chosen by onItemChildClick.
        detailsBeanList.get(confirmPositon).setCheckQuantity(num);
        billDetailAdapter.notifyDataSetChanged();
    }


    /**
     * Binds each line to the count item layout. Stock comes from the server (0 for added lines),
     * and the count cell is clickable.
     */
    class BillDetailAdapter extends BaseQuickAdapter<InventoryDetailData.DetailsBean, BaseViewHolder> {


        public BillDetailAdapter(int layoutResId) {
            super(layoutResId);
        }


        @Override
        protected void convert(BaseViewHolder helper, InventoryDetailData.DetailsBean item) {
            helper.setText(R.id.tvProductName, item.getProductName());
            helper.setText(R.id.tvProductSpec, item.getSpecMode());
            helper.setText(R.id.tv_product_no, item.getMcode());
            helper.setText(R.id.tv_product_batch, item.getBatch());
            helper.setText(R.id.tvCount, item.getStockQuantity());
            helper.setText(R.id.tv_confirm_count, item.getCheckQuantity());
            // Registering the child click is what routes taps on the count cell to
            // onItemChildClick.
            helper.addOnClickListener(R.id.tv_confirm_count);
        }
    }

}
