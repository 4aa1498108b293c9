/*
 * Shows a customer list that can be filtered on the server and searched locally. Three spinners
 * (review status, usable, related) are filled from two-column code/label arrays. Each pick stores
 * a code and calls getList, which sends all three codes on a background executor. The reply comes
 * back through mHandler: a success fills organBeans, and getAvailableList copies the rows matching
 * the search box into mTempDataList, which the adapter displays. Typing in the search box only
 * re-filters in memory. Tapping a row opens AddCustomerActivity, and tapping an underlined status
 * shows that customer's remark.
 */
package com.fenridex.retailer.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.fenridex.retailer.suppport.dialog.ReminderDialog;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.bean.CustomerBean;
import com.fenridex.retailer.view.activity.customer.AddCustomerActivity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.utility.ThreadUtils;
import com.lorritra.library.view.LorritraSpinner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CustomerListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CustomerListFragment extends AppBaseFragment implements BaseQuickAdapter.OnItemChildClickListener,BaseQuickAdapter.OnItemClickListener {

    View rootView;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Receives BaseRunnable replies, where msg.what selects the outcome and msg.obj carries the
     * payload.
     */
    private Handler mHandler;
    EditText et_select;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    BillDetailAdapter billDetailAdapter;

    LorritraSpinner wsType,wsAvailable,wsRelate;
    /**
     * Starts empty, so the first request sends an empty status; each types row holds the code sent
     * in column 0 and the spinner label in column 1.
     */
    String  status="";
    String[][] types = {
            {"0", "未审核"},
            {"1", "已审核通过"},
            {"2", "审核未通过"},
            {"3", "已撤销"}
    };

    /**
     * Starts at "1", the code of availableList row 2, which is also the row whose label setPrompt
     * shows, so the initial prompt matches the initial filter.
     */
    String available="1";
    String[][] availableList = {
            {"2","全部"},
            {"0","不可用"},
            {"1","可用"}
    };

    String isRelated="1";
    String[][] relateList = {
            {"2","全部"},
            {"0","不关联"},
            {"1","关联"},
    };

    /**
     * organBeans holds the full server result, and mTempDataList holds the subset shown after the
     * local search.
     */
    List<CustomerBean> organBeans=new ArrayList<>();
    List<CustomerBean> mTempDataList = new ArrayList<>();


    public CustomerListFragment() {
        // No Looper is passed, so the Handler binds to the thread that constructs the fragment,
        // and replies run there.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every reply closes the progress dialog that getList opened and stops the
                // pull-to-refresh spinner, whatever its code.
                MyDialog.dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                switch (msg.what) {
                    case 0: {
                        // On success, obj is a String array whose index 1 holds the JSON list
                        // text.
                        String[] result = (String[]) msg.obj;
                        showData(result[1]);
                        break;
                    }

                    // Both error codes carry a String array with the message at index 0, and both
                    // lists are emptied so rows from an earlier load are not left on screen.
                    case -1:
                    case -2: {
                        String[] result = (String[]) msg.obj;
                        MyDialog.showToast(getActivity(), result[0]);
                        organBeans.clear();
                        mTempDataList.clear();
                        billDetailAdapter.notifyDataSetChanged();
                        break;
                    }

                    // Here obj is a plain String, not an array, and the current rows are kept.
                    case -9: {
                        String result = (String) msg.obj;
                        MyDialog.showToast(getActivity(), result);
                        break;
                    }
                    default:

                        break;
                }
                return false;
            }
        });

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CustomerListFragment.
     */
    public static CustomerListFragment newInstance(String param1, String param2) {
        CustomerListFragment fragment = new CustomerListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
        // Inflate the layout for this fragment


        rootView = inflater.inflate(R.layout.fragment_customer_list, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Spinners are set up before getList runs last, because a reply touches swipeRefreshLayout and
     * billDetailAdapter, which must already exist.
     */
    private void initView(View rootVie) {
        wsType = (LorritraSpinner) rootVie.findViewById(R.id.wsType);
        wsType.setWeight(25.0F, 64.0F, 11.0F);
        wsType.setTitle("审核状态");
        wsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions line up with the rows of types because
                // bindDataToLorritraSpinner adds the labels in array order.
                status = types[position][0];
                getList();
            }
        });

        wsAvailable = (LorritraSpinner) rootVie.findViewById(R.id.wsAvailable);
        wsAvailable.getActvText().setDropDownBackgroundResource(R.drawable.shape_corner_white);
        wsAvailable.getActvText().getDropDownBackground().setBounds(10, 10, 10, 10);
        wsAvailable.setWeight(25.0F, 64.0F, 11.0F);
        wsAvailable.setTitle("是否可用");
        wsAvailable.setPrompt(availableList[2][1]);
        wsAvailable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first row's own code "2" is never sent; choosing it sends an empty value
                // instead, while other positions send their row's code, e.g. position 1 sends "0".
                if (position==0){
                    available="";
                }else {
                    available = availableList[position][0];
                }
                getList();
            }
        });

        wsRelate = (LorritraSpinner) rootVie.findViewById(R.id.wsRelate);
        wsRelate.getActvText().setDropDownBackgroundResource(R.drawable.shape_corner_white);
        wsRelate.getActvText().getDropDownBackground().setBounds(10, 10, 10, 10);
        wsRelate.setWeight(25.0F, 64.0F, 11.0F);
        wsRelate.setTitle("是否关联");
        wsRelate.setPrompt(relateList[2][1]);
        wsRelate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as the availability spinner: position 0 sends "", and other positions
                // send relateList[position][0].
                if (position==0){
                    isRelated="";
                }else {
                    isRelated = relateList[position][0];
                }
                getList();
            }
        });

      // Inflated without a parent and handed to the adapter, which shows it when mTempDataList is
      // empty.
      View emptyView = (LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty, null));

        bindDataToLorritraSpinner(wsType,types);
        bindDataToLorritraSpinner(wsAvailable,availableList);
        bindDataToLorritraSpinner(wsRelate,relateList);

        et_select = (EditText) rootVie.findViewById(R.id.et_select);
        recyclerView = (RecyclerView) rootVie.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        billDetailAdapter = new BillDetailAdapter(R.layout.item_customer);
        billDetailAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(billDetailAdapter);
        billDetailAdapter.setOnItemClickListener(this);
        billDetailAdapter.setOnItemChildClickListener(this);
        // The adapter is given mTempDataList, and the search and error paths then change that list
        // in place and call notifyDataSetChanged.
        billDetailAdapter.setNewData(mTempDataList);
        swipeRefreshLayout = (SwipeRefreshLayout) rootVie.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        //刷新监听器
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });

        // Each edit re-filters the already loaded organBeans without a network request.
        et_select.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getAvailableList(s.toString());
            }
        });

        getList();
    }

    /**
     * Keeps a bean if the value is a substring of its organ name, name or mobile, so an empty
     * value keeps every bean; e.g. "138" keeps any customer whose mobile contains "138".
     */
    private void getAvailableList(String value) {
        mTempDataList.clear();
        for (CustomerBean organBean : organBeans) {
            if (organBean.getOrganName().contains(value)
                    || organBean.getName().contains(value)
                    || organBean.getMobile().contains(value)) {
                mTempDataList.add(organBean);
            }
        }

        billDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads when the fragment becomes visible, but only once onCreateView has set rootView,
     * since before that the views a reply updates do not exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if (null != rootView) {
                getList();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Only the label column is added, in array order, so spinner position i maps back to row i of
     * the same array; a null or empty array yields an empty dropdown.
     */
    private void bindDataToLorritraSpinner(LorritraSpinner lorritraSpinner, String[][] dataList) {
        List<String> strDataList = new ArrayList<>();
        if (dataList != null && dataList.length > 0) {
            for (String[] arr : dataList) {
                strDataList.add(arr[1]);
            }
        }

        lorritraSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.lorritra_spinner_dropdown_item_1line, R.id.tvItem, strDataList));
    }

    class BillDetailAdapter extends BaseQuickAdapter<CustomerBean, BaseViewHolder> {

        public BillDetailAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, CustomerBean item) {
            helper.setText(R.id.tv_no, item.getOrganId());
            helper.setText(R.id.tv_type, item.getTypeName());
            helper.setText(R.id.tv_username, item.getOrganName());
            helper.setText(R.id.tv_name, item.getName()+"  "+item.getMobile());
            // Province, city and area are joined with no separator.
            helper.setText(R.id.tv_address, item.getProvinceName()+""+item.getCityName()+""+item.getAreasName());
            helper.setText(R.id.tv_detaile_address, item.getAddress());

            TextView tv_statusName = (TextView) helper.getView(R.id.tv_statusName);
            // Only rows with status id "2", the code types pairs with its third row, get blue
            // underlined text and a registered child click, so onItemChildClick fires just for
            // them.
            if("2".equals(item.getStatusId())){
                tv_statusName.setTextColor(getResources().getColor(R.color.c_blue1));
                tv_statusName.setText(Html.fromHtml("<u>" + item.getStatusName() + "</u>"));
                helper.addOnClickListener(R.id.tv_statusName);
            }else{
                tv_statusName.setTextColor(getResources().getColor(R.color.color_common_text));
                tv_statusName.setText(item.getStatusName());
            }


        }
    }

    /**
     * 获取客户列表
     */
    private void getList(){
        // The three current filter codes are added to the user parameters before the request runs
        // off the main thread, and mHandler later dismisses the dialog shown here.
        Map<String, String> params = MyApp.getUserParams();
        BaseRunnable runnable = new BaseRunnable(getActivity(), mHandler);
        runnable.setTargetUrl("queryCustomerDetailAction.do");
        params.put("status",status);
        params.put("isRelated",isRelated);
        params.put("usable",available);
        runnable.setParams(params);
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    /**
     * Parses the JSON array into CustomerBean objects and replaces organBeans, then reapplies the
     * trimmed search text so the shown list keeps the user's current filter.
     */
    private void showData(String result) {
        organBeans.clear();
        Gson gson = new Gson();
        List<CustomerBean> pdBeans = gson.fromJson(result, new TypeToken<List<CustomerBean>>() {
        }.getType());
        organBeans.addAll(pdBeans);
        getAvailableList(et_select.getText().toString().trim());
        billDetailAdapter.notifyDataSetChanged();
    }

    /**
     * The position refers to the adapter's filtered list, and the tapped bean is passed whole
     * under the extra key "organ".
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(getActivity(), AddCustomerActivity.class);
        intent.putExtra("organ",(Serializable)adapter.getItem(position));
        startActivity(intent);
    }

    /**
     * The only child view registered is tv_statusName, on rows with status "2", and tapping it
     * shows that customer's remark in a ReminderDialog.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        CustomerBean item = (CustomerBean)adapter.getItem(position);
        switch (view.getId()) {
            case R.id.tv_statusName:
                ReminderDialog reminderDialog = new ReminderDialog(getActivity());
                reminderDialog.setInfo(item.getRemark());
                reminderDialog.show();
                break;
        }
    }
}
