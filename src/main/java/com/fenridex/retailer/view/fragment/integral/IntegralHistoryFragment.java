/*
 * Shows a filterable list of point deduction records: the user picks a date range and a deduction
 * type, the fragment fetches matching records in the background and lists them in a RecyclerView.
 * initWeight parses LoginActivity.deductTypes into the types table, fills the type spinner, sets
 * default dates, wires the adapter and swipe refresh, and then loads once. getList reads the
 * shared filter fields (startDate, endDate, billType, selectedOrganId, warehouseId) and hands the
 * request to a BaseRunnable. The runnable replies through handler, which refills integralBeanList,
 * the same list the adapter displays. isStart tells the single date listener which end of the
 * range to update.
 */
package com.fenridex.retailer.view.fragment.integral;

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
import com.fenridex.retailer.suppport.common.NumberThousandHelper;
import com.fenridex.retailer.suppport.dialog.ReminderDialog;
import com.fenridex.retailer.suppport.entity.DeductType;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.ExchangeDetailActivity;
import com.fenridex.retailer.view.activity.LoginActivity;
import com.fenridex.retailer.view.activity.SelectBDActivity;
import com.fenridex.retailer.view.activity.SelectWarehouseActivity;
import com.fenridex.retailer.view.activity.entity.IntegralListBean;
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
 * Click handling for the adapter rows comes from the two BaseQuickAdapter interfaces; the onClick
 * override and setOnClickListener(this) rely on AppBaseFragment being a View.OnClickListener.
 */
public class IntegralHistoryFragment extends AppBaseFragment implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    // Params
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code passed to startActivityForResult when opening the BD selection screen.
     */
    private static final int RequestCode_Customer=1;  // 上游机构
    private String mParam1;
    private String mParam2;
    private TextView tv_start;
    private TextView tv_end;
    private Button btn_comfirm;
    // 全局参数
    Bundle bundle;
    /**
     * One row per deduction type, holding {id, name}; row i matches spinner position i because the
     * spinner is filled from this table in the same order.
     */
    String[][] types; // 类型
    /**
     * Sent as the "type" filter in getList; it stays empty until the user picks an item in the
     * spinner.
     */
    String billType ="";   // 类型对应的ID
    String selectedOrganId ="";
    String warehouseId = "";
    LorritraSpinner wsType;
    String startDate;
    String endDate;
    /**
     * Set just before a date dialog opens so that mDateSetListener knows whether the picked date
     * is the start or the end of the range.
     */
    boolean isStart=true;

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    String selectedOrganName;
    IntegralHistoryAdapter integralAdapter;
    /**
     * This exact instance is handed to the adapter in setNewData, so showData and the handler
     * change it in place and then only need to notify the adapter.
     */
    List<IntegralListBean> integralBeanList = new ArrayList();
    OnGetUsablePointListener onGetUsablePointListener;
    /**
     * There is no null check here, and onClick calls the result directly, so a listener must be
     * set before the confirm button is pressed.
     */
    public OnGetUsablePointListener onGetUsablePointListener() {
        return onGetUsablePointListener;
    }
    public void setOnGetUsablePointListener(OnGetUsablePointListener onGetUsablePointListener) {
        this.onGetUsablePointListener = onGetUsablePointListener;
    }

    /**
     * The two values go into the arguments Bundle, and onCreate reads them back from there.
     */
    public static IntegralHistoryFragment newInstance(String param1, String param2) {
        IntegralHistoryFragment fragment = new IntegralHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public IntegralHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_integral_history, container, false);
        initWeight(view);
        return view;
    }

    private void initWeight(View view){
        // Reused as the extras Bundle when the warehouse picker is opened.
        bundle = new Bundle();
        // 填充类型属性及Id
        List<DeductType> lists = new Gson().<List<DeductType>>fromJson(LoginActivity.deductTypes, new TypeToken<List<DeductType>>(){}.getType());
        types = new String[lists.size()][2];
        for(int i=0;i<lists.size();i++){
            DeductType obj = lists.get(i);
            String[] array = {obj.getId(),obj.getName()};
            types[i] = array;
        }

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty,null);
        btn_comfirm = view.findViewById(R.id.btn_comfirm);
        btn_comfirm.setOnClickListener(this);
        tv_start = view.findViewById(R.id.tv_start);
        tv_end = view.findViewById(R.id.tv_end);
        // Default range runs from the value DateTimeHelper gives for last month up to today,
        // written as yyyy-MM-dd, which is the same form mDateSetListener produces.
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd",new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        wsType = (LorritraSpinner)view.findViewById(R.id.wsType);

        wsType.getActvText().setHint("选择类型");
        wsType.getActvText().setBackgroundColor(getResources().getColor(R.color.c_white));
        wsType.getLinearLayout().setBackgroundColor(getResources().getColor(R.color.c_white));
        wsType.getActvText().setDropDownBackgroundResource(R.drawable.shape_corner_white);
        wsType.getActvText().getDropDownBackground().setBounds(10,10,10,10);
        wsType.setWeight(0f, 89f, 11f);
        wsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes types directly, so the stored id belongs to the
                // name the user tapped.
                billType = types[position][0];
            }
        });
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        integralAdapter = new IntegralHistoryAdapter(R.layout.item_integral_history);
        integralAdapter.setEmptyView(emptyView);
        integralAdapter.setOnItemChildClickListener(this);
        integralAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(integralAdapter);
        // The adapter now shares integralBeanList and is empty until the first response arrives.
        integralAdapter.setNewData(integralBeanList);
        bindDataToLorritraSpinner(wsType, types);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });

        // First load uses the default dates and the empty type, organ and warehouse filters.
        getList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_comfirm:
                // The host is told first, then the list is reloaded with the current filters.
                onGetUsablePointListener().OnGetUsablePoint();
                getList();
                break;
            case R.id.tv_start:
                isStart = true;
                MyDialog.showDatePickerDialog(getActivity(),mDateSetListener).show();
                break;
            case R.id.tv_end:
                isStart = false;
                MyDialog.showDatePickerDialog(getActivity(),mDateSetListener).show();
                break;
            case R.id.layout_bd:
                Intent intent = new Intent(getActivity(),SelectBDActivity.class);
                intent.putExtra("PARAM_TITLE","选择上游BD");
                intent.putExtra("PARAM_TITLE_SCAN", "选择上游BD");
                intent.putExtra("PARAM_SCAN_VISIBLE", true);
                intent.putExtra("PARAM_CUSTOMER_TYPE", "1");
                startActivityForResult(intent,RequestCode_Customer);
                break;
            case R.id.layout_bd_warehouse:
                // A warehouse can only be chosen for a selected organ, so without one the user
                // gets a toast and nothing opens.
                if(TextUtils.isEmpty(selectedOrganId)){
                    MyDialog.showToast(getActivity(),"请选择机构");
                    return;
                }
                bundle.putString("organId",selectedOrganId);
                bundle.putString("type","1");
                // Opened with request code 3, separate from RequestCode_Customer, so the two
                // results can be told apart.
                openActivityForResult(getActivity(), SelectWarehouseActivity.class,3,bundle);
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.tv_states:
                // Tapping the status text shows the row's remark in a ReminderDialog.
                IntegralListBean obj = (IntegralListBean) adapter.getItem(position);
                ReminderDialog remark = new ReminderDialog(getActivity());
                remark.setInfo(obj.getRemark());
                remark.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        IntegralListBean obj = (IntegralListBean) adapter.getItem(position);
        // Only records with type id "2" have a detail screen, which is opened by applyId; taps on
        // other rows do nothing.
        if("2".equals(obj.getTypeId())){
            Intent intent = new Intent(getActivity(),ExchangeDetailActivity.class);
            intent.putExtra("applyId",obj.getApplyId());
            startActivity(intent);
        }
    }

    //日期设置的监听事件
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The picker's month is zero-based, so it is incremented first. For example, month 8
            // and day 5 become "09" and "05".
            String month = (++monthOfYear) + "";
            String day = dayOfMonth + "";
            // monthOfYear already holds the incremented value here, so the padding applies to the
            // month that is displayed.
            if ((monthOfYear+"").length() == 1) {
                month = "0" + monthOfYear;
            }
            if ((dayOfMonth+"").length() == 1) {
                day = "0" + dayOfMonth;
            }
            if(isStart){
                startDate = year + "-" + (month) + "-" + day;
                tv_start.setText(startDate);
            } else{
                endDate = year + "-" + (month) + "-" + day;
                tv_end.setText(endDate);
            }
        }
    };

    /**
     * Binds one IntegralListBean to a row; it is an inner class so it can reach getResources().
     */
    class IntegralHistoryAdapter extends BaseQuickAdapter<IntegralListBean,BaseViewHolder>{
        public IntegralHistoryAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, IntegralListBean item) {
            helper.setText(R.id.tv_integral,item.getPoint());
            helper.setText(R.id.tv_date,"日期:"+item.getApplyDate());
            helper.setText(R.id.tv_type,item.getType());
            helper.setText(R.id.tv_bd,item.getOrganName());
            helper.setText(R.id.tv_bd_warehouse,item.getWarehouseName());
            helper.setText(R.id.tv_bill_no,item.getApplyId());
            TextView tv_states = helper.getView(R.id.tv_states);
            // When the status id is "2" the status is drawn underlined in blue; other statuses use
            // the plain text colour.
            if("2".equals(item.getStatusId())){
                tv_states.setTextColor(getResources().getColor(R.color.c_blue1));
                tv_states.setText(Html.fromHtml("<u>" + item.getStatus() + "</u>"));
            } else{
                tv_states.setTextColor(getResources().getColor(R.color.color_common_text));
                tv_states.setText(item.getStatus());
            }
            // The status click is registered for every row whatever its status, so
            // onItemChildClick can show a remark for any record.
            helper.addOnClickListener(R.id.tv_states);
            TextView tv_confirm = helper.getView(R.id.tv_confirm);
            // The confirm action is hidden for every row in this history list.
            tv_confirm.setVisibility(View.GONE);
            TextView tv_money = helper.getView(R.id.tv_money);
            LinearLayout layout_money = helper.getView(R.id.layout_money);
            TextView tv_bill = helper.getView(R.id.tv_bill);
            LinearLayout layout_bill = helper.getView(R.id.layout_bill);

            // Type "2" rows show the amount, formatted by NumberThousandHelper with a 元 suffix;
            // all other rows show the bill number instead. Only one of the two layouts is visible
            // at a time.
            if("2".equals(item.getTypeId())){
                tv_money.setText(NumberThousandHelper.num2thousand00(item.getMoney())+"元");
                layout_money.setVisibility(View.VISIBLE);
                layout_bill.setVisibility(View.GONE);
            } else{
                tv_bill.setText(item.getBillNo());
                layout_money.setVisibility(View.GONE);
                layout_bill.setVisibility(View.VISIBLE);
            }

            ImageView iv_detail = helper.getView(R.id.iv_detail);
            // The detail arrow appears only on rows that onItemClick will open.
            if("2".equals(item.getTypeId())){
                iv_detail.setVisibility(View.VISIBLE);
            } else{
                iv_detail.setVisibility(View.GONE);
            }

        }
    }

    // 绑定数据到spinner
    private void bindDataToLorritraSpinner(LorritraSpinner mLorritraSpinner, String[][] arr) {
        // Only the name column is shown, and insertion order is kept so positions line up with
        // types. A null or empty table gives an empty dropdown.
        List<String> data = new ArrayList<String>();
        if (arr != null && arr.length > 0) {
            for (String[] item : arr) {
                data.add(item[1]);
            }
        }
        ArrayAdapter<String> nullEntriesVarietyAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.lorritra_spinner_dropdown_item_1line, R.id.tvItem, data);
        mLorritraSpinner.setAdapter(nullEntriesVarietyAdapter);
    }

    private void getList(){
        // MyApp.getUserParams supplies the base request map, and the filters are added to it;
        // statusId is always sent as "1".
        Map<String,String> cfgParams = MyApp.getUserParams();
        cfgParams.put("startDate",startDate);
        cfgParams.put("endDate",endDate);
        cfgParams.put("type",billType);
        cfgParams.put("organId",selectedOrganId);
        cfgParams.put("statusId","1");
        cfgParams.put("warehouseId",warehouseId);
        // The runnable runs on the shared executor and reports back through handler, which also
        // ends the swipe refresh.
        BaseRunnable publicRun = new BaseRunnable(getActivity(),handler);
        publicRun.setTargetUrl("queryPointPaymentDeductionListAction.do");
        publicRun.setParams(cfgParams);
        ThreadUtils.getExecutorInstance().execute(publicRun);
    }

    private void showData(String data){
        // The list is cleared first, so an empty response string leaves the list showing the empty
        // view.
        integralBeanList.clear();
        if(!TextUtils.isEmpty(data)){
            integralBeanList.addAll(new Gson().<List<IntegralListBean>>fromJson(data, new TypeToken<List<IntegralListBean>>(){}.getType()));
        }
        integralAdapter.notifyDataSetChanged();
    }

    // 0: 请求成功, -9: 错误信息
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The refresh spinner and progress dialog are cleared for every message, whether or
            // not the request succeeded.
            swipeRefreshLayout.setRefreshing(false);
            MyDialog.dismissProgressDialog();
            switch (msg.what){
                case 0:
                    // On success msg.obj is a String array whose element 1 holds the JSON list of
                    // records.
                    String []returns=(String[])msg.obj;
                    showData(returns[1]);
                    break;
                case -9:
                    MyDialog.showToast(getActivity(),(String)msg.obj);
                    break;
                default:
                    // Any other result code empties the list and redraws it.
                    integralBeanList.clear();
                    integralAdapter.notifyDataSetChanged();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
