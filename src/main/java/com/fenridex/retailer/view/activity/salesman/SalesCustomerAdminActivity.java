/*
 * Lists a salesman's customers using one of three server queries, chosen by customerSource ("0",
 * "1" or "2"), and lets the user switch query type, approval status, keyword and filters. Every
 * change of criteria goes through onRefreshBegin, which raises listRequestId, empties
 * customerListSearch, sets pageNo to 1 and calls getListInfo. Load-more instead raises pageNo and
 * appends the next page to the same list. Each query's callbacks drop replies whose captured
 * request id is out of date, append rows, turn load-more off on a short page, and end either the
 * pull-to-refresh or the load-more indicator. Tapping a row opens a detail screen, and tapping a
 * row's child view opens a dialog whose chosen year is posted to the server and written back into
 * that row.
 */
package com.fenridex.retailer.view.activity.salesman;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.fenridex.retailer.BaseFragmentActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.dialog.StartCoorYearDialog;
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.fenridex.retailer.view.activity.salesman.adper.SalesCustomerAdminAdapter;
import com.fenridex.retailer.view.activity.salesman.bean.QueryEndUserData;
import com.fenridex.retailer.view.fragment.FilterCustomerFragment;
import com.lorritra.library.application.AppMgr;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.ActivityHelper;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.DateTimeHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Serves as its own pull-to-refresh handler, load-more listener, click listener for the header
 * controls and receiver of the filter dialog's confirm callback, so every list reload runs through
 * the methods below.
 */
public class SalesCustomerAdminActivity extends BaseFragmentActivity implements View.OnClickListener, PtrHandler,
        BaseQuickAdapter.RequestLoadMoreListener, FilterCustomerFragment.OnFilterCustomerListener {

    private PtrClassicFrameLayout ptrFrameLayout;
    private RecyclerView rv_customer;
    /**
     * Bound once in initView; after each change to customerListSearch it is redrawn with
     * notifyDataSetChangedWithState(customerSource).
     */
    private SalesCustomerAdminAdapter salesCustomerAdminAdapter;
    /**
     * Rows shown by the adapter. The list is passed once through setNewData, then cleared in place
     * by onRefreshBegin and extended by each successful page reply; the field itself is never
     * reassigned.
     */
    private List<QueryEndUserData.ReturnDataBean> customerListSearch = new ArrayList<>();
    /**
     * True when the latest page request came from onLoadMoreRequested, false after onRefreshBegin.
     * The reply callbacks read it to pick which indicator to end and whether to step pageNo back
     * after a failure.
     */
    private boolean isLoadMore = false;
    /**
     * One-based page number sent as pageNo; set to 1 on each refresh and raised before each
     * load-more request.
     */
    private int pageNo = 1;
    /**
     * A reply with fewer rows than this turns load-more off. For example, 100 rows keep it on and
     * 37 rows end it.
     */
    private int pageSize = 100;
    /**
     * Raised by onRefreshBegin; replies to list queries started under an older value are ignored.
     */
    private int listRequestId = 0;
    /**
     * Status row index plus one: "1", "2" or "3" from the status popup. The BZT query sends it
     * unchanged, the SCP new-customer query sends it minus one (so "2" goes out as "1"), and the
     * SCP query does not send it.
     */
    private String statusId = "1";
    /**
     * The filter values below come from onFilterCustomerConfirm. An empty or null value leaves its
     * parameter out of the request, and reset() sets them all back to "".
     */
    private String cityId = "";
    private String regionId = "";
    private String areaId = "";
    private String countyId = "";
    private String customerType = "";
    /**
     * The values from tier down to annualTargetTo are sent only by the BZT query; the two SCP
     * queries stop at the area ids and customerType.
     */
    private String tier = "";
    private String usableStatus = "";
    private String coopStartTime = "";
    private String coopEndTime = "";
    private String crops = "";
    private String annualTargetFrom = "";
    private String annualTargetTo = "";
    private TextView tv_type;
    private TextView tv_state;
    private TextView tv_filtrate;
    private ImageView iv_search;
    private ImageView iv_type;
    private ImageView iv_state;
    private LinearLayout layout_type;
    private LinearLayout layout_state;
    private EditText et_key;
    /**
     * Each popup is built on the first tap of its header and then reused, so the row mark chosen
     * earlier stays visible.
     */
    private PopupWindow typePopupWindow;
    private PopupWindow statePopupWindow;
    /**
     * Created on the first filter tap and reused, so its fields keep their entries. Choosing a
     * query type sets it to null, so the next filter tap builds a new one.
     */
    private FilterCustomerFragment filterCustomerFragment;
    //0:SCP新建下游客户查询及审批 1:BZT零售商/大农户查询及审批 2:SCP查询
    public static String customerSource = "1";

    /**
     * Registers with AppMgr, then sets the content view before initView. initView looks up every
     * widget and sends the first list request; setListener then wires the header controls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppMgr.getInstance().addActivity(this);
        setContentView(R.layout.activity_sales_customer_admin);
        initView();
        setListener();
    }

    protected void initView() {
        setHeader(getString(R.string.str_menu_item_customer_manage), true, 0, R.drawable.ic_left_arrow,
                false, 0, 0, null);
        // Starts on the BZT query each time the screen is created, because customerSource is
        // static and can still hold a value set by an earlier instance.
        customerSource = "1";
        // Inflated without a parent so the adapter can host it as its empty view.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
        tv_type = findViewById(R.id.tv_type);
        iv_type = findViewById(R.id.iv_type);
        layout_type = findViewById(R.id.layout_type);
        tv_state = findViewById(R.id.tv_state);
        iv_state = findViewById(R.id.iv_state);
        layout_state = findViewById(R.id.layout_state);
        tv_filtrate = findViewById(R.id.tv_filtrate);
        et_key = findViewById(R.id.et_key);
        iv_search = findViewById(R.id.iv_search);
        rv_customer = findViewById(R.id.rv_customer);
        rv_customer.setLayoutManager(new LinearLayoutManager(this));
        ptrFrameLayout = findViewById(R.id.ptrFrameLayout);
        // The activity supplies both checkCanDoRefresh and onRefreshBegin for the pull gesture.
        ptrFrameLayout.setPtrHandler(this);
        ptrFrameLayout.setPullToRefresh(true);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);

        salesCustomerAdminAdapter = new SalesCustomerAdminAdapter(R.layout.item_sales_customer_admin);
        salesCustomerAdminAdapter.setEmptyView(emptyView);
        rv_customer.setAdapter(salesCustomerAdminAdapter);
        // Binds the list before the first request, so rows appended by its reply are shown.
        salesCustomerAdminAdapter.setNewData(customerListSearch);
        salesCustomerAdminAdapter.setOnLoadMoreListener(this);
        salesCustomerAdminAdapter.setEnableLoadMore(true);
        // The first page is requested with the defaults: BZT source, status "1", page 1, and no
        // filters or keyword.
        getListInfo();

        // What a row tap does depends on the current source. The SCP query opens a plain detail
        // screen. The other two open SalesAdminDetailActivity under request code 400, and an OK
        // result from it reloads the list in onActivityResult.
        salesCustomerAdminAdapter.setOnItemClickListener((adapter, view, position) -> {
            if ("2".equals(customerSource)) {
                QueryEndUserData.ReturnDataBean item = (QueryEndUserData.ReturnDataBean)
                        adapter.getItem(position);
                Intent intent = new Intent(SalesCustomerAdminActivity.this, ScpQueryDetailActivity.class);
                intent.putExtra("data", item);
                startActivity(intent);
            } else {
                QueryEndUserData.ReturnDataBean item = (QueryEndUserData.ReturnDataBean)
                        adapter.getItem(position);
                Intent intent = new Intent(SalesCustomerAdminActivity.this, SalesAdminDetailActivity.class);
                intent.putExtra("data", item);
                startActivityForResult(intent, 400);
            }
        });

        // A child-view tap opens StartCoorYearDialog for that row. The chosen year is posted by
        // updataBZTCustomerAction, which then writes it into the same row object.
        salesCustomerAdminAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            QueryEndUserData.ReturnDataBean item = (QueryEndUserData.ReturnDataBean)
                    adapter.getItem(position);
            StartCoorYearDialog startCoorYearDialog = new StartCoorYearDialog(SalesCustomerAdminActivity.this, item);
            startCoorYearDialog.setOnDialogClickListener((v, startCoopYear) -> updataBZTCustomerAction(item, startCoopYear));
            startCoorYearDialog.show();
        });

        // The keyboard's search action reloads from page 1 with the current text, the same as the
        // search icon. Other actions return false so the editor handles them itself.
        et_key.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onRefreshBegin(ptrFrameLayout);
                ActivityHelper.hideSoftInput(SalesCustomerAdminActivity.this);
                return true;
            }
            return false;
        });
    }

    /**
     * Dispatches on customerSource to one of three queries. Any other value sends no request.
     */
    private void getListInfo(){
        if("0".equals(customerSource)){
            queryScpEndUserAction();
        }else if("1".equals(customerSource)){
            queryBZTCustomerAction();
        }else if("2".equals(customerSource)){
            queryScpAction();
        }
    }

    /**
     * Code 400 is the request code used when a row opens SalesAdminDetailActivity. Only an OK
     * result reloads; any other result keeps the current rows and page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 400 && RESULT_OK == resultCode) {
            onRefreshBegin(ptrFrameLayout);
        }
    }

    /**
     * All four controls share onClick, which switches on the view id.
     */
    protected void setListener() {
        layout_state.setOnClickListener(this);
        layout_type.setOnClickListener(this);
        tv_filtrate.setOnClickListener(this);
        iv_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard first for every header tap, so it does not cover the popups or the
        // filter dialog.
        ActivityHelper.hideSoftInput(this);
        switch (v.getId()) {
            case R.id.iv_search:
                onRefreshBegin(ptrFrameLayout);
                break;
            // Closes the type popup first so at most one popup is open. The status popup then
            // toggles open or closed, being built on first use.
            case R.id.layout_state:
                if (typePopupWindow != null && typePopupWindow.isShowing()) {
                    typePopupWindow.dismiss();
                    iv_type.setImageResource(R.drawable.icon_arrow_down_customer);
                }
                if (statePopupWindow != null) {
                    if (statePopupWindow.isShowing()) {
                        statePopupWindow.dismiss();
                        iv_state.setImageResource(R.drawable.icon_arrow_down_customer);
                    } else {
                        popupShow(statePopupWindow);
                        iv_state.setImageResource(R.drawable.icon_arrow_up_customer);
                    }
                } else {
                    View layout = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_state, null);
                    // The row listeners are attached before the PopupWindow exists. They read
                    // statePopupWindow, which is assigned on the next line, before any row can be
                    // tapped.
                    initStatePopupViewView(layout);
                    statePopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    popupShow(statePopupWindow);
                    iv_state.setImageResource(R.drawable.icon_arrow_up_customer);
                }
                break;
            // Picking a type clears every filter value and drops the filter dialog. The next 筛选
            // tap then builds a fresh dialog with empty fields. Opening the selector alone keeps
            // the filters and does not reload the list.
            case R.id.layout_type:
                if (statePopupWindow != null && statePopupWindow.isShowing()) {
                    statePopupWindow.dismiss();
                    iv_state.setImageResource(R.drawable.icon_arrow_down_customer);
                }
                if (typePopupWindow != null) {
                    if (typePopupWindow.isShowing()) {
                        typePopupWindow.dismiss();
                        iv_type.setImageResource(R.drawable.icon_arrow_down_customer);
                    } else {
                        popupShow(typePopupWindow);
                        iv_type.setImageResource(R.drawable.icon_arrow_up_customer);
                    }
                } else {
                    View layout = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_type, null);
                    // As with the status popup, the row listeners read typePopupWindow, which is
                    // assigned just below, before a row can be tapped.
                    initTypePopupViewView(layout);
                    typePopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    popupShow(typePopupWindow);
                    iv_type.setImageResource(R.drawable.icon_arrow_up_customer);
                }
                break;
            // Closes both popups and turns their arrows back down before the filter dialog
            // appears.
            case R.id.tv_filtrate:
                if (statePopupWindow != null && statePopupWindow.isShowing()) {
                    statePopupWindow.dismiss();
                    iv_state.setImageResource(R.drawable.icon_arrow_down_customer);
                }
                if(typePopupWindow != null && typePopupWindow.isShowing()){
                    typePopupWindow.dismiss();
                    iv_type.setImageResource(R.drawable.icon_arrow_down_customer);
                }
                // Reused while the field is set, so a second tap reopens the dialog with what was
                // entered before. A type choice nulls the field.
                if (filterCustomerFragment == null) {
                    filterCustomerFragment = FilterCustomerFragment.newInstance(null, null);
                    filterCustomerFragment.setOnFilterCustomerListener(this);
                }
                filterCustomerFragment.show(getSupportFragmentManager(), "filterCustomerFragment");
                break;
        }
    }

    /**
     * SCP查询
     */
    private void queryScpAction() {
        // Builds the SCP query parameters: credentials, page, the keyword if it is not blank after
        // trim, and the four area ids and customer type when they are set. No status is sent,
        // which is why the status header is hidden for this source.
        String keyword = et_key.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("IMEI_number", MyApp.getIMEI());
        params.put("Password", MyApp.getSharedPassword());
        params.put("Username", MyApp.getLoginName());
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(regionId)) {
            params.put("regionId", regionId);
        }
        if (!TextUtils.isEmpty(areaId)) {
            params.put("areaId", areaId);
        }
        if (!TextUtils.isEmpty(cityId)) {
            params.put("cityId", cityId);
        }
        if (!TextUtils.isEmpty(countyId)) {
            params.put("countyId", countyId);
        }
        if (!TextUtils.isEmpty(customerType)) {
            params.put("customerType", customerType);
        }

        // Captures the current id so the callbacks can tell whether onRefreshBegin has run since
        // this request was sent.
        final int requestId = listRequestId;
        OkHttpUtils
                .post()
                .url("https://sales-portal.example/RTCI/salesman/queryRetailerAction.do")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        // Steps back the page raised by onLoadMoreRequested, so the next load-more
                        // asks for the same page again. This is skipped when a refresh has since
                        // set pageNo to 1.
                        if (isLoadMore && requestId == listRequestId) {
                            pageNo--;
                        }
                        salesCustomerAdminAdapter.notifyDataSetChangedWithState(customerSource);
                    }

                    @Override
                    public void onResponse(String response) {
                        // A reply to a request made before the latest refresh is dropped, so old
                        // rows never land in the newly cleared list.
                        if (requestId != listRequestId) {
                            return;
                        }
                        BaseData baseData = new Gson().fromJson(response, BaseData.class);
                        // Return code 0 means success. Any other code turns load-more off and
                        // leaves the rows unchanged.
                        if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                            QueryEndUserData list = new Gson().fromJson(response, QueryEndUserData.class);
                            if (list != null && list.getReturnData() != null) {
                                customerListSearch.addAll(list.getReturnData());
                                // With pageSize 100, a full page of 100 keeps load-more on, while
                                // a page of 40 marks the end of the results.
                                if (list.getReturnData().size() < pageSize) {
                                    salesCustomerAdminAdapter.setEnableLoadMore(false);
                                } else {
                                    salesCustomerAdminAdapter.setEnableLoadMore(true);
                                }
                            }
                        } else {
                            salesCustomerAdminAdapter.setEnableLoadMore(false);
                        }
                        salesCustomerAdminAdapter.notifyDataSetChangedWithState(customerSource);
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // Only a first-page request shows the blocking progress dialog; load-more
                        // shows the adapter's footer instead.
                        if (pageNo == 1) {
                            MyDialog.showProgressDialog(SalesCustomerAdminActivity.this, "", "正在获取数据，请稍候……");
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Ends the indicator that matches the current mode: the adapter footer for
                        // load-more, the pull-to-refresh header otherwise.
                        if (isLoadMore) {
                            salesCustomerAdminAdapter.loadMoreComplete();
                        } else {
                            ptrFrameLayout.refreshComplete();
                        }
                        MyDialog.dismissProgressDialog();
                    }
                });
    }

    /**
     * SCP新建下游客户查询及审批
     */
    private void queryScpEndUserAction() {
        // The SCP new-customer query takes the same optional parameters as the SCP query and also
        // sends the approval status.
        String keyword = et_key.getText().toString().trim();
        // Status "1".."3" from the popup becomes "0".."2" for this endpoint. statusId must hold an
        // integer, or valueOf throws.
        int statusCode = Integer.valueOf(statusId) - 1;
        Map<String, String> params = new HashMap<>();
        params.put("IMEI_number", MyApp.getIMEI());
        params.put("Password", MyApp.getSharedPassword());
        params.put("Username", MyApp.getLoginName());
        params.put("statusId", statusCode + "");
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(regionId)) {
            params.put("regionId", regionId);
        }
        if (!TextUtils.isEmpty(areaId)) {
            params.put("areaId", areaId);
        }
        if (!TextUtils.isEmpty(cityId)) {
            params.put("cityId", cityId);
        }
        if (!TextUtils.isEmpty(countyId)) {
            params.put("countyId", countyId);
        }
        if (!TextUtils.isEmpty(customerType)) {
            params.put("customerType", customerType);
        }

        // Same out-of-date reply check as the other list queries, against the id captured here.
        final int requestId = listRequestId;
        OkHttpUtils
                .post()
                .url("https://sales-portal.example/RTCI/salesman/queryEndUserAction.do")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        if (isLoadMore && requestId == listRequestId) {
                            pageNo--;
                        }
                        salesCustomerAdminAdapter.notifyDataSetChangedWithState(customerSource);
                    }

                    @Override
                    public void onResponse(String response) {
                        if (requestId != listRequestId) {
                            return;
                        }
                        BaseData baseData = new Gson().fromJson(response, BaseData.class);
                        if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                            QueryEndUserData list = new Gson().fromJson(response, QueryEndUserData.class);
                            if (list != null && list.getReturnData() != null) {
                                customerListSearch.addAll(list.getReturnData());
                                if (list.getReturnData().size() < pageSize) {
                                    salesCustomerAdminAdapter.setEnableLoadMore(false);
                                } else {
                                    salesCustomerAdminAdapter.setEnableLoadMore(true);
                                }
                            }
                        } else {
                            salesCustomerAdminAdapter.setEnableLoadMore(false);
                        }
                        salesCustomerAdminAdapter.notifyDataSetChangedWithState(customerSource);
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        if (pageNo == 1) {
                            MyDialog.showProgressDialog(SalesCustomerAdminActivity.this, "", "正在获取数据，请稍候……");
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (isLoadMore) {
                            salesCustomerAdminAdapter.loadMoreComplete();
                        } else {
                            ptrFrameLayout.refreshComplete();
                        }
                        MyDialog.dismissProgressDialog();
                    }
                });
    }


    /**
     * BZT零售商/大农户查询及审批
     */
    private void queryBZTCustomerAction() {
        // The BZT query is the only list request that sends tier, usable status, cooperation
        // period, crops and annual target range, each only when non-empty. It sends statusId
        // unchanged.
        String keyword = et_key.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("IMEI_number", MyApp.getIMEI());
        params.put("Password", MyApp.getSharedPassword());
        params.put("Username", MyApp.getLoginName());
        params.put("statusId", statusId);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(regionId)) {
            params.put("regionId", regionId);
        }
        if (!TextUtils.isEmpty(areaId)) {
            params.put("areaId", areaId);
        }
        if (!TextUtils.isEmpty(cityId)) {
            params.put("cityId", cityId);
        }
        if (!TextUtils.isEmpty(countyId)) {
            params.put("countyId", countyId);
        }
        if (!TextUtils.isEmpty(customerType)) {
            params.put("customerType", customerType);
        }
        if (!TextUtils.isEmpty(tier)) {
            params.put("tier", tier);
        }
        if (!TextUtils.isEmpty(coopStartTime)) {
            params.put("coopStartTime", coopStartTime);
        }
        if (!TextUtils.isEmpty(coopEndTime)) {
            params.put("coopEndTime", coopEndTime);
        }
        if (!TextUtils.isEmpty(crops)) {
            params.put("crops", crops);
        }
        if (!TextUtils.isEmpty(annualTargetFrom)) {
            params.put("annualTargetFrom", annualTargetFrom);
        }
        if (!TextUtils.isEmpty(annualTargetTo)) {
            params.put("annualTargetTo", annualTargetTo);
        }
        if (!TextUtils.isEmpty(usableStatus)) {
            params.put("usableStatus", usableStatus);
        }

        // Captured before sending, so a reply that arrives after a refresh is ignored and a failed
        // load-more only rolls back a page that still belongs to the current list.
        final int requestId = listRequestId;
        OkHttpUtils
                .post()
                .url("https://points-service.example//api/rtci/queryBztCustomer")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        if (isLoadMore && requestId == listRequestId) {
                            pageNo--;
                        }
                        salesCustomerAdminAdapter.notifyDataSetChangedWithState(customerSource);
                    }

                    @Override
                    public void onResponse(String response) {
                        if (requestId != listRequestId) {
                            return;
                        }
                        BaseData baseData = new Gson().fromJson(response, BaseData.class);
                        if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                            QueryEndUserData list = new Gson().fromJson(response, QueryEndUserData.class);
                            if (list != null && list.getReturnData() != null) {
                                customerListSearch.addAll(list.getReturnData());
                                if (list.getReturnData().size() < pageSize) {
                                    salesCustomerAdminAdapter.setEnableLoadMore(false);
                                } else {
                                    salesCustomerAdminAdapter.setEnableLoadMore(true);
                                }
                            }
                        } else {
                            salesCustomerAdminAdapter.setEnableLoadMore(false);
                        }
                        salesCustomerAdminAdapter.notifyDataSetChangedWithState(customerSource);
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        if (pageNo == 1) {
                            MyDialog.showProgressDialog(SalesCustomerAdminActivity.this, "", "正在获取数据，请稍候……");
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (isLoadMore) {
                            salesCustomerAdminAdapter.loadMoreComplete();
                        } else {
                            ptrFrameLayout.refreshComplete();
                        }
                        MyDialog.dismissProgressDialog();
                    }
                });
    }

    /**
     * Posts the dialog's year for one customer. On return code 0 it writes the year and a
     * recomputed cooperation duration into the row object and redraws, without reloading the list.
     */
    private void updataBZTCustomerAction(QueryEndUserData.ReturnDataBean item, String startCoopYear) {
        Map<String, String> params = new HashMap<>();
        params.put("IMEI_number", MyApp.getIMEI());
        params.put("Password", MyApp.getSharedPassword());
        params.put("Username", MyApp.getLoginName());
        params.put("customerId", item.getCustomerId());
        params.put("startCoopYear", startCoopYear);

        OkHttpUtils
                .post()
                .url("https://points-service.example//api/rtci/updBztCustomer")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        // A network failure only shows a toast; the row keeps its old year.
                        MyDialog.showToast(SalesCustomerAdminActivity.this, "提交失败，请检查网络后重试");
                    }

                    @Override
                    public void onResponse(String response) {
                        BaseData baseData = new Gson().fromJson(response, BaseData.class);
                        if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                            item.setStartCoopYear(startCoopYear);
                            // The duration is DateTimeHelper's whole-year count between the
                            // current month and startCoopYear, both parsed as yyyy-MM, so
                            // startCoopYear has to come in that form.
                            int period = DateTimeHelper.calculateYearsBetweenDates(DateTimeHelper.getDate(DateTimeHelper.getCurrentDate(),
                                    "yyyy-MM"), DateTimeHelper.getDate(startCoopYear, "yyyy-MM"));
                            item.setCoopDuration(period + "");
                            salesCustomerAdminAdapter.notifyDataSetChangedWithState(customerSource);
                        }
                        // The server's message is shown for both success and failure codes.
                        MyDialog.showToast(SalesCustomerAdminActivity.this, baseData.getReturnMsg());
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // Unlike the list queries, this request always shows the progress dialog,
                        // since no page number is involved.
                        MyDialog.showProgressDialog(SalesCustomerAdminActivity.this, "", "正在获取数据，请稍候……");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }
                });
    }

    /**
     * Uses the library's default check, so a pull starts a refresh only when the list is scrolled
     * to its top.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    /**
     * Called by the pull gesture, search, popup choices, filter confirm and an OK detail result.
     * The id is raised before the request is built, so the new request captures the new value and
     * replies to older requests are ignored.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        listRequestId++;
        customerListSearch.clear();
        // Redraws the emptied list at once, so old rows disappear before the reply arrives.
        salesCustomerAdminAdapter.notifyDataSetChangedWithState(customerSource);
        // pageNo and isLoadMore are reset before getListInfo because the query and its callbacks
        // read both.
        pageNo = 1;
        isLoadMore = false;
        getListInfo();
    }

    @Override
    public void onLoadMoreRequested() {
        // pageNo is raised before the query builds its parameters; a failed reply lowers it again.
        pageNo++;
        isLoadMore = true;
        getListInfo();
    }

    /**
     * Anchors either popup under layout_type. Below API 24 it is a plain drop-down. From API 24
     * on, the y offset is layout_type's screen top plus the status bar height minus 12dp, and the
     * height is set to the screen height minus that offset. Example: a top of 300px, a 60px status
     * bar and 12dp as 36px give an offset of 324, so on a 2000px screen the height is 1676px.
     */
    private void popupShow(PopupWindow popupWindow) {
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(layout_type, 0, 0);
        } else {
            int[] a = new int[2];
            layout_type.getLocationOnScreen(a);
            //a[0]：是获取当前view的x坐标
            //a[1]：是获取当前view的y坐标
            //y 控件顶部坐标+状态栏高度-12dp
            int offsety = a[1] + CommonHelper.getStatusBarHeight() - CommonHelper.dp2px(this, 12);
            popupWindow.setHeight(CommonHelper.getScreenHeight(this) - offsety);
            popupWindow.showAsDropDown(layout_type, 0, offsety);
        }
    }

    /**
     * Wires the three type rows. Each row marks itself, closes the popup, sets the header label,
     * drops the filter dialog, clears the filters with reset(), sets customerSource and reloads;
     * the keyword and statusId are kept.
     */
    private void initTypePopupViewView(View layout) {
        LinearLayout layout_scp = layout.findViewById(R.id.layout_scp);
        ImageView iv_scp = layout.findViewById(R.id.iv_scp);
        TextView tv_scp = layout.findViewById(R.id.tv_scp);
        LinearLayout layout_mini = layout.findViewById(R.id.layout_mini);
        ImageView iv_mini = layout.findViewById(R.id.iv_mini);
        TextView tv_mini = layout.findViewById(R.id.tv_mini);
        LinearLayout layout_scp_query = layout.findViewById(R.id.layout_scp_query);
        ImageView iv_scp_query = layout.findViewById(R.id.iv_scp_query);
        TextView tv_scp_query = layout.findViewById(R.id.tv_scp_query);

        layout_scp.setOnClickListener(v -> {
            iv_scp.setVisibility(View.VISIBLE);
            iv_mini.setVisibility(View.INVISIBLE);
            iv_scp_query.setVisibility(View.INVISIBLE);
            tv_scp.setTextColor(getResources().getColor(R.color.c_blue1));
            tv_mini.setTextColor(getResources().getColor(R.color.c_text_color));
            tv_scp_query.setTextColor(getResources().getColor(R.color.c_text_color));
            typePopupWindow.dismiss();
            iv_type.setImageResource(R.drawable.icon_arrow_down_customer);
            tv_type.setText("SCP新建下游客户查询及审批");
            // Nulling the dialog makes the next filter tap build a new one, so its fields match
            // the values just cleared by reset().
            filterCustomerFragment = null;
            reset();
            // customerSource must be set before onRefreshBegin, because getListInfo picks the
            // endpoint from it.
            customerSource = "0";
            onRefreshBegin(ptrFrameLayout);
            layout_state.setVisibility(View.VISIBLE);
        });

        layout_mini.setOnClickListener(v -> {
            iv_scp.setVisibility(View.INVISIBLE);
            iv_scp_query.setVisibility(View.INVISIBLE);
            iv_mini.setVisibility(View.VISIBLE);
            tv_scp.setTextColor(getResources().getColor(R.color.c_text_color));
            tv_scp_query.setTextColor(getResources().getColor(R.color.c_text_color));
            tv_mini.setTextColor(getResources().getColor(R.color.c_blue1));
            typePopupWindow.dismiss();
            iv_type.setImageResource(R.drawable.icon_arrow_down_customer);
            tv_type.setText("BZT零售商/大农户查询及审批");
            filterCustomerFragment = null;
            reset();
            customerSource = "1";
            onRefreshBegin(ptrFrameLayout);
            layout_state.setVisibility(View.VISIBLE);
        });

        layout_scp_query.setOnClickListener(v -> {
            iv_scp.setVisibility(View.INVISIBLE);
            iv_mini.setVisibility(View.INVISIBLE);
            iv_scp_query.setVisibility(View.VISIBLE);
            tv_scp_query.setTextColor(getResources().getColor(R.color.c_blue1));
            tv_mini.setTextColor(getResources().getColor(R.color.c_text_color));
            tv_scp.setTextColor(getResources().getColor(R.color.c_text_color));
            typePopupWindow.dismiss();
            iv_type.setImageResource(R.drawable.icon_arrow_down_customer);
            tv_type.setText("SCP查询");
            filterCustomerFragment = null;
            reset();
            customerSource = "2";
            onRefreshBegin(ptrFrameLayout);
            // Hides the status header for the SCP query, which sends no status; INVISIBLE keeps
            // its space in the header row.
            layout_state.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * Wires the three status rows to statusId "1", "2" and "3" in row order. Each row marks
     * itself, closes the popup, sets the header label and reloads with the filters and source left
     * as they are.
     */
    private void initStatePopupViewView(View layout) {
        LinearLayout layout_unappeal = layout.findViewById(R.id.layout_unappeal);
        ImageView iv_unappeal = layout.findViewById(R.id.iv_unappeal);
        TextView tv_unappeal = layout.findViewById(R.id.tv_unappeal);
        LinearLayout layout_appeal_pass = layout.findViewById(R.id.layout_appeal_pass);
        ImageView iv_appeal_pass = layout.findViewById(R.id.iv_appeal_pass);
        TextView tv_appeal_pass = layout.findViewById(R.id.tv_appeal_pass);
        LinearLayout layout_appeal_not_pass = layout.findViewById(R.id.layout_appeal_not_pass);
        ImageView iv_appeal_not_pass = layout.findViewById(R.id.iv_appeal_not_pass);
        TextView tv_appeal_not_pass = layout.findViewById(R.id.tv_appeal_not_pass);

        layout_unappeal.setOnClickListener(v -> {
            iv_unappeal.setVisibility(View.VISIBLE);
            iv_appeal_pass.setVisibility(View.INVISIBLE);
            iv_appeal_not_pass.setVisibility(View.INVISIBLE);
            tv_unappeal.setTextColor(getResources().getColor(R.color.c_blue1));
            tv_appeal_pass.setTextColor(getResources().getColor(R.color.c_text_color));
            tv_appeal_not_pass.setTextColor(getResources().getColor(R.color.c_text_color));
            statePopupWindow.dismiss();
            iv_state.setImageResource(R.drawable.icon_arrow_down_customer);
            tv_state.setText("审核中");
            // Set before onRefreshBegin so the new request carries the chosen status.
            statusId = "1";
            onRefreshBegin(ptrFrameLayout);
        });

        layout_appeal_pass.setOnClickListener(v -> {
            iv_unappeal.setVisibility(View.INVISIBLE);
            iv_appeal_pass.setVisibility(View.VISIBLE);
            iv_appeal_not_pass.setVisibility(View.INVISIBLE);
            tv_unappeal.setTextColor(getResources().getColor(R.color.c_text_color));
            tv_appeal_pass.setTextColor(getResources().getColor(R.color.c_blue1));
            tv_appeal_not_pass.setTextColor(getResources().getColor(R.color.c_text_color));
            statePopupWindow.dismiss();
            iv_state.setImageResource(R.drawable.icon_arrow_down_customer);
            tv_state.setText("审核通过");
            statusId = "2";
            onRefreshBegin(ptrFrameLayout);
        });

        layout_appeal_not_pass.setOnClickListener(v -> {
            iv_unappeal.setVisibility(View.INVISIBLE);
            iv_appeal_pass.setVisibility(View.INVISIBLE);
            iv_appeal_not_pass.setVisibility(View.VISIBLE);
            tv_unappeal.setTextColor(getResources().getColor(R.color.c_text_color));
            tv_appeal_pass.setTextColor(getResources().getColor(R.color.c_text_color));
            tv_appeal_not_pass.setTextColor(getResources().getColor(R.color.c_blue1));
            statePopupWindow.dismiss();
            iv_state.setImageResource(R.drawable.icon_arrow_down_customer);
            tv_state.setText("审核未通过");
            statusId = "3";
            onRefreshBegin(ptrFrameLayout);
        });
    }

    /**
     * What the type popup's rows do (see initTypePopupViewView), for a TypePopupClickListener on
     * them: v is the row tapped, the views are the rows' marks and labels in order scp, mini, query.
     */
    void onTypePopupOptionClick(ImageView iv_scp, ImageView iv_mini, ImageView iv_scp_query, TextView tv_scp,
                                TextView tv_mini, TextView tv_scp_query, View v) {
        // Any id other than the first two rows counts as the third, index 2. The index maps
        // directly to customerSource "0", "1" or "2" and to the label array, and index 2 hides the
        // status header.
        int i = v.getId() == R.id.layout_scp ? 0 : v.getId() == R.id.layout_mini ? 1 : 2;
        markPopupOption(i, new ImageView[]{iv_scp, iv_mini, iv_scp_query}, new TextView[]{tv_scp, tv_mini, tv_scp_query});
        typePopupWindow.dismiss();
        iv_type.setImageResource(R.drawable.icon_arrow_down_customer);
        tv_type.setText(new String[]{"SCP新建下游客户查询及审批", "BZT零售商/大农户查询及审批", "SCP查询"}[i]);
        filterCustomerFragment = null;
        reset();
        customerSource = String.valueOf(i);
        onRefreshBegin(ptrFrameLayout);
        layout_state.setVisibility(i == 2 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * What the status popup's rows do (see initStatePopupViewView), for a StatePopupClickListener
     * on them: v is the row tapped, the views are the rows' marks and labels in status order.
     */
    void onStatePopupOptionClick(ImageView iv_unappeal, ImageView iv_appeal_pass, ImageView iv_appeal_not_pass,
                                 TextView tv_unappeal, TextView tv_appeal_pass, TextView tv_appeal_not_pass, View v) {
        // Maps the rows to 0..2, and statusId is the index plus one, matching the values
        // initStatePopupViewView sets.
        int i = v.getId() == R.id.layout_unappeal ? 0 : v.getId() == R.id.layout_appeal_pass ? 1 : 2;
        markPopupOption(i, new ImageView[]{iv_unappeal, iv_appeal_pass, iv_appeal_not_pass},
                new TextView[]{tv_unappeal, tv_appeal_pass, tv_appeal_not_pass});
        statePopupWindow.dismiss();
        iv_state.setImageResource(R.drawable.icon_arrow_down_customer);
        tv_state.setText(new String[]{"审核中", "审核通过", "审核未通过"}[i]);
        statusId = String.valueOf(i + 1);
        onRefreshBegin(ptrFrameLayout);
    }

    /**
     * Shows the mark of the chosen popup row and colours its label; the other rows go plain.
     */
    private void markPopupOption(int chosen, ImageView[] marks, TextView[] labels) {
        // Walks both arrays by the index of marks, so labels must be at least as long as marks. An
        // index outside the range leaves every row plain.
        for (int k = 0; k < marks.length; k++) {
            marks[k].setVisibility(k == chosen ? View.VISIBLE : View.INVISIBLE);
            labels[k].setTextColor(getResources().getColor(k == chosen ? R.color.c_blue1 : R.color.c_text_color));
        }
    }

    /**
     * Stores all twelve values from the filter dialog, replacing any earlier ones, then reloads
     * from page 1. Which values are actually sent depends on the current source's query.
     */
    @Override
    public void onFilterCustomerConfirm(String regionId, String areaId, String cityId, String countyId, String customerType,
                                        String tier, String usableStatus, String coopStartTime, String coopEndTime, String crops,
                                        String annualTargetFrom, String annualTargetTo) {
        this.regionId = regionId;
        this.areaId = areaId;
        this.countyId = countyId;
        this.customerType = customerType;
        this.usableStatus = usableStatus;
        this.coopStartTime = coopStartTime;
        this.coopEndTime = coopEndTime;
        this.crops = crops;
        this.annualTargetFrom = annualTargetFrom;
        this.annualTargetTo = annualTargetTo;
        this.tier = tier;
        this.cityId = cityId;
        onRefreshBegin(ptrFrameLayout);
    }

    /**
     * 重置筛选条件
     */
    private void reset(){
        // Clears the twelve filter fields but not statusId, the keyword text or customerSource.
        regionId = "";
        areaId = "";
        cityId = "";
        countyId = "";
        customerType = "";
        usableStatus = "";
        coopStartTime = "";
        coopEndTime = "";
        crops = "";
        annualTargetFrom = "";
        annualTargetTo = "";
        tier = "";
    }

    /**
     * 按客户ID查询BZT客户
     */
    private void queryBZTCustomerAction(String customerId) {
        // Sends only the credentials and customerId to the BZT query endpoint, with a progress
        // dialog. It does not touch the list, the page number or listRequestId.
        Map<String, String> params = new HashMap<>();
        params.put("IMEI_number", MyApp.getIMEI());
        params.put("Password", MyApp.getSharedPassword());
        params.put("Username", MyApp.getLoginName());
        params.put("customerId", customerId);

        OkHttpUtils
                .post()
                .url("https://points-service.example//api/rtci/queryBztCustomer")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A failure is only logged; no toast is shown and no state changes.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        BaseData baseData = new Gson().fromJson(response, BaseData.class);
                        // As in the list queries, only return code 0 leads to the reply being
                        // parsed as QueryEndUserData.
                        if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                            QueryEndUserData list = new Gson().fromJson(response, QueryEndUserData.class);
                            if (list != null && list.getReturnData() != null) {
                                if (list.getReturnData().size() > 0) {
                                    list.getReturnData().get(0);
                                }
                            }
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(SalesCustomerAdminActivity.this, "", "正在获取数据，请稍候……");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }
                });
    }

}
