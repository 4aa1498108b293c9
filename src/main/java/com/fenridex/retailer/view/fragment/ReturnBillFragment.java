/*
 * A list screen of bills that are not yet confirmed, filtered by a date range and an optional
 * customer or organ, where each bill can be opened for scanning or rejected. Every fetch goes
 * through getList, which builds a BaseRunnable aimed at queryBillListAction.do and runs it on a
 * shared executor. Replies come back through replyHandler, which drops list replies made stale by
 * a newer request, records the request kind in mType and forwards to mHandler. mHandler either
 * rebuilds the expandable list through showData or, after a successful reject sent by confirmCore,
 * fetches the list again. BillAdapter shows one group per bill and one child per product, and its
 * holders start the scan, code-detail and reject flows.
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

/**
 * Use the {@link ReturnBillFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReturnBillFragment extends AppBaseFragment {
    /**
     * Argument keys that newInstance writes into the fragment's arguments and onCreate reads back
     * into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Expandable list with bills as groups and their products as children; its adapter is replaced
     * on every showData call.
     */
    private ExpandableListView elData;
    private EditText etSendOutOrgan;

    // 管理按钮操作类型:0,获取列表;1,驳回
    private static final String OPERATE_GET_LIST = "0";
    private static final String OPERATE_CONFIRM = "1";

    /**
     * Date filters in yyyy-MM-dd form, sent as startDate and endDate with every list request;
     * initView seeds them and mDateSetListener changes them.
     */
    private String endDate = "";
    private String startDate = "";
    private String isComplete = "0";
    private BaseRunnable mBaseRunnable;
    private TextView tv_start, tv_end;
    LinearLayout layout_empty;
    /**
     * Tells the shared mDateSetListener which date field to fill: true for start, false for end,
     * set just before the picker opens.
     */
    boolean isStart = true;

    /**
     * Bill type from the host activity's bundle; "7" and "2" pick the customer type and titles in
     * onClick, the organ name and reject button in GroupHolder, and it is sent as billType.
     */
    String operateType;

    /**
     * Bundle from the host activity; the scan button adds bill fields to it and passes it on, so
     * it keeps EXTRA_OPERATETYPE for the next screen too.
     */
    private Bundle bundle;

    /**
     * Pull-to-refresh wrapper; mHandler stops its spinner on every reply it handles.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * 回调Handler处理提交的信息
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        // Handles every reply that replyHandler lets through. Whatever the outcome, it first
        // closes the progress dialog and stops the refresh spinner.
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 0: {
                    // Index 1 of the reply array is the JSON text that showData parses into bills.
                    String[] result = (String[]) msg.obj;

                    // mType holds the kind of the request that produced this reply, as set by
                    // replyHandler, so a reply is read by that kind. After a reject succeeds,
                    // getList fetches the list again, and that reply lands in the first branch.
                    if (mType.equals(OPERATE_GET_LIST)) {
                        layout_empty.setVisibility(View.GONE);
                        showData(result[1]);
                    } else if (mType.equals(OPERATE_CONFIRM)) {
                        // A successful reject refetches with the current customer filter, so the
                        // rejected bill is gone from the list.
                        getList(mCustomerId);
                    }
                }
                break;
                case -2:
                case -1:
                    // Codes -1 and -2 get the same handling: show the empty layout and clear the
                    // list by building an adapter with no bills.
                    layout_empty.setVisibility(View.VISIBLE);
                    showData(null);
                    break;
                case -9: {
                    // Code -9 carries a text message, which is shown as a toast; the list is left
                    // as it was.
                    MyDialog.showToast(getActivity(), (String) msg.obj);
                }
                break;
                default:
                    break;
            }

            return false;
        }
    });
    private String mParam1;
    private String mParam2;

    public ReturnBillFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ReturnBillFragment.
     */
    public static ReturnBillFragment newInstance(String param1, String param2) {
        // The two strings go into the arguments Bundle, which onCreate reads back into mParam1 and
        // mParam2.
        ReturnBillFragment fragment = new ReturnBillFragment();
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
            // Arguments are optional; when none were set, mParam1 and mParam2 stay null.
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_return_bill, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        // The cast requires the host to be ReturnBillManageActivity; its bundle must hold
        // EXTRA_OPERATETYPE, or operateType is null and matches neither bill type.
        bundle = ((ReturnBillManageActivity) getActivity()).getBundle();
        operateType = bundle.getString("EXTRA_OPERATETYPE");

        layout_empty = view.findViewById(R.id.layout_empty);
        tv_start = view.findViewById(R.id.tv_start);
        tv_end = view.findViewById(R.id.tv_end);
        // The default range runs from DateTimeHelper.getLastMonth() to today. Today is formatted
        // as yyyy-MM-dd, the same form mDateSetListener produces.
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);

        layout_customer = view.findViewById(R.id.layout_customer);
        tv_info = view.findViewById(R.id.tv_info);
        etSendOutOrgan = view.findViewById(R.id.etSendOutOrgan);
        elData = view.findViewById(R.id.elData);
        // This runnable reports straight to mHandler, but getList and confirmCore each replace it
        // before anything is executed.
        mBaseRunnable = new BaseRunnable(getActivity(), mHandler);

        // 下拉刷新
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        // Pull-to-refresh refetches with the current dates and customer; the spinner is stopped
        // when mHandler handles the reply.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList(mCustomerId);
            }
        });

        setListener();
    }

    private void setListener() {
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        etSendOutOrgan.setOnClickListener(this);
        layout_customer.setOnClickListener(this);
        // Returning true consumes group clicks, so groups that showData expands can't be collapsed
        // by tapping.
        elData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
    }

    /**
     * Request code for the customer chooser; onActivityResult matches on it.
     */
    public static final int RequestCode_Customer = 0;
    /**
     * Kind of the reply being handled, OPERATE_GET_LIST or OPERATE_CONFIRM. replyHandler sets it
     * right before mHandler runs.
     */
    private String mType = OPERATE_GET_LIST;
    /**
     * Counter raised by each getList call. replyHandler compares a list reply's number with it, so
     * only the newest list request updates the screen.
     */
    private int mListRequestSeq = 0;
    /**
     * Empty until a customer is picked, so early list requests send an empty organId.
     */
    private String mCustomerId = "";
    private String mCustomerName = "";

    private LinearLayout layout_customer;
    private TextView tv_info;

    @Override
    public void onClick(View v) {
        // Both date fields open the same picker and differ only in how they set isStart; the
        // customer row and the organ field both open the chooser.
        switch (v.getId()) {
            case R.id.tv_start:
                isStart = true;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
            case R.id.tv_end:
                isStart = false;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
            case R.id.layout_customer:
            case R.id.etSendOutOrgan:
                Intent intent = new Intent(getActivity(), CustomerChooseActivity.class);

                String title = "", scanpTitle = "";
                // Type "7" asks the chooser for customer type "2" with send titles, and type "2"
                // asks for type "3" with receive titles. Any other type sends empty titles and no
                // customer type.
                if ("7".equals(operateType)) {
                    intent.putExtra("PARAM_CUSTOMER_TYPE", "2");
                    scanpTitle = getResources().getString(R.string.module_item_customer_scan_send);
                    title = getResources().getString(R.string.module_item_customer_choose_send);
                } else if ("2".equals(operateType)) {
                    intent.putExtra("PARAM_CUSTOMER_TYPE", "3");
                    scanpTitle = getResources().getString(R.string.module_item_customer_scan_receive);
                    title = getResources().getString(R.string.module_item_customer_choose_receive);
                }

                intent.putExtra("PARAM_TITLE", title);
                intent.putExtra("PARAM_TITLE_SCAN", scanpTitle);
                intent.putExtra("PARAM_SCAN_VISIBLE", true);
                startActivityForResult(intent, RequestCode_Customer);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume also reloads the list after returning from the scan or
        // code-detail screens.
        getList(mCustomerId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RequestCode_Customer:
                // Only an OK result changes the filter. A cancelled chooser leaves the customer
                // and the list as they were.
                if (resultCode == getActivity().RESULT_OK) {
                    // The picked organ's id filters later requests, and its name and info fill the
                    // two text views before the list is reloaded.
                    OrganBean bean = SelectCustomerUtils.onActivityResult(requestCode, resultCode, data);
                    mCustomerId = bean.getId();
                    mCustomerName = bean.getName();
                    etSendOutOrgan.setText(mCustomerName);
                    tv_info.setText(bean.getInfo());
                    getList(mCustomerId);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Fetches unconfirmed bills (isConfirm "0") of this screen's bill type for the current date
     * range and the given organ id.
     */
    private void getList(String organId) {
        mType = OPERATE_GET_LIST;

        // The user parameters from MyApp come first; the filter keys below are put into that map.
        Map<String, String> params = MyApp.getUserParams();
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("organId", organId);
        params.put("isConfirm", "0");
        params.put("billType", operateType);

        // The counter goes up before the handler is built, so this request carries the newest
        // number and any list reply still in flight becomes stale.
        mBaseRunnable = new BaseRunnable(getActivity(), replyHandler(OPERATE_GET_LIST, ++mListRequestSeq));
        mBaseRunnable.setTargetUrl("queryBillListAction.do");
        mBaseRunnable.setParams(params);
        // The dialog is closed by mHandler when the reply is handled.
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }


    private String confirmBillNo;

    /**
     * 驳回
     *
     * @param billNo
     */
    private void confirmCore(String billNo) {
        // confirmCore sends the reject request: cancelBillAction.do with the bill number, and the
        // reply tagged OPERATE_CONFIRM.
        mType = OPERATE_CONFIRM;
        confirmBillNo = billNo;

        Map<String, String> params = MyApp.getUserParams();
        params.put("billNo", billNo);

        // It reuses the current counter value, but replyHandler only checks numbers for list
        // replies, so a reject reply is never dropped.
        mBaseRunnable = new BaseRunnable(getActivity(), replyHandler(OPERATE_CONFIRM, mListRequestSeq));
        mBaseRunnable.setTargetUrl("cancelBillAction.do");
        mBaseRunnable.setParams(params);
        MyDialog.showProgressDialog(getActivity(), "提示", "正在进行驳回，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * Passes a reply to mHandler with mType set to the kind of request that produced it. A list
     * reply overtaken by a newer list request is dropped.
     */
    private Handler replyHandler(final String type, final int seq) {
        // Each request gets its own Handler, which captures that request's kind and number.
        return new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Example: a date change sends request 3 while request 2 is still pending; when
                // reply 2 arrives, 2 differs from 3 and the reply is consumed without reaching
                // mHandler.
                if (OPERATE_GET_LIST.equals(type) && seq != mListRequestSeq) {
                    return true;
                }
                // mType is set just before dispatch so the shared mHandler reads this reply as the
                // right kind, whatever request was sent since.
                mType = type;
                mHandler.dispatchMessage(msg);
                return true;
            }
        });
    }


    /**
     * Rebuilds the whole list from the reply's JSON array: each element becomes a BillEntity, and
     * its details array becomes ProductEntity children.
     */
    private void showData(String result) {
        List<BillEntity> billEntities = new ArrayList<>();
        // Null or empty input gives an empty bill list, which clears the screen.
        if (!StringHelper.isNullOrEmpty(result)) {

            JSONArray ja = JSONHelper.getJSONArray(result);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = null;

                try {
                    jo = ja.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Organ names are read once and stored on the bill; GroupHolder shows one or the
                // other depending on operateType.
                String fromName = JSONHelper.getString(jo, "fromOrgName");
                String toName = JSONHelper.getString(jo, "toOrgName");

                BillEntity be = new BillEntity();
                be.setIsChildNeedScan(JSONHelper.getString(jo, "isChildNeedScan"));
                be.setBillNo(JSONHelper.getString(jo, "billNo"));
                be.setDate(JSONHelper.getString(jo, "billDate"));
                be.setFromOrgId(JSONHelper.getString(jo, "fromOrgId"));
                be.setToOrgId(JSONHelper.getString(jo, "toOrgId"));
                be.setFromOrgName(fromName);
                be.setToOrgName(toName);


                // The product list is attached and the bill added before details are parsed, so a
                // bill whose details can't be read still shows with no children.
                List<ProductEntity> productEntityList = new ArrayList<>();
                be.setProductEntities(productEntityList);
                billEntities.add(be);

                // details is read as a string field and then parsed as an array.
                JSONArray productArray = JSONHelper.getJSONArray(JSONHelper.getString(jo, "details"));
                // When parsing gives no array, the bill keeps its empty product list.
                if (productArray != null) {
                    for (int j = 0; j < productArray.length(); j++) {
                        JSONObject productObject = JSONHelper.getJSONObject(productArray, j);
                        ProductEntity productEntity = new ProductEntity();
                        productEntity.setProductId(JSONHelper.getString(productObject, "productId"));
                        productEntity.setProductName(JSONHelper.getString(productObject, "productName"));
                        productEntity.setProductSpec(JSONHelper.getString(productObject, "specMode"));
                        productEntity.setProductNo(JSONHelper.getString(productObject, "mcode"));
                        productEntity.setIsChildNeedScan(JSONHelper.getString(productObject, "isChildNeedScan"));
                        // takeQuantity fills the product count and sjtotal fills the code count;
                        // ChildHolder shows these in tvCount and tvRealCount.
                        productEntity.setProductCount(JSONHelper.getString(productObject, "takeQuantity"));
                        productEntity.setIdcodeCount(JSONHelper.getString(productObject, "sjtotal"));
                        productEntity.setCartonWeight(JSONHelper.getString(productObject, "cartonWeight"));
                        productEntityList.add(productEntity);

                    }
                }
            }
        }

        // A fresh adapter is set on each call instead of updating the old one, and every group is
        // then expanded.
        BillAdapter adapter = new BillAdapter(getActivity(), billEntities);
        elData.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); ++i)
            elData.expandGroup(i);
    }

    /**
     * Asks the user before rejecting a bill. Only the OK button calls confirmCore; cancel just
     * closes the dialog.
     */
    private void confirm(final BillEntity bill) {
        DialogInterface.OnClickListener oklistener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmCore(bill.getBillNo());
            }
        };

        DialogInterface.OnClickListener cancellistener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };

        String message = String.format("确定驳回单据：%s吗？", bill.getBillNo());

        MyDialog.showAlertDialog(getActivity(), "提示", message, "确定", "取消", oklistener, cancellistener);
    }

    /**
     * Fills the start or end date, chosen by isStart, and refetches the list with the new range.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            String sbmonth = "";
            // DatePicker months count from 0, so the picked month is raised by one before
            // formatting.
            month++;
            // Single-digit values get a leading zero: month index 2 becomes 3 and is written "03",
            // and day 7 is written "07", giving the yyyy-MM-dd form the request uses.
            if (String.valueOf(month).length() == 1) {
                sbmonth = "0" + month;
            } else {
                sbmonth = "" + month;
            }
            String sbday = "";
            if (String.valueOf(day).length() == 1) {
                sbday = "0" + day;
            } else {
                sbday = "" + day;
            }
            if (isStart) {
                startDate = year + "-" + sbmonth + "-" + sbday;
                tv_start.setText(startDate);
            } else {
                endDate = year + "-" + sbmonth + "-" + sbday;
                tv_end.setText(endDate);
            }

            getList(mCustomerId);
        }
    };

    /**
     * Groups are bills and children are that bill's products, taken from the list showData built.
     */
    public class BillAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private List<BillEntity> mChilds;

        public BillAdapter(Context aContext, List<BillEntity> aChild) {
            mContext = aContext;
            mChilds = aChild;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Gives null when the bill has no products. getChildrenCount returns 0 for such a
            // bill, so no children are asked for.
            if (mChilds.get(groupPosition).getProductEntities() != null
                    && mChilds.get(groupPosition).getProductEntities().size() > 0)
                return mChilds.get(groupPosition).getProductEntities().get(childPosition);
            else
                return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A bill whose product list is null counts as having no children.
            return mChilds.get(groupPosition).getProductEntities() != null ? mChilds.get(groupPosition).getProductEntities().size() : 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.activity_bill_child_item, null);
                childHolder = new ChildHolder(convertView);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }

            final BillEntity bill = (BillEntity) mChilds.get(groupPosition);
            final ProductEntity productModel = (ProductEntity) getChild(groupPosition, childPosition);

            // The holder is updated and its listener reset on every bind, so a recycled row always
            // acts on the bill and product now shown in it.
            childHolder.update(productModel);
            childHolder.setListener(bill, productModel);

            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Gives null for an empty or null list instead of indexing into it.
            return mChilds != null && mChilds.size() > 0 ? mChilds.get(groupPosition) : null;
        }

        @Override
        public int getGroupCount() {
            return mChilds != null ? mChilds.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions, which change when the list is rebuilt; hasStableIds returns false
            // to match.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.activity_bill_group_item, null);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // The listeners are set again on each bind, so a recycled row's buttons act on the
            // bill it now shows.
            holder.update(mChilds.get(groupPosition));
            holder.setListener(mChilds.get(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable; the only action in a child row is the code-detail text.
            return false;
        }

        /**
         * Holds the views of one product row. update fills them, and setListener opens the code
         * details for that bill and product.
         */
        class ChildHolder {
            private View convertView;

            private TextView tvProductName;
            private TextView tvViewBoxCode;
            private TextView tvProductSpec;
            private TextView tvCount;
            private TextView tvRealCount;
            private TextView tv_product_no, tvProductWeight;

            public ChildHolder(View aCconvertView) {
                convertView = aCconvertView;
                tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
                tvViewBoxCode = (TextView) convertView.findViewById(R.id.tvViewBoxCode);
                tvProductSpec = (TextView) convertView.findViewById(R.id.tvProductSpec);
                tvCount = (TextView) convertView.findViewById(R.id.tvCount);
                tvRealCount = (TextView) convertView.findViewById(R.id.tvRealCount);
                tv_product_no = (TextView) convertView.findViewById(R.id.tv_product_no);
                tvProductWeight = (TextView) convertView.findViewById(R.id.tvProductWeight);

            }

            public void update(ProductEntity productModel) {
                tvProductName.setText(productModel.getProductName());
                tvProductSpec.setText(productModel.getProductSpec());
                tvCount.setText(productModel.getProductCount());
                // tvRealCount shows the code count (sjtotal), and tvCount shows the quantity
                // (takeQuantity).
                tvRealCount.setText(productModel.getIdcodeCount());
                tv_product_no.setText(productModel.getProductNo());
                tvProductWeight.setText(productModel.getCartonWeight());
            }

            public void setListener(final BillEntity bill, final ProductEntity productModel) {
                // Builds a new Bundle on each tap, so none of the fragment's shared bundle goes to
                // SendCodeDetailActivity.
                tvViewBoxCode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PARAM_BILLNO", bill.getBillNo());
                        bundle.putString("PARAM_REAL_COUNT", productModel.getIdcodeCount());
                        bundle.putString("PARAM_PRODUCTID", productModel.getProductId());
                        bundle.putString("PARAM_PRODUCTNAME", productModel.getProductName());
                        bundle.putString("PARAM_SPEC", productModel.getProductSpec());
                        Intent intent = new Intent(getActivity(), SendCodeDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * Holds the views of one bill row: number, date, organ name, and the scan and reject
         * buttons.
         */
        class GroupHolder {
            private TextView tvBillNo;
            private TextView tvDate;
            private Button btnConfirm;
            private TextView tvOrgan;
            private Button btnReject;

            public GroupHolder(View aCconvertView) {
                tvBillNo = (TextView) aCconvertView.findViewById(R.id.tvBillNo);
                tvDate = (TextView) aCconvertView.findViewById(R.id.tvDate);
                btnConfirm = (Button) aCconvertView.findViewById(R.id.btnConfirm);
                tvOrgan = (TextView) aCconvertView.findViewById(R.id.tvOrgan);
                btnReject = (Button) aCconvertView.findViewById(R.id.btnReject);

            }

            public void update(BillEntity model) {
                tvBillNo.setText(model.getBillNo());
                tvDate.setText(StringHelper.startString(model.getDate(), 10));

                // The confirm button is relabelled "扫码" (scan); its click opens the scan screen
                // and does not confirm the bill.
                btnConfirm.setText("扫码");

                // Type "7" shows the sending organ and makes reject visible. Type "2" shows the
                // receiving organ, and reject keeps the visibility it has in the layout.
                if ("7".equals(operateType)) {
                    tvOrgan.setText(model.getFromOrgName());
                    btnReject.setVisibility(View.VISIBLE);
                }
                else if ("2".equals(operateType)) {
                    tvOrgan.setText(model.getToOrgName());
                }

            }

            /**
             * Links the scan button to CollectorNoBillActivity and the reject button to the
             * confirm dialog for this bill.
             */
            public void setListener(final BillEntity model) {
                btnConfirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // These keys are written into the fragment's shared bundle, so each tap
                        // overwrites the last bill's values, and the extras the host put there go
                        // along too.
                        bundle.putString("billNo", model.getBillNo());
                        bundle.putString("EXTRA_OUTORGANNAME", model.getFromOrgName());
                        bundle.putString("EXTRA_INORGANNAME", model.getToOrgName());
                        bundle.putString("EXTRA_OUTORGANID", model.getFromOrgId());
                        bundle.putString("EXTRA_INORGANID", model.getToOrgId());
                        // The cast holds because showData always stores an ArrayList as the
                        // product list.
                        bundle.putSerializable("billDetail",
                                (Serializable) model.getProductEntities());
                        Intent intent = new Intent(getActivity(),
                                CollectorNoBillActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                btnReject.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reject goes through the confirm dialog first; confirmCore runs only if
                        // the user taps OK.
                        confirm(model);
                    }
                });
            }
        }

    }
}
