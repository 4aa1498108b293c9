/*
 * Shows a filterable consumption detail report as a list that is reloaded whenever a filter
 * changes. The date range, bill type, product and customer filters live in fields, and each change
 * calls getList. getList posts those filters to queryConsumeDetailAction.do through a BaseRunnable
 * run on a shared executor. The reply comes back as a Message to mHandler, which closes the
 * progress UI, empties returnDataBeans and, on success, fills it through showData. The same
 * returnDataBeans instance is handed to the adapter, so the list and what the RecyclerView shows
 * stay in step.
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
import android.widget.LinearLayout;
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
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.suppport.common.SelectCustomerUtils;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.entity.SalesReportData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.lorritra.library.view.LorritraSpinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ConsumeReportActivity extends AppBaseActivity {
    RecyclerView recyclerView;
    TextView tv_info;
    ReportStaticsAdapter reportStaticsAdapter;
    /**
     * Product filter fields are filled from the product selector's result; only productId is sent
     * to the server, while productName is shown in et_product.
     */
    String productNo = "";
    String productName = "";
    String productSpec = "";
    String productId = "";
    /**
     * Customer filter; mCustomerId is sent as organId and stays an empty string until a customer
     * is chosen.
     */
    String mCustomerId = "";
    String mCustomerName = "";
    LinearLayout layout_customer;
    EditText etSendOutOrgan;
    LorritraSpinner wsType;
    /**
     * Backing list passed to the adapter by setNewData, so clearing or filling it changes what the
     * list shows after the next notify or setNewData.
     */
    List<SalesReportData.ReturnDataBean> returnDataBeans = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    Bundle bundle;
    BaseRunnable mBaseRunnable;
    EditText et_product;
    private TextView tv_start, tv_end;
    /**
     * Both dates are kept as yyyy-MM-dd strings, the format used by initView, the reset button and
     * the date listener alike.
     */
    String startDate, endDate;
    /**
     * Empty until a spinner item is picked, so the first query sends an empty billType.
     */
    String billType = "";
    /**
     * Each row pairs the code sent as billType (column 0) with the label shown in the spinner
     * (column 1).
     */
    String[][] types = {{"1", "发货单"},  {"3", "退货单"},{"4", "盘点单"}};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_consume_report);
    }

    @Override
    protected void initView() {
        setHeader("消耗明细", true, 0, R.drawable.ic_left_arrow, true,
                R.string.button_reset, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset puts both dates back to today and clears every filter and the
                        // shown rows before reloading with the cleared filters.
                        startDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
                        endDate=DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
                        tv_start.setText(startDate);
                        tv_end.setText(endDate);
                        billType="";
                        wsType.setPrompt("");
                        productId="";
                        et_product.setText("");
                        returnDataBeans.clear();
                        reportStaticsAdapter.notifyDataSetChanged();
                        mCustomerId = "";
                        mCustomerName = "";
                        etSendOutOrgan.setText("");
                        tv_info.setText("");

                        getList();
                    }
                });
        // Kept so onClick can reuse the launching extras, with REQUEST_CODE_PRODUCT added, when it
        // opens the product selector.
        bundle = getIntent().getExtras();

        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);

        wsType =  findViewById(R.id.wsType);
        wsType.getActvText().setDropDownBackgroundResource(R.drawable.shape_corner_white);
        wsType.getActvText().getDropDownBackground().setBounds(10, 10, 10, 10);
        wsType.setWeight(25f, 64f, 11f);
        wsType.setTitle("单据类型");
        wsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight to a row of types because bindDataToLorritraSpinner adds
                // labels in array order. Picking an item reloads at once.
                billType = types[position][0];
                getList();
            }
        });
        bindDataToLorritraSpinner(wsType, types);

        layout_customer =  findViewById(R.id.layout_customer);
        etSendOutOrgan =  findViewById(R.id.etSendOutOrgan);

        tv_info = (TextView)findViewById(R.id.tv_info);


        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);

        // Both ends default to today, so the first load covers a single day.
        startDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        endDate=DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);

        et_product = (EditText) findViewById(R.id.et_product);

        // getList builds a fresh BaseRunnable for every request, so this one is replaced by the
        // first load.
        mBaseRunnable = new BaseRunnable(this, mHandler);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        reportStaticsAdapter = new ReportStaticsAdapter(R.layout.item_report_consume_detail);
        reportStaticsAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(reportStaticsAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });
        // First load runs once the views, adapter and handler are all in place.
        getList();
    }

    /**
     * Builds the dropdown from column 1 of each row, in array order; a null or empty array gives
     * an empty dropdown.
     */
    private void bindDataToLorritraSpinner(LorritraSpinner spinner, String[][] arStr){
        List<String> spinnerItems = new ArrayList();
        if (arStr != null && arStr.length > 0) {
            for(String[] ar:arStr){
                spinnerItems.add(ar[1]);
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.lorritra_spinner_dropdown_item_1line,
                R.id.tvItem,
                spinnerItems);

        spinner.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        et_product.setOnClickListener(this);

        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);

        layout_customer.setOnClickListener(this);
        etSendOutOrgan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both date fields share one date listener and are told apart by isStart. Product and
        // customer pickers use request codes 2 and 1, which onActivityResult matches.
        switch (v.getId()) {
            case R.id.et_product:
                bundle.putString("REQUEST_CODE_PRODUCT","1");
                openActivityForResult(ConsumeReportActivity.this, SelectProductAcitvity.class,
                        2, bundle);
                break;

            case R.id.tv_start:
                isStart = true;
                MyDialog.showDatePickerDialog(ConsumeReportActivity.this, mDateSetListener).show();
                break;
            case R.id.tv_end:
                isStart = false;
                MyDialog.showDatePickerDialog(ConsumeReportActivity.this, mDateSetListener).show();
                break;
            case R.id.layout_customer:
            case R.id.etSendOutOrgan:
                String name_title=getResources().getString(R.string.module_item_customer_scan_receive);
                String title=getResources().getString(R.string.module_item_customer_choose_receive);

                Intent intent = new Intent(this, CustomerChooseActivity.class);
                intent.putExtra("PARAM_TITLE", title);
                intent.putExtra("PARAM_TITLE_SCAN", name_title);
                intent.putExtra("PARAM_SCAN_VISIBLE", true);
                // Customer type "2" and the scan extras are passed unchanged to
                // CustomerChooseActivity.
                intent.putExtra("PARAM_CUSTOMER_TYPE", "2");
                this.startActivityForResult(intent, 1);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes a filter; a cancelled picker leaves the current filters and rows
        // as they were.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            productNo = data.getStringExtra("product_no");
            productName = data.getStringExtra("product_name");
            productSpec = data.getStringExtra("spec");
            productId = data.getStringExtra("productId");
            et_product.setText(productName);
            // Old rows are cleared at once so they are not shown against the new product while the
            // reload runs.
            returnDataBeans.clear();
            reportStaticsAdapter.notifyDataSetChanged();
            getList();
        }else if(requestCode==1&& resultCode==RESULT_OK){
            // SelectCustomerUtils turns the picker's Intent into an OrganBean, whose id becomes
            // the organId filter and whose info text fills tv_info.
            OrganBean organBean= SelectCustomerUtils.onActivityResult(requestCode,resultCode,data);
            mCustomerId=organBean.getId();
            mCustomerName=organBean.getName();
            etSendOutOrgan.setText(mCustomerName);
            tv_info.setText(organBean.getInfo());

            getList();
        }

    }

    private void getList() {
        // Filter values are added on top of the user parameters from MyApp; unset filters go out
        // as empty strings.
        Map<String, String> params = MyApp.getUserParams();
        params.put("productId", productId);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("billType", billType);
        params.put("organId", mCustomerId);

        // A new runnable per call keeps each request's URL and params separate from any earlier
        // one.
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("queryConsumeDetailAction.do");
        mBaseRunnable.setParams(params);
        // Dismissed in mHandler whatever result code comes back.
        MyDialog.showProgressDialog(ConsumeReportActivity.this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * Message codes: 0 carries a String[] whose index 1 is the JSON list; -1 and -2 carry a
     * String[] whose index 0 is the text for the toast; -9 carries the toast text as a plain
     * String. The list is cleared before the switch, so every failure leaves an empty list.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            returnDataBeans.clear();

            switch (msg.what) {
                case 0:
                    String[] str = (String[]) msg.obj;
                    showData(str[1]);
                    break;
                case -1:
                case -2:
                    str = (String[]) msg.obj;
                    MyDialog.showToast(ConsumeReportActivity.this, str[0]);
                    returnDataBeans.clear();
                    reportStaticsAdapter.setNewData(returnDataBeans);
                    break;
                case -9:
                    MyDialog.showToast(ConsumeReportActivity.this, (String) msg.obj);
                    reportStaticsAdapter.setNewData(returnDataBeans);
                    break;
            }
            return false;
        }
    });

    /**
     * Set by onClick just before the date dialog opens; chooses whether the picked date becomes
     * startDate or endDate.
     */
    boolean isStart = true;

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String month;
            // The picker's month is zero-based. For example, month index 2 becomes 3 and is padded
            // to "03", and day 9 becomes "09", so the date string ends in "-03-09".
            monthOfYear = monthOfYear + 1;

            if (String.valueOf(monthOfYear).length() == 1) {
                month = "0" + monthOfYear;
            } else {
                month = monthOfYear + "";
            }

            String day;
            if (String.valueOf(dayOfMonth).length() == 1) {
                day = "0" + dayOfMonth;
            } else {
                day = dayOfMonth + "";
            }

            if (isStart) {
                startDate = year + "-" + month + "-" + day;
                tv_start.setText(startDate);
            } else {
                endDate = year + "-" + month + "-" + day;
                tv_end.setText(endDate);
            }
            // Any date change reloads; the start date is not checked against the end date.
            getList();
        }
    };

    /**
     * Parses a JSON array into ReturnDataBean items and appends them to the list the handler just
     * cleared, then gives that list back to the adapter.
     */
    public void showData(String s) {
        returnDataBeans.addAll(new Gson().fromJson(s, new TypeToken<List<SalesReportData.ReturnDataBean>>() {
        }.getType()));
        reportStaticsAdapter.setNewData(returnDataBeans);
    }

    /**
     * Binds one ReturnDataBean per row: product code, name, spec, carton weight, bill number and
     * type, both quantities, and organ name.
     */
    public class ReportStaticsAdapter extends BaseQuickAdapter<SalesReportData.ReturnDataBean, BaseViewHolder> {

        public ReportStaticsAdapter(int layoutId) {
            super(layoutId);
        }

        @Override
        protected void convert(BaseViewHolder helper, SalesReportData.ReturnDataBean item) {
            helper.setText(R.id.tv_product_no, item.getMcode());
            helper.setText(R.id.tvProductName, item.getProductName());
            helper.setText(R.id.tvProductSpec, item.getSpecMode());
            helper.setText(R.id.tvCartonWeight, item.getCartonWeight());
            helper.setText(R.id.tv_bill_no, item.getBillNo());
            helper.setText(R.id.tv_bill_type, item.getBillTypeName());
            helper.setText(R.id.tvSalesCount, item.getQuantity());
            helper.setText(R.id.tvOtherCount, item.getOtherQuantity());
            helper.setText(R.id.tv_organ, item.getOrganName());

        }
    }
}
