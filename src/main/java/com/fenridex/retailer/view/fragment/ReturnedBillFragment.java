/*
 * Lists bills of one type for a date range and an optional organization, sending isConfirm "0".
 * From the list the user can open a bill for scanning, view a product's codes or, for bill type
 * "7", reject a bill. getList and confirmCore each queue a BaseRunnable on a shared executor with
 * a Handler from replyHandler, which records the reply's kind in mType and forwards it to
 * mHandler. mHandler either renders list data through showData into a BillAdapter, whose groups
 * are bills and whose children are their products, or reloads the list after a reject. initView
 * must run before any request, because it reads operateType from the hosting
 * ReturnBillManageActivity and sets the default date range.
 */
package com.fenridex.retailer.view.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenridex.retailer.AppBaseFragment;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.suppport.common.SelectCustomerUtils;
import com.fenridex.retailer.suppport.entity.BillEntity;
import com.fenridex.retailer.suppport.entity.ProductEntity;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.CollectorNoBillActivity;
import com.fenridex.retailer.view.activity.CustomerChooseActivity;
import com.fenridex.retailer.view.activity.ReturnBillManageActivity;
import com.fenridex.retailer.view.activity.SendCodeDetailActivity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnedBillFragment extends AppBaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Copied from the arguments in onCreate when they are present; they stay null otherwise.
     */
    private String mParam1;
    private String mParam2;
    /**
     * 获取列表,参数值为：0
     */
    private static final String OPERATE_GET_LIST = "0";
    /**
     * 确认操作,参数值为：1
     */
    private static final String OPERATE_CONFIRM = "1";
    /**
     * 单据操作类型
     */
    String operateType;
    /**
     * Its spinner is stopped by mHandler on each reply that reaches it, whether the request
     * succeeded or failed.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The hosting activity's Bundle. initView reads EXTRA_OPERATETYPE from it, and the scan button
     * later writes into it before passing it to CollectorNoBillActivity.
     */
    private Bundle bundle;
    private EditText etSendOutOrgan;// 客户
    private LinearLayout layout_customer;// 客户选择
    private TextView tv_info;// 显示机构信息
    private TextView tv_start;
    private TextView tv_end;
    private ExpandableListView elData;// 收货单组件
    private BaseRunnable mBaseRunnable;// 基础异步线程数
    /**
     * Both dates are yyyy-MM-dd strings, set in initView and by mDateSetListener, and sent
     * unchanged as the startDate and endDate parameters.
     */
    private String endDate = "";//结束日期
    private String startDate = "";//开始日期
    private String isComplete = "0";//是否完结状态

    public ReturnedBillFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * a fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ReturnedBillFragment.
     */
    public static ReturnedBillFragment newInstance(String param1, String param2) {
        ReturnedBillFragment fragment = new ReturnedBillFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the public constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_returned_bill_fragmentent, container, false);
        // The views must be bound here before onResume calls getList, which uses the date fields
        // and the list view.
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The cast ties this fragment to ReturnBillManageActivity as its host; any other host
        // throws ClassCastException here.
        bundle = ((ReturnBillManageActivity) getActivity()).getBundle();
        // operateType is sent as billType. It also picks the customer type passed to the chooser,
        // which organization name a row shows, and whether the reject button is made visible.
        operateType = bundle.getString("EXTRA_OPERATETYPE");
        tv_start = (TextView) view.findViewById(R.id.tv_start);
        tv_end = (TextView) view.findViewById(R.id.tv_end);
        // The default range runs from DateTimeHelper.getLastMonth() to today, with today formatted
        // as yyyy-MM-dd to match the picker's output.
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);
        layout_customer = (LinearLayout) view.findViewById(R.id.layout_customer);
        tv_info = (TextView) view.findViewById(R.id.tv_info);
        etSendOutOrgan = (EditText) view.findViewById(R.id.etSendOutOrgan);
        elData = (ExpandableListView) view.findViewById(R.id.elData);
        // This runnable posts straight to mHandler; getList and confirmCore replace it with
        // runnables whose replies pass through replyHandler.
        mBaseRunnable = new BaseRunnable(getActivity(), mHandler);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // 设置下拉刷新进度的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        // 下拉刷新时重新获取列表
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reloads with the current date range and customer. The spinner stops when the
                // reply reaches mHandler.
                getList(mCustomerId);
            }
        });
        // Click handling for the date and customer views is routed to this fragment's onClick.
        setListener();
    }

    private void setListener() {
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        etSendOutOrgan.setOnClickListener(this);
        layout_customer.setOnClickListener(this);
        elData
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        // Returning true consumes the group click, so tapping a bill does not
                        // collapse it. Since showData expands every group, each bill's products
                        // stay visible.
                        return true;
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start:
                // isStart tells mDateSetListener which of the two dates the picked value replaces.
                isStart = true;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
            case R.id.tv_end:
                isStart = false;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
            case R.id.layout_customer:
            case R.id.etSendOutOrgan:
                String title;
                String titleScan;
                // title holds the scan-send string and titleScan the choose-send string. They are
                // passed crosswise below: titleScan goes as PARAM_TITLE and title as
                // PARAM_TITLE_SCAN.
                title = getResources().getString(
                        R.string.module_item_customer_scan_send);
                titleScan = getResources().getString(
                        R.string.module_item_customer_choose_send);
                Intent customerChooseIntent = new Intent(getActivity(),
                        CustomerChooseActivity.class);
                customerChooseIntent.putExtra("PARAM_TITLE", titleScan);
                customerChooseIntent
                        .putExtra("PARAM_TITLE_SCAN", title);
                customerChooseIntent.putExtra(
                        "PARAM_SCAN_VISIBLE", true);
                // Type "7" asks the chooser for customer type "2", and type "2" asks for "3". Any
                // other operateType sends no PARAM_CUSTOMER_TYPE.
                if ("7".equals(operateType)) {
                    customerChooseIntent
                            .putExtra("PARAM_CUSTOMER_TYPE",
                                    "2");
                } else if ("2"
                        .equals(operateType)) {
                    customerChooseIntent
                            .putExtra("PARAM_CUSTOMER_TYPE",
                                    "3");
                }
                // The chosen customer comes back in onActivityResult under RequestCode_Customer.
                startActivityForResult(customerChooseIntent,
                        RequestCode_Customer);
                break;
            default:
                break;
        }

    }

    /**
     * 选择发货机构标记
     */
    public static final int RequestCode_Customer = 0;
    /**
     * Empty until a customer is chosen, so list requests send an empty organId until then.
     */
    private String mCustomerId = "";
    private String mCustomerName = "";

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, including when the user returns from any screen
        // this fragment started.
        getList(mCustomerId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RequestCode_Customer:
                // A cancelled chooser leaves the previous customer and list as they were.
                if (getActivity().RESULT_OK == resultCode) {
                    // SelectCustomerUtils turns the result Intent into the chosen organization,
                    // whose id becomes the organId filter.
                    OrganBean organ = SelectCustomerUtils.onActivityResult(
                            requestCode, resultCode, data);
                    mCustomerId = organ.getId();
                    mCustomerName = organ.getName();
                    etSendOutOrgan.setText(mCustomerName);
                    tv_info.setText(organ.getInfo());
                    // Activity results are delivered before onResume, which calls getList again.
                    // If this request's reply comes back after that second request is issued, the
                    // sequence check in replyHandler drops it.
                    getList(mCustomerId);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 获取列表
     *
     * @param mCustomerId 客户id
     */
    private void getList(String mCustomerId) {
        // replyHandler sets mType again when the reply arrives, so mHandler reads it as list data.
        mType = "0";
        // The user parameters from MyApp, to which the query filters below are added.
        Map<String, String> params = MyApp.getUserParams();
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("organId", mCustomerId);
        params.put("isConfirm", "0");
        params.put("billType", operateType);
        // The pre-increment makes this request's number the newest, so replyHandler drops any
        // earlier list reply still in flight.
        mBaseRunnable = new BaseRunnable(getActivity(), replyHandler(OPERATE_GET_LIST, ++mListRequestSeq));
        mBaseRunnable.setTargetUrl("queryBillListAction.do");
        mBaseRunnable.setParams(params);
        // The dialog opens before the work is queued, and mHandler closes it when a reply arrives.
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * 驳回核心操作
     *
     * @param billNo
     */
    private void confirmCore(String billNo) {
        // The reply goes through replyHandler, which marks it as a reject result, so mHandler
        // reloads the list instead of parsing the reply as bills.
        mType = "1";
        // Records the bill number being rejected before the request is sent.
        confirmBillNo = billNo;
        Map<String, String> params = MyApp.getUserParams();
        params.put("billNo", billNo);
        // Passes the current number unchanged. Only list replies are checked against it, so a
        // reject reply always reaches mHandler.
        mBaseRunnable = new BaseRunnable(getActivity(), replyHandler(OPERATE_CONFIRM, mListRequestSeq));
        mBaseRunnable.setTargetUrl("cancelBillAction.do");
        mBaseRunnable.setParams(params);
        // The progress dialog is closed by mHandler when the reject reply arrives, before the list
        // reload opens it again.
        MyDialog.showProgressDialog(getActivity(), "提示", "正在进行驳回，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * Passes a reply to mHandler with mType set to the kind of request that produced it. A list
     * reply overtaken by a newer list request is dropped.
     */
    private Handler replyHandler(final String type, final int seq) {
        // The Handler is built on the calling thread, and every call shown comes from the UI
        // thread. Replies are therefore handled there, and mHandler can touch views.
        return new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Example: two list requests get numbers 4 and 5. When reply 4 arrives,
                // mListRequestSeq is 5, so reply 4 is swallowed without closing the dialog or
                // spinner; reply 5 closes them.
                if (OPERATE_GET_LIST.equals(type) && seq != mListRequestSeq) {
                    return true;
                }
                // Setting mType right before dispatch means mHandler reads this reply's kind, even
                // if a later request changed mType in the meantime.
                mType = type;
                // dispatchMessage runs mHandler's callback synchronously on this same thread.
                mHandler.dispatchMessage(msg);
                return true;
            }
        });
    }

    /**
     * Holds "0" for a list request and "1" for a reject, the same values as OPERATE_GET_LIST and
     * OPERATE_CONFIRM. replyHandler sets it to the kind of request that produced each reply.
     */
    private String mType = "0";
    /**
     * Counts list requests. Only getList increments it, and replyHandler compares against it.
     */
    private int mListRequestSeq = 0;
    private String confirmBillNo;
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month,
                              int dayOfMonth) {
            String month1 = "";
            // DatePicker months are zero-based, so month + 1 is zero-padded to two digits. For
            // example, month 2 gives "03" and month 10 gives "11"; a dayOfMonth of 5 gives "05".
            if (String.valueOf(month + 1).length() == 1) {
                month1 = "0" + (month + 1);
            } else {
                month1 = (month + 1) + "";
            }
            String day = "";
            if (String.valueOf(dayOfMonth).length() == 1) {
                day = "0" + dayOfMonth;
            } else {
                day = dayOfMonth + "";
            }
            // The padded pieces give the same yyyy-MM-dd form that initView uses.
            if (isStart) {
                startDate = year + "-" + month1 + "-" + day;
                tv_start.setText(startDate);
            } else {
                endDate = year + "-" + month1 + "-" + day;
                tv_end.setText(endDate);
            }
            // Any date change reloads the list with the current customer and both dates.
            getList(mCustomerId);
        }
    };
    /**
     * Set by onClick just before the picker opens. It starts true, so the start date is the
     * default target.
     */
    boolean isStart = true;
    /**
     * 用于异步请求加载数据
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both loading indicators are stopped before the switch, so every reply that reaches
            // here ends the loading state, whatever its code.
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                // Code 0 carries a String array in msg.obj. For a list reply its second element is
                // the bill JSON; for a reject reply the list is simply requested again.
                case 0:
                    String[] str = (String[]) msg.obj;
                    if (mType.equals("0")) {
                        showData(str[1]);
                    } else if (mType.equals("1")) {
                        //驳回成功以后重新获取列表
                        getList(mCustomerId);
                    }
                    break;
                // Codes -1 and -2 clear the list through showData(null) and show the array's first
                // element as a toast. A failed reject clears the list the same way.
                case -2:
                case -1:
                    showData(null);
                    String[] strInfo = (String[]) msg.obj;
                    MyDialog.showToast(getActivity(), strInfo[0]);
                    break;
                case -9:
                    // Code -9 carries a plain String instead of an array, so it is shown directly.
                    MyDialog.showToast(getActivity(), (String) msg.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 展示列表
     *
     * @param data
     */
    private void showData(String data) {
        // The list starts empty, so null or empty data gives an adapter with no groups, which
        // clears the screen.
        List<BillEntity> list = new ArrayList<>();
        if (!StringHelper.isNullOrEmpty(data)) {
            // Each element of the top-level array becomes one bill, which becomes one group in the
            // list.
            JSONArray jsonArray = JSONHelper.getJSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                BillEntity entity = null;
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String fromOrgNameStr = JSONHelper.getString(jsonObject, "fromOrgName");
                String toOrgNameStr = JSONHelper.getString(jsonObject, "toOrgName");
                entity = new BillEntity();
                entity.setIsChildNeedScan(JSONHelper.getString(jsonObject, "isChildNeedScan"));
                entity.setBillNo(JSONHelper.getString(jsonObject, "billNo"));
                entity.setDate(JSONHelper.getString(jsonObject, "billDate"));
                entity.setFromOrgId(JSONHelper.getString(jsonObject, "fromOrgId"));
                entity.setToOrgId(JSONHelper.getString(jsonObject, "toOrgId"));
                entity.setFromOrgName(fromOrgNameStr);
                entity.setToOrgName(toOrgNameStr);
                // The product list is attached and the bill added before the list is filled, so
                // the products appended below reach the adapter through the same list object.
                List<ProductEntity> productEntities = new ArrayList<>();
                entity.setProductEntities(productEntities);
                list.add(entity);
                // details is fetched as a string and parsed again as an array. A null result
                // leaves the bill with an empty product list.
                JSONArray detailsJsonArray = JSONHelper.getJSONArray(JSONHelper
                        .getString(jsonObject, "details"));
                if (detailsJsonArray != null) {
                    for (int j = 0; j < detailsJsonArray.length(); j++) {
                        JSONObject object = JSONHelper.getJSONObject(
                                detailsJsonArray, j);
                        ProductEntity productEntity = new ProductEntity();
                        productEntity.setProductId(JSONHelper.getString(object, "productId"));
                        productEntity.setProductName(JSONHelper.getString(object, "productName"));
                        // Server keys differ from the entity fields: specMode is the spec, mcode
                        // the item number, takeQuantity the box count, and sjtotal the code count
                        // shown as the real count.
                        productEntity.setProductSpec(JSONHelper.getString(object, "specMode"));
                        productEntity.setProductNo(JSONHelper.getString(object, "mcode"));
                        productEntity.setIsChildNeedScan(JSONHelper.getString(object, "isChildNeedScan"));
                        productEntity.setProductCount(JSONHelper.getString(object, "takeQuantity"));
                        productEntity.setIdcodeCount(JSONHelper.getString(object, "sjtotal"));
                        //单箱重量
                        productEntity.setCartonWeight(JSONHelper.getString(object, "cartonWeight"));
                        productEntities.add(productEntity);
                    }
                }
            }
        }
        // A new adapter is set on each load instead of the old one being updated.
        BillAdapter billAdapter = new BillAdapter(getActivity(), list);
        elData.setAdapter(billAdapter);
        // 展开列表
        for (int i = 0; i < billAdapter.getGroupCount(); i++) {
            // Expanding every group here, together with the consumed group click, keeps all
            // products shown.
            elData.expandGroup(i);
        }

    }

    /**
     * Groups are bills and children are each bill's products. The adapter keeps a reference to the
     * list it receives.
     */
    public class BillAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private List<BillEntity> mChilds;

        public BillAdapter(Context mContext, List<BillEntity> mList) {
            this.mContext = mContext;
            this.mChilds = mList;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object obj = null;
            // Returns null when the bill has no products. getChildrenCount reports 0 in that case,
            // so the list view does not ask for such a child.
            if (mChilds.get(groupPosition).getProductEntities() != null && mChilds.get(groupPosition).getProductEntities().size() > 0) {
                obj = mChilds.get(groupPosition).getProductEntities().get(childPosition);
            }
            return obj;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int size;
            if (mChilds.get(groupPosition).getProductEntities() != null) {
                size = mChilds.get(groupPosition).getProductEntities().size();
            } else {
                size = 0;
            }
            return size;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder;
            // A new row is inflated only when there is no recycled view. A recycled row reuses the
            // holder stored in its tag, so views are looked up once per row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.activity_bill_child_item, null);
                childHolder = new ChildHolder(convertView);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }

            BillEntity entity = mChilds.get(groupPosition);
            ProductEntity entity1 = (ProductEntity) getChild(groupPosition, childPosition);
            childHolder.update(entity1);
            // Listeners are set again on each bind, because a recycled row may have shown another
            // bill or product before.
            childHolder.setListener(entity, entity1);
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            Object obj = null;
            // Returns null for an empty list, in which case getGroupCount is 0 and no group is
            // requested.
            if (mChilds != null && mChilds.size() > 0) {
                obj = mChilds.get(groupPosition);
            }
            return obj;
        }

        @Override
        public int getGroupCount() {
            int size;
            if (mChilds != null) {
                size = mChilds.size();
            } else {
                size = 0;
            }
            return size;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.activity_bill_group_item, null);
                groupHolder = new GroupHolder(convertView);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            // Text and listeners are both re-applied on each bind, for the same recycling reason
            // as the child rows.
            groupHolder.update(mChilds.get(groupPosition));
            groupHolder.setListener(mChilds.get(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows cannot be selected. Their only action is the click listener on the
            // code-viewing text.
            return false;
        }

        /**
         * 单据明细中的产品项
         *
         */
        class ChildHolder {
            private TextView tvProductName;//产品
            private TextView tvProductSpec;//规格
            private TextView tvViewBoxCode;//查看码
            private TextView tvCount;//箱数
            private TextView tv_product_no;//货号
            private TextView tvRealCount;//实货(箱码绑定的条码数)
            private TextView tvProductWeight;//产品装箱重量(箱)
            private View convertView;

            public ChildHolder(View convertView) {
                this.convertView = convertView;
                tvProductName = (TextView) convertView
                        .findViewById(R.id.tvProductName);
                tvViewBoxCode = (TextView) convertView
                        .findViewById(R.id.tvViewBoxCode);
                tvProductSpec = (TextView) convertView
                        .findViewById(R.id.tvProductSpec);
                tvCount = (TextView) convertView.findViewById(R.id.tvCount);
                tvRealCount = (TextView) convertView
                        .findViewById(R.id.tvRealCount);
                tv_product_no = (TextView) convertView
                        .findViewById(R.id.tv_product_no);
                tvProductWeight = (TextView) convertView
                        .findViewById(R.id.tvProductWeight);
            }

            /**
             * 子类具体属性更新
             *
             * @param entity
             */
            public void update(ProductEntity entity) {
                // Each value is shown exactly as parsed from the reply, with no formatting.
                this.tvProductName.setText(entity.getProductName());
                this.tvProductSpec.setText(entity.getProductSpec());
                this.tvCount.setText(entity.getProductCount());
                this.tvRealCount.setText(entity.getIdcodeCount());
                this.tv_product_no.setText(entity.getProductNo());
                this.tvProductWeight.setText(entity.getCartonWeight());
            }

            /**
             * 设置按钮事件
             */
            public void setListener(final BillEntity bill, final ProductEntity product) {
                //查看码
                tvViewBoxCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PARAM_BILLNO", bill.getBillNo());
                        bundle.putString("PARAM_REAL_COUNT", product.getIdcodeCount());
                        bundle.putString("PARAM_PRODUCTID", product.getProductId());
                        bundle.putString("PARAM_PRODUCTNAME", product.getProductName());
                        bundle.putString("PARAM_SPEC", product.getProductSpec());
                        Intent intent = new Intent(getActivity(), SendCodeDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

            }
        }

        /**
         * 单据项，带扫码和驳回按钮
         *
         */
        class GroupHolder {
            private TextView tvBillNo;
            private TextView tvDate;
            private TextView tvOrgan;
            private Button btnConfirm;//扫码
            private Button btnReject;//驳回

            public GroupHolder(View view) {
                this.tvBillNo = (TextView) view.findViewById(R.id.tvBillNo);
                this.tvDate = (TextView) view.findViewById(R.id.tvDate);
                this.btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
                this.tvOrgan = (TextView) view.findViewById(R.id.tvOrgan);
                this.btnReject = (Button) view.findViewById(R.id.btnReject);
            }

            /**
             * 子类具体属性更新
             *
             * @param entity
             */
            public void update(BillEntity entity) {
                this.tvBillNo.setText(entity.getBillNo());
                // The raw billDate string is passed through StringHelper.startString with 10
                // before it is shown.
                this.tvDate.setText(StringHelper.startString(entity.getDate(), 10));
                btnConfirm.setText("扫码");
                // For type "7" the row shows the sending organization and makes the reject button
                // visible. For type "2" it shows the receiving organization. Any other type sets
                // neither.
                if ("7".equals(operateType)) {
                    tvOrgan.setText(entity.getFromOrgName());
                    btnReject.setVisibility(View.VISIBLE);//显示驳回按钮
                } else if ("2".equals(operateType)) {
                    tvOrgan.setText(entity.getToOrgName());
                }
            }

            public void setListener(final BillEntity model) {
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes into the Bundle taken from the hosting activity, so the extras
                        // sent also carry what it already held, such as EXTRA_OPERATETYPE. Values
                        // from an earlier tap are overwritten key by key.
                        bundle.putString("billNo", model.getBillNo());
                        bundle.putString("EXTRA_OUTORGANNAME", model.getFromOrgName());
                        bundle.putString("EXTRA_INORGANNAME", model.getToOrgName());
                        bundle.putString("EXTRA_OUTORGANID", model.getFromOrgId());
                        bundle.putString("EXTRA_INORGANID", model.getToOrgId());
                        // The cast needs the product list to be Serializable; showData builds it
                        // as an ArrayList.
                        bundle.putSerializable("billDetail", (Serializable) model.getProductEntities());
                        Intent intent = new Intent(getActivity(), CollectorNoBillActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reject button only opens the confirmation dialog. The request is
                        // sent from there.
                        confirm(model);
                    }
                });
            }
        }
    }

    /**
     * 确定驳回单据
     *
     * @param billEntity 单据
     */
    private void confirm(final BillEntity billEntity) {
        // Only the OK button leads to confirmCore. Cancel just closes the dialog and sends
        // nothing.
        DialogInterface.OnClickListener okBtnListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmCore(billEntity.getBillNo());
            }
        };

        DialogInterface.OnClickListener cancelBtnListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        // The bill number is placed into the prompt so the user sees which bill will be rejected.
        String msgString = String.format("确定驳回单据：%s吗？",
                billEntity.getBillNo());
        MyDialog.showAlertDialog(getActivity(), "提示", msgString, "确定",
                "取消", okBtnListener, cancelBtnListener);
    }
}
