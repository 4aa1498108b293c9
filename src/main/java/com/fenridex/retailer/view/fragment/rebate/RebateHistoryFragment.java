/*
 * Shows a filterable list of rebate records and their per-item details. initWeight builds the
 * filter controls: a rebate-mode spinner filled from the JSON in LoginActivity.rebatePolicies, an
 * upstream BD picker, a BD warehouse picker that needs a BD first, and start and end date pickers.
 * It then runs the first query. getList sends the filter fields with the user parameters to
 * queryRebateListAction.do on a background executor through BaseRunnable. The reply comes back as
 * a Message to handler, which refills integralBeanList, the list shown by IntegralAdapter. Each
 * row nests a DetailAdapter for its details and can be folded or unfolded with its arrow.
 */
package com.fenridex.retailer.view.fragment.rebate;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenridex.retailer.AppBaseFragment;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.suppport.common.NumberThousandHelper;
import com.fenridex.retailer.suppport.common.SelectCustomerUtils;
import com.fenridex.retailer.suppport.dialog.ReminderDialog;
import com.fenridex.retailer.suppport.entity.DeductType;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.ExchangeDetailActivity;
import com.fenridex.retailer.view.activity.LoginActivity;
import com.fenridex.retailer.view.activity.SelectBDActivity;
import com.fenridex.retailer.view.activity.SelectWarehouseActivity;
import com.fenridex.retailer.view.activity.entity.RebateQequestDetailBean;
import com.fenridex.retailer.view.activity.entity.RebateRequestListBean;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.lorritra.library.view.LorritraSpinner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The filter state lives in the fields below. billType, selectedOrganId and warehouseId start
 * empty, so the first query sends them blank. startDate and endDate are set in initWeight before
 * that query runs.
 */
public class RebateHistoryFragment extends AppBaseFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The warehouse picker uses the literal 0x003 as its request code, so the two codes must stay
     * distinct for onActivityResult to tell the results apart.
     */
    private static final int RequestCode_Customer = 0x001; //选择组织机构
    private LinearLayout layout_bd;
    private LinearLayout layout_bd_warehouse;
    private TextView tv_bd;
    private TextView tv_bd_warehouse;
    private Button btn_comfirm;
    private String mParam1;
    private String mParam2;
    LorritraSpinner wsType;
    /**
     * Holds the id of the chosen rebate mode, copied from types[position][0]. It stays empty until
     * the user picks one.
     */
    String billType = "";
    String selectedOrganName;
    /**
     * Stays empty until a BD is picked. The warehouse picker will not open while it is empty.
     */
    String selectedOrganId = "";
    String warehouseId = "";
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Has one row per DeductType, with the id at [0] and the name at [1]. The row index equals the
     * spinner position because bindDataToLorritraSpinner adds the names in the same order.
     */
    String[][] types; //返利模式
    String startDate;
    String endDate;
    private TextView tv_start;
    private TextView tv_end;
    /**
     * Tells the shared mDateSetListener which date field to write. onClick sets it just before
     * showing the picker.
     */
    boolean isStart = true;
    IntegralAdapter integralAdapter;
    /**
     * showData clears and refills this list in place and then notifies the adapter it was given to
     * in initWeight.
     */
    List<RebateRequestListBean> integralBeanList = new ArrayList<>();
    /**
     * Reused for every warehouse picker launch. Its organId entry is overwritten each time with
     * the current selectedOrganId.
     */
    Bundle bundle;

    public RebateHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RebateHistoryFragment.
     */
    public static RebateHistoryFragment newInstance(String param1, String param2) {
        // The arguments stored here are read back in onCreate.
        RebateHistoryFragment fragment = new RebateHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment is built with the plain constructor. mParam1 and
        // mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rebate_history, container, false);
        // Wires every control and fires the first query before the view is returned.
        initWeight(view);
        return view;
    }

    private void initWeight(View view) {
        bundle = new Bundle();
        Gson gson = new Gson();
        // Gson needs the TypeToken to build a List of DeductType rather than a list of generic
        // maps.
        List<DeductType> deductTypes = gson.fromJson(LoginActivity.rebatePolicies, new TypeToken<List<DeductType>>() {
        }.getType());
        // Copies each policy into an id/name pair. For example, two policies give a 2x2 array
        // whose rows match spinner positions 0 and 1.
        types = new String[deductTypes.size()][2];
        for (int i = 0; i < deductTypes.size(); i++) {
            DeductType deductType = deductTypes.get(i);
            String[] string = {deductType.getId(), deductType.getName()};
            types[i] = string;
        }

        // The adapter shows this view whenever the list is empty, including after a failed or
        // empty query.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty, null);
        layout_bd = (LinearLayout) view.findViewById(R.id.layout_bd);
        layout_bd_warehouse = (LinearLayout) view.findViewById(R.id.layout_bd_warehouse);
        tv_bd = (TextView) view.findViewById(R.id.tv_bd);
        tv_bd_warehouse = (TextView) view.findViewById(R.id.tv_bd_warehouse);
        // Both layouts and the controls below pass this fragment as the listener, so clicks land
        // in the onClick override further down.
        layout_bd.setOnClickListener(this);
        layout_bd_warehouse.setOnClickListener(this);

        btn_comfirm = (Button) view.findViewById(R.id.btn_comfirm);
        btn_comfirm.setOnClickListener(this);

        tv_start = (TextView) view.findViewById(R.id.tv_start);
        tv_end = (TextView) view.findViewById(R.id.tv_end);
        // The default range runs from DateTimeHelper.getLastMonth to today. Today is formatted as
        // yyyy-MM-dd, the same pattern onDateSet builds.
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);

        wsType = (LorritraSpinner) view.findViewById(R.id.wsType);
        wsType.getActvText().setHint("选择返利模式");
        wsType.getActvText().setBackgroundColor(getResources().getColor(R.color.c_white));
        wsType.getLinearLayout().setBackgroundColor(getResources().getColor(R.color.c_white));
        wsType.getActvText().setDropDownBackgroundResource(R.drawable.shape_corner_white);
        wsType.getActvText().getDropDownBackground().setBounds(10, 10, 10, 10);
        wsType.setWeight(0F, 89F, 11F);
        // The clicked position indexes types directly because the spinner adapter was built from
        // types in order.
        wsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                billType = types[position][0];
            }
        });
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created and given its data before bindDataToLorritraSpinner and before
        // the first getList.
        integralAdapter = new IntegralAdapter(R.layout.item_rebate_history);
        integralAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(integralAdapter);
        integralAdapter.setNewData(integralBeanList);
        integralAdapter.setOnItemChildClickListener(this);
        integralAdapter.setOnItemClickListener(this);

        bindDataToLorritraSpinner(wsType, types);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        // Pull-to-refresh reruns the query with the current filter. handler turns the spinner off
        // when the reply arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getList();
            }
        });
        // Runs the initial query with the default dates and empty BD, warehouse and mode filters.
        getList();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The id of the tapped child view decides the action. Only iv_fold and tv_states are
        // registered as child click targets in convert.
        RebateRequestListBean rebateRequestListBean = (RebateRequestListBean) adapter.getItem(position);
        switch (view.getId()) {
            case R.id.iv_fold:
                // Flips the flag and then calls notifyItemChanged so convert rebinds just this
                // row, swapping the arrow icon and showing or hiding layout_gone.
                rebateRequestListBean.setFold(!rebateRequestListBean.isFold());
                adapter.notifyItemChanged(position);
                break;
            case R.id.tv_states://详情
                // Shows the row's remark in a dialog. convert registers this click on every row,
                // though it underlines the status only when statusId is "2".
                ReminderDialog reminderDialog = new ReminderDialog(getActivity());
                reminderDialog.setInfo(rebateRequestListBean.getRemark());
                reminderDialog.show();
                break;
        }

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A tap anywhere else on the row opens ExchangeDetailActivity with the row's applyId and
        // remark plus a fixed "from" tag.
        RebateRequestListBean rebateRequestListBean = (RebateRequestListBean) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), ExchangeDetailActivity.class);
        intent.putExtra("applyId", rebateRequestListBean.getApplyId());
        intent.putExtra("info", rebateRequestListBean.getRemark());
        intent.putExtra("from", "RebateConfirmFragment");
        startActivity(intent);
    }


    /**
     * Both date fields share this one listener. isStart, set in onClick, picks which field it
     * writes.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    String monthStr;
                    String dayStr;
                    // DatePicker months are zero-based, so one is added. Single digits are then
                    // zero-padded: month index 2 becomes "03" and day 5 becomes "05", giving
                    // year-03-05.
                    month = month + 1;
                    if (String.valueOf(month).length() == 1) {
                        monthStr = "0" + month;
                    } else {
                        monthStr = month + "";
                    }
                    if (String.valueOf(day).length() == 1) {
                        dayStr = "0" + day;
                    } else {
                        dayStr = day + "";
                    }
                    // Only stores and displays the date; no query runs. The user must press
                    // btn_comfirm or pull to refresh to apply it.
                    if (isStart) {
                        startDate = year + "-" + monthStr + "-" + dayStr;
                        tv_start.setText(startDate);
                    } else {
                        endDate = year + "-" + monthStr + "-" + dayStr;
                        tv_end.setText(endDate);
                    }
                }

            };

    /**
     * Only the names at index 1 go into the adapter, in array order. A null or empty array yields
     * an empty dropdown.
     */
    private void bindDataToLorritraSpinner(LorritraSpinner sp, String[][] datas) {
        List<String> sourceList = new ArrayList<>();
        if (datas != null && datas.length > 0) {
            for (String[] strings : datas) {
                sourceList.add(strings[1]);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.lorritra_spinner_dropdown_item_1line, R.id.tvItem, sourceList);
        sp.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the BD selector with customer type "1". The result returns under
            // RequestCode_Customer.
            case R.id.layout_bd://选择上游BD
                Intent intent = new Intent(getActivity(), SelectBDActivity.class);
                intent.putExtra("PARAM_TITLE", "选择上游BD");
                intent.putExtra("PARAM_TITLE_SCAN", "选择上游BD");
                intent.putExtra("PARAM_SCAN_VISIBLE", true);
                intent.putExtra("PARAM_CUSTOMER_TYPE", "1");
                this.startActivityForResult(intent, RequestCode_Customer);
                break;
            case R.id.layout_bd_warehouse://选择BD仓库
                // Warehouses are listed per organ, so the code shows a toast and stops if no BD
                // has been chosen.
                if (TextUtils.isEmpty(selectedOrganId)) {
                    MyDialog.showToast(getActivity(), "请选择机构");
                    return;
                }
                bundle.putString("organId", selectedOrganId);
                bundle.putString("type", "1");
                // The result for request code 0x003 is handled in onActivityResult.
                openActivityForResult(getActivity(), SelectWarehouseActivity.class, 0x003, bundle);
                break;
            case R.id.tv_start://选择开始时间
                isStart = true;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
            case R.id.tv_end://选择结束时间
                isStart = false;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
            // Reruns the query with whatever filter is currently set.
            case R.id.btn_comfirm:
                getList();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stores the warehouse id and shows "code name". It returns early after calling super, so
        // the BD branch is not checked.
        if (requestCode == 0x003 && resultCode == Activity.RESULT_OK) {//选择BD仓库
            warehouseId = data.getStringExtra("warehouseId");
            String name = data.getStringExtra("warehouseName");
            String code = data.getStringExtra("warehouseCode");
            tv_bd_warehouse.setText(code + " " + name);
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == RequestCode_Customer && resultCode == Activity.RESULT_OK) { // 选择上游BD
            // SelectCustomerUtils turns the picker's result Intent into an OrganBean.
            OrganBean organBean = SelectCustomerUtils.onScanActivityResult(requestCode, resultCode, data);
            selectedOrganName = organBean.getName();
            // A warehouse belongs to an organ, so choosing a different BD clears the warehouse.
            // Choosing the same BD again keeps it.
            if (!TextUtils.equals(selectedOrganId, organBean.getId())) {
                warehouseId = "";
                tv_bd_warehouse.setText("");
            }
            selectedOrganId = organBean.getId();
            tv_bd.setText(selectedOrganId + " " + selectedOrganName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getList() {
        // Starts from the map returned by MyApp.getUserParams and adds the filter fields. Unset
        // filters are sent as empty strings, and statusId is always "1".
        Map<String, String> params = MyApp.getUserParams();
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("type", billType);
        params.put("organId", selectedOrganId);
        params.put("statusId", "1");
        params.put("warehouseId", warehouseId);
        // BaseRunnable gets the handler so it can post the result as a Message once the request on
        // the shared executor finishes.
        BaseRunnable baseRunnable = new BaseRunnable(getActivity(), handler);
        baseRunnable.setTargetUrl("queryRebateListAction.do");
        baseRunnable.setParams(params);
        ThreadUtils.getExecutorInstance().execute(baseRunnable);
    }

    /**
     * Each message first stops the refresh spinner and the progress dialog. what -9 shows the text
     * in obj as a toast. what 0 shows the body in element 1 of the String array. Any other code
     * clears the list.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            swipeRefreshLayout.setRefreshing(false);
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                case -9: // error message in msg.obj
                    MyDialog.showToast(getActivity(), (String) msg.obj);
                    break;
                case 0: // success, response body in msg.obj[1]
                    String[] result = (String[]) msg.obj;
                    showData(result[1]);
                    break;
                default:
                    showData(null);
                    break;
            }
            return false;
        }
    });

    private void showData(String content) {
        // Clearing first means a null or empty reply leaves an empty list and the empty view, not
        // the previous results.
        integralBeanList.clear();
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            // The body is parsed as a JSON array of RebateRequestListBean and appended to the list
            // the adapter holds.
            integralBeanList.addAll((Collection<? extends RebateRequestListBean>) gson.fromJson(content, new TypeToken<List<RebateRequestListBean>>() {
            }.getType()));

        }
        integralAdapter.notifyDataSetChanged();
    }


    class IntegralAdapter extends BaseQuickAdapter<RebateRequestListBean, BaseViewHolder> {


        public IntegralAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, RebateRequestListBean item) {
            // Formats the amount with num2thousand00 and appends the yuan sign.
            helper.setText(R.id.tv_integral, NumberThousandHelper.num2thousand00(item.getMoney()) + "元");
            helper.setText(R.id.tv_date, "日期：" + item.getRebateDate());
            helper.setText(R.id.tv_type, item.getRebateType());
            helper.setText(R.id.tv_bd, item.getBdName());
            helper.setText(R.id.tv_bd_warehouse, item.getBdWName());
            TextView textView = helper.getView(R.id.tv_states);
            // A statusId of "2" is shown blue and underlined through Html.fromHtml to mark it as
            // tappable. Every other status uses plain text colour.
            if ("2".equals(item.getStatusId())) {
                textView.setTextColor(getResources().getColor(R.color.c_blue1));
                textView.setText(Html.fromHtml("<u>" + item.getStatus() + "</u>"));
            } else {
                textView.setTextColor(getResources().getColor(R.color.color_common_text));
                textView.setText(item.getStatus());
            }
            helper.addOnClickListener(R.id.tv_states);//详情
            helper.setText(R.id.tv_code, item.getRebateCode());
            helper.setText(R.id.tv_account_code, item.getRebateId());
            helper.setText(R.id.tv_apply_id, item.getApplyId());
            // Each bind gives the nested list a new layout manager and a new DetailAdapter filled
            // from item.getDetails.
            RecyclerView recyclerView = helper.getView(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            DetailAdapter detailAdapter = new DetailAdapter(R.layout.layout_rebate_request_detail);
            detailAdapter.setNewData(item.getDetails());
            recyclerView.setAdapter(detailAdapter);
            ImageView imageView = helper.getView(R.id.iv_fold);
            LinearLayout layout = helper.getView(R.id.layout_gone);
            // Both branches set the icon and the visibility, because a recycled row may still hold
            // the state of the row it last showed.
            if (item.isFold()) {
                imageView.setImageResource(R.drawable.icon_rebate_arrow_down);
                layout.setVisibility(View.GONE);
            } else {
                imageView.setImageResource(R.drawable.icon_rebate_arrow_up);
                layout.setVisibility(View.VISIBLE);
            }
            helper.addOnClickListener(R.id.iv_fold);//展开/收起
        }
    }

    /**
     * Binds one detail line inside a rebate row. The constructor that takes a data list is not
     * used in this class.
     */
    class DetailAdapter extends BaseQuickAdapter<RebateQequestDetailBean, BaseViewHolder> {
        public DetailAdapter(int layoutResId, @Nullable List<RebateQequestDetailBean> data) {
            super(layoutResId, data);
        }

        public DetailAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, RebateQequestDetailBean item) {
            helper.setText(R.id.tv_pattern, item.getRebateType());
            helper.setText(R.id.tv_money, NumberThousandHelper.num2thousand00(item.getMoney()) + "元");
            helper.setText(R.id.tv_pattern_state, item.getStatus());
            LinearLayout layout = helper.getView(R.id.layout_bill_no);
            // A rebateTypeId of "3" shows the bill-number row. Every other type hides it, so a
            // recycled view never keeps a bill number from an earlier item.
            if ("3".equals(item.getRebateTypeId())) {
                layout.setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_bill_no, item.getBillNo());
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }


}
