/*
 * Lists sales detail rows fetched from the server action querySalesDetailAction.do, filtered by a
 * date range, a bill type and one product. The filters live in fields, and each change to one of
 * them calls getList, which adds them to the user parameters and runs a fresh BaseRunnable on the
 * shared executor. The runnable is given mHandler, whose callback dismisses the progress dialog,
 * stops the swipe refresh and, on success, parses the JSON into returnDataBeans for
 * ReportStaticsAdapter. The header's reset button restores today's dates and clears the bill type
 * and product before fetching again.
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
import com.fenridex.retailer.view.activity.entity.SalesReportData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.lorritra.library.view.LorritraSpinner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 功能： 销售明细
 **/
public class SalesReportActivity extends AppBaseActivity {

    EditText et_product;
    /**
     * Only productId is sent to the server; productNo and productSpec are just stored from the
     * product picker result, and productName is shown in et_product.
     */
    String productNo = "", productName = "", productSpec = "", productId = "";
    /**
     * One shared list: handleMessage clears it on every reply, showData appends the parsed rows,
     * and the same instance is handed to the adapter through setNewData.
     */
    List<SalesReportData.ReturnDataBean> returnDataBeans = new ArrayList<>();
    /**
     * getList replaces this with a new instance on every request, so the one built in initView is
     * never run.
     */
    BaseRunnable mBaseRunnable;
    Bundle bundle;
    RecyclerView recyclerView;
    ReportStaticsAdapter reportStaticsAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    LorritraSpinner wsType;
    /**
     * Holds the value column of the chosen types row, so picking the second item sends "2"; reset
     * puts it back to "".
     */
    String billType = "";
    /**
     * 单据类型，其中0：Value 1：Text
     */
    String[][] types = {{"1", "发货单"}, {"2", "转仓单"}, {"3", "退货单"}};
    /**
     * Both dates are yyyy-MM-dd strings sent as startDate and endDate; initView and reset set them
     * to today, and mDateSetListener overwrites one of them.
     */
    String endDate, startDate;
    private TextView tv_start, tv_end;
    /**
     * Set by onClick just before the picker opens, so mDateSetListener knows whether the chosen
     * day goes to the start or the end field.
     */
    boolean isStart = true;
    //设置日期
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    // DatePicker months are zero-based, so one is added; monthOfYear 2 with
                    // dayOfMonth 5 becomes "03" and "05", giving year-03-05.
                    int monthNum = monthOfYear + 1;
                    String monthNumString, dayString;
                    // Single digits get a leading zero so the text keeps the same yyyy-MM-dd shape
                    // that DateTimeHelper produces elsewhere.
                    if (String.valueOf(monthNum).length() == 1) {
                        monthNumString = "0" + monthNum;
                    } else {
                        monthNumString = monthNum + "";
                    }
                    if (String.valueOf(dayOfMonth).length() == 1) {
                        dayString = "0" + dayOfMonth;
                    } else {
                        dayString = dayOfMonth + "";
                    }
                    if (isStart) {
                        startDate = year + "-" + monthNumString + "-" + dayString;

                        tv_start.setText(startDate);
                    } else {
                        endDate = year + "-" + monthNumString + "-" + dayString;

                        tv_end.setText(endDate);
                    }


                    // Every pick reloads at once; this code does not check that the start date
                    // comes before the end date.
                    getList();
                }
            };
    /**
     * Built as a field without a Looper, so it is tied to the thread that creates the activity,
     * the main thread, which lets the callback touch views directly.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();

            // Clearing before the switch means every reply, success or failure, starts from an
            // empty list; only case 0 fills it again through showData.
            returnDataBeans.clear();
            swipeRefreshLayout.setRefreshing(false);
            // 0：成功，-1/-2：失败提示，-9：异常
            switch (msg.what) {
                case 0:
                    // On success msg.obj is a String array whose index 1 carries the JSON payload;
                    // on -1 and -2 index 0 carries the message to show.
                    String[] returnMsg = (String[]) msg.obj;
                    showData(returnMsg[1]);
                    break;

                case -1:
                case -2:
                    String[] returnMsgFail = (String[]) msg.obj;
                    MyDialog.showToast(SalesReportActivity.this, returnMsgFail[0]);
                    returnDataBeans.clear();
                    reportStaticsAdapter.setNewData(returnDataBeans);
                    break;
                case -9:
                    // For -9 msg.obj is a plain String, not an array.
                    MyDialog.showToast(SalesReportActivity.this, (String) msg.obj);
                    // The list was already cleared above, so this refresh makes the adapter show
                    // its empty view.
                    reportStaticsAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_sales_report);

    }

    @Override
    protected void initView() {
        // The header's right-hand button sets both dates to today and clears the bill type and
        // product id before fetching again.
        setHeader("销售明细", true, 0, R.drawable.ic_left_arrow, true, R.string.button_reset, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // The launch extras are reused as the bundle passed to the product picker.
        bundle = getIntent().getExtras();
        wsType = (LorritraSpinner) findViewById(R.id.wsType);
        wsType.getActvText().setDropDownBackgroundResource(R.drawable.shape_corner_white);
        wsType.getActvText().getDropDownBackground().setBounds(10, 10, 10, 10);
        wsType.setWeight(25f, 64f, 11f);
        wsType.setTitle("单据类型");
        wsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into types. This only holds while the spinner
                // items are built from the same array in the same order, as
                // bindDataToLorritraSpinner does.
                billType = types[position][0];
                getList();
            }
        });
        bindDataToLorritraSpinner(wsType, types);

        // Inflated without a parent and given to the adapter, which shows it whenever the list is
        // empty.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        // Both dates default to today, so the first load covers the current day only.
        startDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);

        et_product = (EditText) findViewById(R.id.et_product);


        mBaseRunnable = new BaseRunnable(this, mHandler);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        reportStaticsAdapter = new ReportStaticsAdapter(R.layout.item_report_sales_detail);
        reportStaticsAdapter.setEmptyView(view);
        recyclerView.setAdapter(reportStaticsAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });
        // First load, using the default filters.
        getList();
    }


    /**
     * 将数据绑定到WinsafeSpinner上
     *
     * @param aryData 数据列表 其中0：Value 1：Text
     * @param spn     Spinner控件
     */
    private void bindDataToLorritraSpinner(LorritraSpinner spn, String[][] aryData) {
        // Only the text column goes into the spinner, so item positions match the row indices of
        // types that onItemClick reads from.
        List<String> lstValue = new ArrayList<String>();
        if (aryData != null && aryData.length > 0) {
            for (String[] item : aryData) {
                lstValue.add(item[1]);
            }
        }

        ArrayAdapter<String> aas = new ArrayAdapter<String>(this,
                R.layout.lorritra_spinner_dropdown_item_1line, R.id.tvItem, lstValue);
        spn.setAdapter(aas);
    }

    @Override
    protected void setListener() {
        et_product.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:
                isStart = true;
                MyDialog.showDatePickerDialog(this, mDateSetListener).show();
                break;
            case R.id.tv_end:
                isStart = false;
                MyDialog.showDatePickerDialog(this, mDateSetListener).show();
                break;
            case R.id.et_product:
                // Flags the request in the shared bundle and opens SelectProductAcitvity under
                // request code 2, whose result onActivityResult reads.
                bundle.putString("REQUEST_CODE_PRODUCT", "1");
                openActivityForResult(this, SelectProductAcitvity.class, 2, bundle);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 2 is used; it carries product_no, product_name, spec and
        // productId extras.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            productNo = data.getStringExtra("product_no");
            productName = data.getStringExtra("product_name");
            productSpec = data.getStringExtra("spec");
            productId = data.getStringExtra("productId");
            et_product.setText(productName);
            returnDataBeans.clear();
            getList();
        }
    }

    private void getList() {
        // Session parameters come from MyApp, and the four filters are added on top under the
        // names the server action reads.
        Map<String, String> params = MyApp.getUserParams();
        params.put("productId", productId);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("billType", billType);
        // A new runnable per request, always reporting to the same mHandler.
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("querySalesDetailAction.do");
        mBaseRunnable.setParams(params);

        // The dialog opened here is closed first thing in handleMessage, whatever the result code.
        MyDialog.showProgressDialog(this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    public void showData(String jsondata) {
        Gson gsons = new Gson();
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds ReturnDataBean
        // objects rather than plain maps.
        Type type = new TypeToken<List<SalesReportData.ReturnDataBean>>() {
        }.getType();
        // Appends to the list that handleMessage has just cleared, so the screen shows this reply
        // alone.
        returnDataBeans.addAll((List<SalesReportData.ReturnDataBean>) gsons.fromJson(jsondata, type));
        reportStaticsAdapter.setNewData(returnDataBeans);
    }

    /**
     * Maps each ReturnDataBean onto the text views of item_report_sales_detail, one field per
     * view.
     */
    public class ReportStaticsAdapter extends BaseQuickAdapter<SalesReportData.ReturnDataBean, com.chad.library.adapter.base.BaseViewHolder> {

        public ReportStaticsAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, SalesReportData.ReturnDataBean item) {
            holder.setText(R.id.tv_product_no, item.getMcode());
            holder.setText(R.id.tvProductName, item.getProductName());
            holder.setText(R.id.tvProductSpec, item.getSpecMode());
            holder.setText(R.id.tvCartonWeight, item.getCartonWeight());
            holder.setText(R.id.tv_bill_no, item.getBillNo());
            holder.setText(R.id.tv_bill_type, item.getBillTypeName());
            holder.setText(R.id.tvSalesCount, item.getQuantity());
            holder.setText(R.id.tv_organ, item.getOrganName());
            holder.setText(R.id.tv_warehouse, item.getWarehouseName());
            holder.setText(R.id.tvSignCount, item.getReceiveQuantity());
        }
    }

}
