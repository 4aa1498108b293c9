/*
 * Inventory ledger screen that lists movement rows filtered by a date range, a bill type and a
 * product. Each filter change (a date pick, a spinner choice, a product picked in
 * SelectProductAcitvity, reset, or pull-to-refresh) calls getList. getList sends the current
 * filters to "queryInventoryLedgerListAction.do" on a background executor, and mHandler gets the
 * reply. The handler and showData share returnDataBeans with the adapter: the list is cleared on
 * every reply, refilled from JSON on success, and passed back to the adapter with setNewData.
 * isStart carries the choice of which date field the shared date listener writes.
 */
package com.fenridex.retailer.view.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.entity.ReportStaticsAcountData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.lorritra.library.view.LorritraSpinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 库存台账
 */
public class ReportStaticsAcountActivity extends AppBaseActivity {

    RecyclerView recyclerView;

    ReportStaticsAdapter reportStaticsAdapter;
    Bundle bundle;

    BaseRunnable mBaseRunnable;
    /**
     * Product fields are set from the picker result; only productId is sent in the query, and the
     * others are kept but never sent.
     */
    String productNo = "";
    String productName = "";
    String productSpec = "";
    String productId = "";
    /**
     * Backing rows for the adapter; it is cleared before each reply is applied, so rows from an
     * earlier query are not kept.
     */
    List<ReportStaticsAcountData.ReturnDataBean> returnDataBeans = new ArrayList<>();

    /**
     * Both dates are "yyyy-MM-dd" strings sent as-is to the server; billType holds a code from the
     * first column of types, or "" until one is chosen or after reset.
     */
    String startDate;
    String endDate;
    String billType = "";


    SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_start, tv_end;
    EditText et_product;
    LorritraSpinner wsType;

    /**
     * Each row is {code, label}: the label is shown in the spinner, and the code at the same index
     * goes into billType. The row order must therefore match the spinner positions.
     */
    String[][] types = {
            {"1", "发货单"},
            {"2", "转仓单"},
            {"3", "退货单"},
            {"4", "盘点单"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_report_statics_acount);
    }

    @Override
    protected void initView() {
        // The reset button sets both dates back to today and clears the bill type, product and
        // current rows, then queries again with these defaults.
        setHeader("库存台账", true, 0, R.drawable.ic_left_arrow, true, R.string.button_reset, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
                endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
                tv_start.setText(startDate);
                tv_end.setText(endDate);
                billType = "";
                wsType.setPrompt("");
                productId = "";
                et_product.setText("");
                returnDataBeans.clear();
                reportStaticsAdapter.notifyDataSetChanged();
                getList();
            }
        });
        // These are the extras this screen was started with; onClick adds REQUEST_CODE_PRODUCT to
        // them before opening the product picker.
        bundle = getIntent().getExtras();

        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);


        wsType = (LorritraSpinner) findViewById(R.id.wsType);
        wsType.getActvText().setDropDownBackgroundResource(R.drawable.shape_corner_white);
        wsType.getActvText().getDropDownBackground().setBounds(10, 10, 10, 10);
        wsType.setWeight(25f, 64f, 11f);
        wsType.setTitle("单据类型");
        wsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes types directly: position 2 sets billType to "3".
                billType = types[position][0];
                getList();
            }
        });

        bindDataToLorritraSpinner(wsType, types);

        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);

        // Both dates start as today, so the first query covers a single day.
        startDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);

        et_product = (EditText) findViewById(R.id.et_product);
        mBaseRunnable = new BaseRunnable(this, mHandler);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        reportStaticsAdapter = new ReportStaticsAdapter(R.layout.item_report_statics_acount);
        reportStaticsAdapter.setEmptyView(emptyView);

        recyclerView.setAdapter(reportStaticsAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // 设置下拉刷新的按钮的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });

        // The first load runs last, once the adapter and swipeRefreshLayout exist, because
        // mHandler uses both when the reply arrives.
        getList();
    }

    /**
     * The spinner shows only column 1 (the labels) of each row; null or empty data gives an
     * adapter with no items.
     */
    private void bindDataToLorritraSpinner(LorritraSpinner wsSpinner, String[][] data) {
        List<String> list = new ArrayList<>();
        if (data != null && data.length > 0) {
            for (String[] datum : data) {
                list.add(datum[1]);
            }
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.lorritra_spinner_dropdown_item_1line, R.id.tvItem, list);
        wsSpinner.setAdapter(arrayAdapter);
    }

    @Override
    protected void setListener() {
        // These views are assigned in initView, which must therefore run before this method.
        et_product.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:
                // isStart records which field was tapped, because the single mDateSetListener
                // serves both pickers.
                isStart = true;
                MyDialog.showDatePickerDialog(this, mDateSetListener).show();
                break;
            case R.id.tv_end:
                isStart = false;
                MyDialog.showDatePickerDialog(this, mDateSetListener).show();
                break;
            case R.id.et_product://选择产品
                // Request code 2 here must match the check in onActivityResult, or the chosen
                // product would be ignored.
                bundle.putString("REQUEST_CODE_PRODUCT", "1");
                openActivityForResult(this, SelectProductAcitvity.class, 2, bundle);
                break;
        }
    }

    /**
     * 选产品后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled pick, leaves the filters unchanged.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            productNo = data.getStringExtra("product_no");
            productName = data.getStringExtra("product_name");
            productSpec = data.getStringExtra("spec");
            productId = data.getStringExtra("productId");
            et_product.setText(productName);
            // Old rows are cleared at once so they are not shown while the new query runs.
            returnDataBeans.clear();
            reportStaticsAdapter.notifyDataSetChanged();
            getList();
        }
    }

    /**
     * Builds the params from MyApp.getUserParams plus the four filters, makes a new BaseRunnable
     * for the request, and shows a progress dialog. The runnable then runs on the shared executor,
     * and the result comes back through mHandler, which closes the dialog.
     */
    private void getList() {
        Map<String, String> params = MyApp.getUserParams();
        params.put("productId", productId);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("billType", billType);
        mBaseRunnable = new BaseRunnable(ReportStaticsAcountActivity.this, mHandler);
        mBaseRunnable.setTargetUrl("queryInventoryLedgerListAction.do");
        mBaseRunnable.setParams(params);
        MyDialog.showProgressDialog(this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    boolean isStart = true;

    /**
     * 日期选择
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String month;
            String day;
            // DatePicker months are zero-based, so 1 is added before padding to two digits:
            // monthOfYear 8 becomes "09", 11 becomes "12"; days are padded the same way, 5 becomes
            // "05".
            if (String.valueOf(monthOfYear + 1).length() == 1) {
                month = "0" + (monthOfYear + 1);
            } else {
                month = (monthOfYear + 1) + "";
            }

            if (String.valueOf(dayOfMonth).length() == 1) {
                day = "0" + dayOfMonth;
            } else {
                day = "" + dayOfMonth;
            }

            // The new value goes to startDate or endDate depending on isStart, and the matching
            // label is updated so it shows the value sent.
            if (isStart) {
                startDate = year + "-" + month + "-" + day;
                tv_start.setText(startDate);
            } else {
                endDate = year + "-" + month + "-" + day;
                tv_end.setText(endDate);
            }
            // Each date pick starts a new query with the updated range.
            getList();
        }
    };

    /**
     * Binds each ledger row to the item layout: product code, name, spec, carton weight, bill
     * number and type, opening and balance quantities, in and out quantities, and batch, each
     * shown as the bean returns it.
     */
    public class ReportStaticsAdapter extends BaseQuickAdapter<ReportStaticsAcountData.ReturnDataBean, BaseViewHolder> {

        public ReportStaticsAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, ReportStaticsAcountData.ReturnDataBean item) {
            helper.setText(R.id.tv_product_no, item.getMcode());
            helper.setText(R.id.tvProductName, item.getProductName());
            helper.setText(R.id.tvProductSpec, item.getSpecMode());
            helper.setText(R.id.tvCartonWeight, item.getCartonWeight());
            helper.setText(R.id.tv_bill_no, item.getBillNo());
            helper.setText(R.id.tv_bill_type, item.getBillTypeName());
            helper.setText(R.id.tvStartCount, item.getInitQuanity());
            helper.setText(R.id.tvCurrentCount, item.getBalanceQuantity());
            helper.setText(R.id.tvInCount, item.getInQuantity());
            helper.setText(R.id.tvOutCount, item.getOutQuantity());
            helper.setText(R.id.tvProductBatch, item.getBatch());
        }
    }

    /**
     * Runs for every reply: it closes the progress dialog and refresh indicator and empties the
     * list. For what 0, obj is a String[] whose element 1 holds the JSON array. For -1 and -2 the
     * empty list is shown. For -9, obj is a String shown as a toast before the empty list. Any
     * other code calls no setNewData.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            returnDataBeans.clear();
            switch (msg.what) {
                case 0:
                    String[] dara = (String[]) msg.obj;
                    showData(dara[1]);
                    break;
                case -1:
                case -2:
                    reportStaticsAdapter.setNewData(returnDataBeans);
                    break;
                case -9:
                    MyDialog.showToast(ReportStaticsAcountActivity.this, (String) msg.obj);
                    reportStaticsAdapter.setNewData(returnDataBeans);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Gson reads the JSON array into ReturnDataBean objects using a TypeToken for the generic list
     * type; they are appended to the list the handler just cleared, then passed to the adapter.
     */
    public void showData(String result) {
        returnDataBeans.addAll(new Gson().fromJson(result, new TypeToken<List<ReportStaticsAcountData.ReturnDataBean>>() {
        }.getType()));
        reportStaticsAdapter.setNewData(returnDataBeans);
    }
}
