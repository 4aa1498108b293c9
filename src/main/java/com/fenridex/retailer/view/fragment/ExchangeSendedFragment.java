/*
 * Shows the confirmed bills of one chosen organ within a date range as an expandable list, with
 * each bill a group and its product lines as children, and lets the user open the code details of
 * a line. The bill type comes from the first fragment argument, and the host activity must match
 * it. Changing a date or the customer, resuming, or pulling to refresh calls getList, which runs
 * queryBillListAction.do on a background executor. Each reply passes through replyHandler, which
 * tags it with the request kind and a sequence number, then into mHandler, which feeds showData.
 * confirmCore sends cancelBillAction.do for one bill and reloads the list when that succeeds.
 */
package com.fenridex.retailer.view.fragment;

import android.app.Activity;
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
import com.fenridex.retailer.view.activity.CustomerChooseActivity;
import com.fenridex.retailer.view.activity.ExchangeSendManageActivity;
import com.fenridex.retailer.view.activity.ReturnBillManageActivity;
import com.fenridex.retailer.view.activity.SendCodeDetailActivity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for the date fields and the customer picker, since
 * setListener passes this to them and onClick dispatches on the view id.
 */
public class ExchangeSendedFragment extends AppBaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Values for mType: "0" marks a list request and "1" a reject request; mHandler branches on
     * them only for replies with code 0.
     */
    private static final String OPERATE_GET_LIST = "0";
    private static final String OPERATE_CONFIRM = "1";
    private String mParam1;
    private String mParam2;
    /**
     * Request code for the customer picker; onActivityResult handles only this code itself and
     * passes any other code to the superclass.
     */
    public static final int RequestCode_Customer = 0;


    private LinearLayout layout_customer;
    private EditText etSendOutOrgan;
    private TextView tv_info;
    private TextView tv_start;
    private TextView tv_end;
    /**
     * Both bounds are yyyy-MM-dd strings sent as startDate and endDate; initView fills them with
     * DateTimeHelper.getLastMonth and today, and the date picker overwrites one bound at a time.
     */
    private String endDate = "";
    private String startDate = "";
    private String isComplete = "0";//是否已验货
    private ExpandableListView elData;
    LinearLayout layout_empty;
    /**
     * Replaced by a new runnable on every request, so it only refers to the latest one; the one
     * built in initView carries mHandler directly, without a type tag.
     */
    private BaseRunnable mBaseRunnable;
    Context context;
    private Bundle bundle;
    private String confirmBillNo;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Chooses which bound the shared date listener writes: onClick sets it to true for the start
     * field and to false for the end field just before opening the picker.
     */
    boolean isStart = true;
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            String strMonth;
            // DatePicker months are zero-based, so index 8 becomes 9 and is then padded to "09";
            // days below 10 get the same leading zero, so 5 becomes "05".
            month = month + 1;
            if (String.valueOf(month).length() == 1) {
                strMonth = "0" + month;
            } else {
                strMonth = month + "";
            }
            String strDay;
            if (String.valueOf(day).length() == 1) {
                strDay = "0" + day;
            } else {
                strDay = day + "";
            }
            if (isStart) {
                startDate = year + "-" + strMonth + "-" + strDay;
                tv_start.setText(startDate);
            } else {
                endDate = year + "-" + strMonth + "-" + strDay;
                tv_end.setText(endDate);
            }
            //更新商品列表
            getList(mCustomerId);
        }
    };
    /**
     * Kind of the request whose reply is being handled; it is set when a request starts and set
     * again by replyHandler just before each reply reaches mHandler.
     */
    private String mType = OPERATE_GET_LIST;
    /**
     * Counts list requests: getList increments it before each one, and replyHandler drops any list
     * reply whose captured number is no longer current. If the date is changed twice quickly,
     * requests 3 and 4 are both in flight and only the reply to 4 is shown.
     */
    private int mListRequestSeq = 0;
    /**
     * Empty until a customer is picked, so list requests made before then send an empty organId.
     */
    private String mCustomerId = "";
    private String mCustomerName = "";

    /**
     * param1 becomes the bill type that initView reads and getList sends as billType; param2 is
     * only stored in mParam2.
     */
    public static ExchangeSendedFragment newInstance(String param1, String param2) {
        ExchangeSendedFragment fragment = new ExchangeSendedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ExchangeSendedFragment() {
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exchange_sended, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //更新商品列表
        getList(mCustomerId);
    }

    /**
     * Bill type copied from mParam1 in initView; "1" selects the normal receiving flow, and "7"
     * and "2" select the return flows, as the comments in initView mark.
     */
    String operateType = "";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start:
                isStart = true;
                MyDialog.showDatePickerDialog(getActivity(),
                        mDateSetListener).show();
                break;
            case R.id.tv_end:
                isStart = false;
                MyDialog.showDatePickerDialog(getActivity(),
                        mDateSetListener).show();
                break;
            // The organ field and its row both open the customer picker. The bill type decides the
            // customer type passed and which title strings are used; any other type sends empty
            // titles and no customer type.
            case R.id.etSendOutOrgan:
            case R.id.layout_customer:
                Intent intent = new Intent(getActivity(), CustomerChooseActivity.class);
                String title_choose = "";
                String title_scan = "";
                if ("1".equals(operateType)) {
                    intent.putExtra("PARAM_CUSTOMER_TYPE", "2");
                    title_choose = getResources().getString(R.string.module_item_customer_choose_receive);
                    title_scan = getResources().getString(R.string.module_item_customer_scan_receive);
                } else if ("7".equals(operateType)) {
                    intent.putExtra("PARAM_CUSTOMER_TYPE", "2");
                    title_choose = getResources().getString(R.string.module_item_customer_choose_send);
                    title_scan = getResources().getString(R.string.module_item_customer_scan_send);
                } else if ("2".equals(operateType)) {
                    intent.putExtra("PARAM_CUSTOMER_TYPE", "3");
                    title_choose = getResources().getString(R.string.module_item_customer_choose_receive);
                    title_scan = getResources().getString(R.string.module_item_customer_scan_receive);
                }

                intent.putExtra("PARAM_TITLE", title_choose);
                intent.putExtra("PARAM_TITLE_SCAN", title_scan);
                intent.putExtra("PARAM_SCAN_VISIBLE", true);
                startActivityForResult(intent, RequestCode_Customer);
                break;
        }
    }

    protected void initView(View view) {
        context = getActivity();
        // Relies on onCreate having already read the arguments, since the bill type comes from
        // mParam1.
        operateType = mParam1;

        // The casts require the host to be ExchangeSendManageActivity for type "1" and
        // ReturnBillManageActivity for "7" or "2"; any other host makes the cast throw
        // ClassCastException.
        if ("1".equals(operateType)) {//正常收货
            bundle = ((ExchangeSendManageActivity) getActivity()).getBundle();
        } else if ("7".equals(operateType) || "2".equals(operateType)) {//退货
            bundle = ((ReturnBillManageActivity) getActivity()).getBundle();
        }

        layout_empty = (LinearLayout) view.findViewById(R.id.layout_empty);
        layout_customer = (LinearLayout) view.findViewById(R.id.layout_customer);
        tv_info = (TextView) view.findViewById(R.id.tv_info);
        etSendOutOrgan = (EditText) view.findViewById(R.id.etSendOutOrgan);
        elData = (ExpandableListView) view.findViewById(R.id.elData);

        tv_start = (TextView) view.findViewById(R.id.tv_start);
        tv_end = (TextView) view.findViewById(R.id.tv_end);
        // The default range runs from the value of DateTimeHelper.getLastMonth to today, so the
        // first list request covers that span.
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);

        // Built before any request so mBaseRunnable is never null; getList and confirmCore replace
        // it with runnables whose handlers carry a request tag.
        mBaseRunnable = new BaseRunnable(context, mHandler);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        // Pull-to-refresh reloads with the current customer and dates; mHandler switches the
        // spinner off for every reply it receives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //更新商品列表
                getList(mCustomerId);
            }
        });

        setListener();
    }

    protected void setListener() {
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        etSendOutOrgan.setOnClickListener(this);
        layout_customer.setOnClickListener(this);
        // Returning true consumes the group click, so groups cannot be collapsed and stay expanded
        // as showData leaves them.
        elData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCode_Customer) {
            // Only RESULT_OK updates anything, so cancelling the picker keeps the previous
            // customer and list.
            if (resultCode == Activity.RESULT_OK) {
                OrganBean organBean = SelectCustomerUtils.onActivityResult(requestCode, resultCode, data);
                // The picked id is used as organId for every later list request, including those
                // made by date changes and refreshes.
                mCustomerId = organBean.getId();
                mCustomerName = organBean.getName();
                etSendOutOrgan.setText(mCustomerName);
                tv_info.setText(organBean.getInfo());

                //更新商品列表
                getList(mCustomerId);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the query from the user parameters plus organ, date range and bill type, then runs it
     * off the main thread and shows a progress dialog until a reply arrives.
     */
    private void getList(String organId) {
        // Also set here, although the reply path takes its kind from replyHandler.
        mType = OPERATE_GET_LIST;
        Map<String, String> params = MyApp.getUserParams();
        params.put("organId", organId);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        // Only confirmed bills are requested; billSort is added only for type "1".
        params.put("isConfirm", "1");//是否确认
        params.put("billType", operateType);
        if ("1".equals(operateType)) {//正常收货
            params.put("billSort", "2");
        }
        // The pre-increment gives each list request a new number, which replyHandler compares with
        // the counter when the reply arrives.
        mBaseRunnable = new BaseRunnable(context, replyHandler(OPERATE_GET_LIST, ++mListRequestSeq));
        mBaseRunnable.setTargetUrl("queryBillListAction.do");
        mBaseRunnable.setParams(params);
        // Closed by mHandler for any reply that is not dropped; when a list reply is dropped, the
        // reply to the newer request closes the dialog instead.
        MyDialog.showProgressDialog(context, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * Sends a reject for one bill number; when the reply code is 0, mHandler reloads the list with
     * the same customer and dates.
     */
    private void confirmCore(String confirmBillNo) {
        mType = OPERATE_CONFIRM;
        this.confirmBillNo = confirmBillNo;
        Map<String, String> params = MyApp.getUserParams();
        params.put("billNo", confirmBillNo);

        // Passes the current counter, but replyHandler checks the counter only for list replies,
        // so a reject reply is never dropped, even if a list request starts meanwhile.
        mBaseRunnable = new BaseRunnable(context, replyHandler(OPERATE_CONFIRM, mListRequestSeq));
        mBaseRunnable.setTargetUrl("cancelBillAction.do");
        mBaseRunnable.setParams(params);

        MyDialog.showProgressDialog(context, "提示", "正在进行驳回，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * Passes a reply to mHandler with mType set to the kind of request that produced it. A list
     * reply overtaken by a newer list request is dropped.
     */
    private Handler replyHandler(final String type, final int seq) {
        return new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (OPERATE_GET_LIST.equals(type) && seq != mListRequestSeq) {
                    return true;
                }
                // Setting mType from the captured kind, rather than keeping the value from the
                // last request start, means a reject reply that arrives after a list request began
                // is still handled as a reject and not parsed as list data.
                mType = type;
                mHandler.dispatchMessage(msg);
                return true;
            }
        });
    }

    /**
     * Every reply closes the progress dialog and the pull-to-refresh spinner before branching, so
     * both clear even on failure. The branch for code 0 reads mType, which replyHandler sets to
     * the kind of request that produced the reply.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unused")
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                // For codes -1 and -2, the empty view is shown and showData(null) installs an
                // adapter with no groups, which clears the bills shown before.
                case -2:
                case -1:
                    layout_empty.setVisibility(View.VISIBLE);
                    showData(null);
                    break;
                // Code -9 only shows msg.obj as a toast and leaves the current list as it is.
                case -9://服务器接失败
                    MyDialog.showToast(context, (String) msg.obj);
                    break;
                case 0:
                    // For code 0, msg.obj is a string array whose element at index 1 holds the
                    // bill JSON passed to showData.
                    String[] strArray = (String[]) msg.obj;
                    if (mType.equals(OPERATE_GET_LIST)) {
                        layout_empty.setVisibility(View.GONE);
                        showData(strArray[1]);
                    }
                    //驳回操作
                    else if (mType.equals(OPERATE_CONFIRM)) {
                        //更新商品列表
                        getList(mCustomerId);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Builds the whole bill list from the JSON text and installs a new adapter; a null or empty
     * string gives an adapter with no groups, which empties the view.
     */
    private void showData(String objString) {
        List<BillEntity> billEntityList = new ArrayList<>();
        if (!StringHelper.isNullOrEmpty(objString)) {
            JSONArray array = JSONHelper.getJSONArray(objString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = null;
                try {
                    object = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String fromOrgName = JSONHelper.getString(object, "fromOrgName");
                String toOrgName = JSONHelper.getString(object, "toOrgName");
                BillEntity billEntity = new BillEntity();
                billEntity.setIsChildNeedScan(JSONHelper.getString(object, "isChildNeedScan"));
                billEntity.setBillNo(JSONHelper.getString(object, "billNo"));//单据号
                billEntity.setDate(JSONHelper.getString(object, "billDate"));//日期
                billEntity.setFromOrgId(JSONHelper.getString(object, "fromOrgId"));
                billEntity.setToOrgId(JSONHelper.getString(object, "toOrgId"));
                billEntity.setBillStatus(JSONHelper.getString(object, "billStatus"));//订单状态
                billEntity.setFromOrgName(fromOrgName);
                billEntity.setToOrgName(toOrgName);

                // The child list is attached and the bill is added before its details are parsed,
                // so the loop below fills the same list that the entity holds.
                List<ProductEntity> childList = new ArrayList<>();
                billEntity.setProductEntities(childList);
                billEntityList.add(billEntity);

                // details arrives as a nested JSON string and is parsed separately; when
                // JSONHelper returns null for it, the bill keeps an empty product list.
                String strDetail = JSONHelper.getString(object, "details");
                JSONArray arrayDetail = JSONHelper.getJSONArray(strDetail);
                if (arrayDetail != null) {
                    for (int j = 0; j < arrayDetail.length(); j++) {
                        JSONObject objectDetail = JSONHelper.getJSONObject(arrayDetail, j);
                        ProductEntity childEntity = new ProductEntity();
                        childEntity.setProductId(JSONHelper.getString(objectDetail, "productId"));
                        childEntity.setProductName(JSONHelper.getString(objectDetail, "productName"));
                        childEntity.setProductSpec(JSONHelper.getString(objectDetail, "specMode"));
                        childEntity.setProductNo(JSONHelper.getString(objectDetail, "mcode"));
                        childEntity.setIsChildNeedScan(JSONHelper.getString(objectDetail, "isChildNeedScan"));
                        // takeQuantity fills the count shown in tvCount, and sjtotal fills the one
                        // shown in tvRealCount and passed on as PARAM_REAL_COUNT.
                        childEntity.setProductCount(JSONHelper.getString(objectDetail, "takeQuantity"));
                        childEntity.setIdcodeCount(JSONHelper.getString(objectDetail, "sjtotal"));
                        childEntity.setCartonWeight(JSONHelper.getString(objectDetail, "cartonWeight"));
                        childList.add(childEntity);
                    }
                }
            }
        }

        // A new adapter is created on each call instead of updating the old one; every group is
        // then expanded, and the group click listener keeps them expanded.
        BillAdapter billAdapter = new BillAdapter(this.context, billEntityList);
        elData.setAdapter(billAdapter);
        for (int i = 0; i < billAdapter.getGroupCount(); i++) {
            elData.expandGroup(i);
        }
    }

    /**
     * Asks the user to confirm the reject of the given bill; only the positive button calls
     * confirmCore, and the negative button just cancels the dialog.
     */
    private void confirm(BillEntity billEntity) {

        DialogInterface.OnClickListener oklistenr = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmCore(billEntity.getBillNo());
            }
        };
        DialogInterface.OnClickListener cancellistenr = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };

        // The prompt names the bill number, so the user sees which bill the reject applies to.
        String msg = String.format("确定驳回单据：%s吗？", billEntity.getBillNo());
        MyDialog.showAlertDialog(context, "提示", msg, "确定", "取消", oklistenr, cancellistenr);
    }

    /**
     * Groups are the bills in mChilds and children are each bill's product lines; positions serve
     * as ids, and hasStableIds reports them as not stable.
     */
    public class BillAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private List<BillEntity> mChilds;

        public BillAdapter(Context context, List<BillEntity> childs) {
            this.mContext = context;
            mChilds = childs;
        }

        @Override
        public int getGroupCount() {
            // A null list counts as zero groups instead of failing.
            return mChilds == null ? 0 : mChilds.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Assumes groupPosition is valid; a bill without a product list counts as having zero
            // children.
            return (mChilds.get(groupPosition).getProductEntities() == null ? 0 : mChilds.get(groupPosition).getProductEntities().size());
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns null for an empty list instead of indexing into it.
            if (mChilds != null && mChilds.size() > 0) {
                return mChilds.get(groupPosition);
            }
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null when the bill has no product list or an empty one; otherwise
            // childPosition must be within the list.
            if (mChilds.get(groupPosition).getProductEntities() != null && mChilds.get(groupPosition).getProductEntities().size() > 0) {
                return mChilds.get(groupPosition).getProductEntities().get(childPosition);
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            // Inflates and tags a holder only for new rows; recycled rows reuse the holder stored
            // in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_bill_group_item_dealed, null);
                groupHolder = new GroupHolder(convertView);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            groupHolder.update(mChilds.get(groupPosition));

            return convertView;
        }

        /**
         * Caches the four group text views so a recycled row is filled without repeating the
         * lookups.
         */
        class GroupHolder {
            private TextView tvBillNo, tvDate, tvOrgan, tv_bill_status;

            public GroupHolder(View view) {
                tvBillNo = (TextView) view.findViewById(R.id.tvBillNo);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                tv_bill_status = (TextView) view.findViewById(R.id.tv_bill_status);
                tvOrgan = (TextView) view.findViewById(R.id.tvOrgan);
            }

            public void update(BillEntity data) {
                tvBillNo.setText(data.getBillNo());
                tvDate.setText(StringHelper.startString(data.getDate(), 10));
                // Type "7" shows the sending organ, and every other type shows the receiving
                // organ.
                if ("7".equals(operateType)) {
                    tvOrgan.setText(data.getFromOrgName());
                } else {
                    tvOrgan.setText(data.getToOrgName());
                }
                tv_bill_status.setText(data.getBillStatus());
            }
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_receiving_confirm_child_child_item, null);
                childHolder = new ChildHolder(convertView);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            final BillEntity billEntity = mChilds.get(groupPosition);
            final ProductEntity childEntitys = (ProductEntity) getChild(groupPosition, childPosition);
            childHolder.update(childEntitys);
            childHolder.setListener(billEntity, childEntitys);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows are not selectable, so only the code button inside a row reacts to a
            // click.
            return false;
        }

        class ChildHolder {
            private View convertView;
            private TextView tvProductName, tvProductSpec, tvCount, tvRealCount;
            private TextView tv_product_no;
            private TextView tv_product_weight;
            private TextView tvViewBoxCode;

            public ChildHolder(View convertView) {
                this.convertView = convertView;
                tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
                tvViewBoxCode = (TextView) convertView.findViewById(R.id.tvViewBoxCode);
                // The code button is made visible for every row this adapter builds, whatever the
                // layout's default is.
                tvViewBoxCode.setVisibility(View.VISIBLE);
                tvProductSpec = (TextView) convertView.findViewById(R.id.tvProductSpec);
                tvCount = (TextView) convertView.findViewById(R.id.tvCount);
                tvRealCount = (TextView) convertView.findViewById(R.id.tvRealCount);
                tv_product_no = (TextView) convertView.findViewById(R.id.tv_product_no);
                tv_product_weight = (TextView) convertView.findViewById(R.id.tvCartonWeight);
            }

            /**
             * Every field is set on each update, so a recycled row never keeps text from the
             * product it showed before.
             */
            public void update(ProductEntity data) {
                tvProductName.setText(data.getProductName());
                tvProductSpec.setText(data.getProductSpec());
                tvCount.setText(data.getProductCount());
                tvRealCount.setText(data.getIdcodeCount());
                tv_product_no.setText(data.getProductNo());
                tv_product_weight.setText(data.getCartonWeight());
            }

            /**
             * Opens SendCodeDetailActivity for this bill and product, passing the bill number and
             * product id together with the real count, name and spec.
             */
            public void setListener(final BillEntity bill, final ProductEntity product) {
                tvViewBoxCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle data = new Bundle();
                        data.putString("PARAM_BILLNO", bill.getBillNo());
                        data.putString("PARAM_REAL_COUNT", product.getIdcodeCount());
                        data.putString("PARAM_PRODUCTID", product.getProductId());
                        data.putString("PARAM_PRODUCTNAME", product.getProductName());
                        data.putString("PARAM_SPEC", product.getProductSpec());
                        Intent intent = new Intent(getActivity(), SendCodeDetailActivity.class);
                        intent.putExtras(data);
                        startActivity(intent);
                    }
                });
            }
        }
    }

}
