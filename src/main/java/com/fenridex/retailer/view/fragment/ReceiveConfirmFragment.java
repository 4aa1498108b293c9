/*
 * Lists receiving bills for a date range, optionally filtered by sending organization, and lets
 * the user receive each bill by scanning, by a confirm screen, or by a one-step sign-off. initView
 * sets a default range and loads the list. getList and confirmCore each post a BaseRunnable to the
 * shared executor, and both report back through mHandler. mType records which of the two requests
 * was posted last, and the handler uses it to choose between rendering the list and reporting a
 * confirmation. showData turns the reply JSON into BillEntity and ProductEntity objects for
 * BillAdapter, whose group buttons call scan, confirmReceive or confirm. The date fields, the
 * chosen customer and the Bundle from the host activity are shared across all of these calls.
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
import com.fenridex.retailer.view.activity.ConfirmReceiveActivity;
import com.fenridex.retailer.view.activity.CustomerChooseActivity;
import com.fenridex.retailer.view.activity.ReceiveManageActivity;
import com.fenridex.retailer.view.activity.receiving.ReceivingCodeDetailActivity;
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

public class ReceiveConfirmFragment extends AppBaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String OPERATE_GET_LIST = "0";
    private static final String OPERATE_CONFIRM = "1";

    private String mParam1;
    private String mParam2;

    private Bundle bundle;
    private BaseRunnable mBaseRunnable;

    LinearLayout layout_empty;
    SwipeRefreshLayout swipeRefreshLayout;

    private EditText etSendOutOrgan;
    private TextView tv_info;
    private TextView tv_start;
    private TextView tv_end;

    private LinearLayout layout_customer;
    private ExpandableListView elData;

    private String endDate = "";
    private String startDate = "";
    /**
     * Sent unchanged as isComplete with every list request; nothing in this class assigns it
     * again.
     */
    private String isComplete = "0";
    /**
     * Tells the shared mDateSetListener which field to write; onClick sets it just before opening
     * the picker.
     */
    boolean isStart = true;
    /**
     * Request code for the customer picker; confirmReceive uses 4, and onActivityResult tells the
     * two apart by these values.
     */
    public static final int RequestCode_Customer = 0;

    /**
     * Set just before each request is posted and read when the reply reaches mHandler.
     */
    private String mType = "0";//0:列表查询  1：确认收货

    /**
     * Stays empty until a customer is picked, and is passed as fromOrganId even when empty.
     */
    private String mCustomerId = "";
    private String mCustomerName = "";

    /**
     * Kept so the success dialog in mHandler can name the bill after the reply arrives.
     */
    private String confirmBillNo;

    /**
     * Values placed in the arguments Bundle are restored by the framework when the fragment is
     * recreated, and onCreate reads them back.
     */
    public static ReceiveConfirmFragment newInstance(String param1, String param2) {
        ReceiveConfirmFragment fragment = new ReceiveConfirmFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receive_confirm, container, false);
        initView(view);
        return view;
    }

    protected void initView(View view) {
        // Casts the host to ReceiveManageActivity, so this fragment only works inside that
        // activity; any other host throws ClassCastException here.
        bundle = ((ReceiveManageActivity) getActivity()).getBundle();

        etSendOutOrgan = (EditText) view.findViewById(R.id.etSendOutOrgan);
        layout_customer = (LinearLayout) view.findViewById(R.id.layout_customer);
        layout_empty = (LinearLayout) view.findViewById(R.id.layout_empty);
        tv_info = (TextView) view.findViewById(R.id.tv_info);

        elData = (ExpandableListView) view.findViewById(R.id.elData);
        mBaseRunnable = new BaseRunnable(getActivity(), mHandler);
        tv_start = (TextView) view.findViewById(R.id.tv_start);
        tv_end = (TextView) view.findViewById(R.id.tv_end);

        // The default range runs from DateTimeHelper.getLastMonth() to today, and the end date is
        // formatted yyyy-MM-dd to match what the date picker writes.
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        // Pull-to-refresh reloads with the current dates and customer; mHandler stops the spinner
        // when any reply arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList(mCustomerId);
            }
        });

        setListener();
        // Loads the list as soon as the view exists, with mCustomerId still empty.
        getList(mCustomerId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The text field and its surrounding layout both open the customer picker, whose
            // result comes back to onActivityResult under RequestCode_Customer.
            case R.id.etSendOutOrgan:
            case R.id.layout_customer:

                String scanTitle = getResources().getString(R.string.module_item_customer_scan_send);
                String chooseTitle = getResources().getString(R.string.module_item_customer_choose_send);

                Intent intent = new Intent(getActivity(), CustomerChooseActivity.class);
                intent.putExtra("PARAM_TITLE", chooseTitle);
                intent.putExtra("PARAM_TITLE_SCAN", scanTitle);
                intent.putExtra("PARAM_SCAN_VISIBLE", true);
                intent.putExtra("PARAM_CUSTOMER_TYPE", "1");
                startActivityForResult(intent, RequestCode_Customer);
                break;
            case R.id.tv_end:
                // Both date fields share one listener, so isStart must be set before the picker
                // opens.
                isStart = false;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
            case R.id.tv_start:
                isStart = true;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
            default:
                break;
        }
    }

    /**
     * 设置监听
     */
    protected void setListener() {
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        etSendOutOrgan.setOnClickListener(this);
        layout_customer.setOnClickListener(this);
        // Returning true consumes group clicks, so bills cannot be collapsed; together with
        // expandGroup in showData, every bill stays expanded.
        elData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a customer is picked, the filter and the labels are updated and the list is
        // reloaded; the early return keeps super from being called twice.
        if (requestCode == RequestCode_Customer && resultCode == getActivity().RESULT_OK) {
            OrganBean mOrganBean = SelectCustomerUtils.onActivityResult(requestCode, resultCode, data);
            mCustomerId = mOrganBean.getId();
            mCustomerName = mOrganBean.getName();
            etSendOutOrgan.setText(mCustomerName);
            tv_info.setText(mOrganBean.getInfo());

            getList(mCustomerId);
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Request 4 is the confirm screen from confirmReceive; a RESULT_OK from it reloads the
        // list so the received bill drops off.
        if (resultCode == getActivity().RESULT_OK && requestCode == 4)
            getList(mCustomerId);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getList(String orgId) {
        // Marks the pending reply as a list reply before the request starts, so mHandler renders
        // it with showData.
        mType = "0";

        // The base parameters come from MyApp.getUserParams, and the filter fields are added on
        // top of them.
        Map<String, String> params = MyApp.getUserParams();
        params.put("fromOrganId", orgId);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("isComplete", isComplete);

        // Each request gets its own runnable, carrying its own target URL and parameters.
        mBaseRunnable = new BaseRunnable(getActivity(), mHandler);
        mBaseRunnable.setTargetUrl("queryBillReceiveAction.do");
        mBaseRunnable.setParams(params);

        // The progress dialog stays open until mHandler dismisses it on the reply.
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * 签收
     */
    private void confirm(final BillEntity bill) {
        // An idcodeCount that is not an integer string makes Integer.valueOf throw, and no
        // dialog is shown.
        // For example, products with counts "3" and "5" show "共8件" in the prompt.
        int count = 0;
        // The count is summed over every product of the bill but only appears in the prompt;
        // confirmCore sends just the bill number.
        for (ProductEntity productEntity : bill.getProductEntities()) {
            try {
                count += Integer.valueOf(productEntity.getIdcodeCount());
            } catch (NumberFormatException e) {
                return;
            }
        }
        // Only the OK button leads to the server call; Cancel closes the dialog without sending
        // anything.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                confirmCore(bill.getBillNo());
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        String msg = String.format("单据：%s(共%d件)\n确认按条码数量签收入库？", bill.getBillNo(), count);
        MyDialog.showAlertDialog(getActivity(), "提示", msg, "确定", "取消", okListener, cancelListener);
    }

    /**
     * 扫码
     *
     * @param bill
     */
    private void scan(final BillEntity bill) {
        // Writes into the Bundle shared with the host activity, so these keys replace the ones
        // left by any earlier bill before the scan screen opens.
        bundle.putString("billNo", bill.getBillNo());
        bundle.putString("EXTRA_OUTORGANNAME", bill.getFromOrgName());
        bundle.putString("EXTRA_INORGANNAME", bill.getToOrgName());
        bundle.putString("EXTRA_OUTORGANID", bill.getFromOrgId());
        bundle.putString("EXTRA_INORGANID", bill.getToOrgId());
        // The product list is cast to Serializable; showData supplies an ArrayList, which is
        // serializable.
        bundle.putSerializable("billDetail", (Serializable) bill.getProductEntities());

        Intent intent = new Intent(getActivity(), CollectorNoBillActivity.class);
        intent.putExtras(bundle);
        // Started without a request code, so returning from scanning does not reload the list.
        startActivity(intent);
    }

    /**
     * 确认收货
     *
     * @param bill
     */
    private void confirmReceive(final BillEntity bill) {
        // Uses the same shared Bundle keys as scan, but billDetail here holds the whole BillEntity
        // rather than only its product list.
        bundle.putString("billNo", bill.getBillNo());
        bundle.putString("EXTRA_OUTORGANNAME", bill.getFromOrgName());
        bundle.putString("EXTRA_INORGANNAME", bill.getToOrgName());
        bundle.putString("EXTRA_OUTORGANID", bill.getFromOrgId());
        bundle.putString("EXTRA_INORGANID", bill.getToOrgId());
        bundle.putSerializable("billDetail", bill);

        Intent intent = new Intent(getActivity(), ConfirmReceiveActivity.class);
        intent.putExtras(bundle);
        // Request code 4 lets onActivityResult reload the list when this screen returns RESULT_OK.
        startActivityForResult(intent, 4);
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String month, day;
            // monthOfYear is zero-based, so 1 is added, and single digits get a leading zero; for
            // example monthOfYear 2 and dayOfMonth 7 give "03" and "07", matching the yyyy-MM-dd
            // form set in initView.
            if (String.valueOf(monthOfYear + 1).length() == 1)
                month = "0" + (monthOfYear + 1);
            else
                month = "" + (monthOfYear + 1);
            if (String.valueOf(dayOfMonth).length() == 1)
                day = "0" + dayOfMonth;
            else
                day = "" + dayOfMonth;
            // isStart, set in onClick, decides which end of the range this pick replaces.
            if (isStart) {
                startDate = year + "-" + month + "-" + day;
                tv_start.setText(startDate);
            } else {
                endDate = year + "-" + month + "-" + day;
                tv_end.setText(endDate);
            }

            // Any date change reloads the list at once with the new range.
            getList(mCustomerId);
        }
    };

    /**
     * 确认收货
     *
     * @param confirmBillNo
     */
    private void confirmCore(final String confirmBillNo) {
        // Switches the handler to confirmation mode and stores the bill number before posting, so
        // the success dialog can show it.
        mType = "1";
        this.confirmBillNo = confirmBillNo;
        Map<String, String> params = MyApp.getUserParams();
        // Only the bill number is added to the user parameters; the item count shown in the prompt
        // is not sent.
        params.put("billNo", confirmBillNo);

        mBaseRunnable = new BaseRunnable(getActivity(), mHandler);
        mBaseRunnable.setTargetUrl("completeBillReceiveAction.do");
        mBaseRunnable.setParams(params);

        MyDialog.showProgressDialog(getActivity(), "提示", "正在进行确认，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * A Handler built without an explicit Looper binds to the thread that creates the fragment, so
     * replies from the executor are handled on that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every reply, successful or not, closes the progress dialog and stops the refresh
            // spinner.
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 0:
                    // On success obj is a String array, and for list replies its second element
                    // holds the bills JSON.
                    String[] str = (String[]) msg.obj;
                    if (mType.equals("0")) {
                        layout_empty.setVisibility(View.GONE);
                        showData(str[1]);
                    }
                    if (mType.equals("1")) {
                        // The shared unconfirmed-bill counter is decreased by one but never below
                        // zero; 3 becomes 2, and 0 stays 0.
                        int unconfirmedBillCount = MyApp.getUnconfirmedBillCount();
                        if (unconfirmedBillCount > 0)
                            MyApp.setUnconfirmedBillCount((unconfirmedBillCount - 1));

                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Pressing OK reloads the list, so the bill just confirmed no
                                // longer appears.
                                dialog.dismiss();

                                //强制刷新
                                getList(mCustomerId);

                            }
                        };
                        String msgString = String.format("订单号：%s" + " 收货确认成功", confirmBillNo);
                        MyDialog.showAlertDialog(getActivity(), "收货确认", msgString, "确定", "", okListener, null);
                    }
                    break;
                case -9:
                    // For this code, obj holds a message string that is shown as a toast, and the
                    // list is left as it was.
                    MyDialog.showToast(getActivity(), (String) msg.obj);
                    break;
                case -2:
                case -1:
                    // For codes -1 and -2, the empty view is shown and showData(null) installs an
                    // empty adapter, clearing any bills left from before.
                    layout_empty.setVisibility(View.VISIBLE);
                    showData(null);
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    /**
     * 展示单据列表
     *
     * @param json
     */
    private void showData(String json) {
        List<BillEntity> dataList = new ArrayList<BillEntity>();
        // A null or empty reply skips parsing, which leaves dataList empty, so the adapter set
        // below clears the list.
        if (!StringHelper.isNullOrEmpty(json)) {
            JSONArray billArray = JSONHelper.getJSONArray(json);
            String fromOrgName = "";
            String toOrgName = "";
            List<ProductEntity> productEntityList = null;

            for (int i = 0; i < billArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    // If an element cannot be read as an object, the exception is only printed and
                    // jsonObject stays null for the field reads that follow.
                    jsonObject = billArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                fromOrgName = JSONHelper.getString(jsonObject, "fromOrgName");
                toOrgName = JSONHelper.getString(jsonObject, "toOrgName");

                BillEntity billEntity = new BillEntity();
                billEntity.setIsChildNeedScan(JSONHelper.getString(jsonObject, "isChildNeedScan"));
                billEntity.setBillNo(JSONHelper.getString(jsonObject, "billNo"));
                billEntity.setDate(JSONHelper.getString(jsonObject, "billDate"));
                billEntity.setFromOrgId(JSONHelper.getString(jsonObject, "fromOrgId"));
                billEntity.setToOrgId(JSONHelper.getString(jsonObject, "toOrgId"));
                billEntity.setFromOrgName(fromOrgName);
                billEntity.setToOrgName(toOrgName);
                billEntity.setDeliveryType(JSONHelper.getString(jsonObject, "deliveryType"));
                // Each bill gets a new product list, attached before it is filled, so the products
                // added below end up in this bill.
                productEntityList = new ArrayList<ProductEntity>();
                billEntity.setProductEntities(productEntityList);
                dataList.add(billEntity);

                // The details field is read as a string and parsed again; when this yields null,
                // the bill keeps an empty product list and shows no children.
                JSONArray details = JSONHelper.getJSONArray(JSONHelper.getString(jsonObject, "details"));
                if (details != null) {
                    for (int j = 0; j < details.length(); j++) {
                        jsonObject = JSONHelper.getJSONObject(details, j);

                        ProductEntity productEntity = new ProductEntity();
                        productEntity.setProductId(JSONHelper.getString(jsonObject, "productId"));
                        productEntity.setProductName(JSONHelper.getString(jsonObject, "productName"));
                        productEntity.setProductSpec(JSONHelper.getString(jsonObject, "specMode"));
                        productEntity.setProductNo(JSONHelper.getString(jsonObject, "mcode"));
                        productEntity.setIsChildNeedScan(JSONHelper.getString(jsonObject, "isChildNeedScan"));
                        productEntity.setProductCount(JSONHelper.getString(jsonObject, "takeQuantity"));
                        // sjtotal becomes idcodeCount, which confirm sums for its prompt and
                        // ChildHolder shows as the real count.
                        productEntity.setIdcodeCount(JSONHelper.getString(jsonObject, "sjtotal"));
                        // confirmCount and outCount are both taken from outCodeQuantity.
                        productEntity.setConfirmCount(JSONHelper.getString(jsonObject, "outCodeQuantity"));
                        productEntity.setOutCount(JSONHelper.getString(jsonObject, "outCodeQuantity"));
                        productEntity.setCartonWeight(JSONHelper.getString(jsonObject, "cartonWeight"));
                        productEntityList.add(productEntity);
                    }
                }

            }
        }

        // A new adapter is built on every load, and then each group is expanded because group
        // clicks are consumed in setListener.
        BillAdapter adapter = new BillAdapter(getActivity(), dataList);
        elData.setAdapter(adapter);

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            elData.expandGroup(i);
        }
    }

    /**
     * 单据列表适配器
     */
    public class BillAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private List<BillEntity> mChilds;

        //构造函数
        public BillAdapter(Context context, List<BillEntity> childs) {
            mContext = context;
            mChilds = childs;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null when the bill has no products, but getChildrenCount is 0 in that case,
            // so the list never asks for such a child.
            if (mChilds.get(groupPosition).getProductEntities() != null && mChilds.get(groupPosition).getProductEntities().size() > 0) {
                return mChilds.get(groupPosition).getProductEntities().get(childPosition);
            }

            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child and group ids are just positions, which is why hasStableIds returns false.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChilds.get(groupPosition).getProductEntities() != null ? mChilds.get(groupPosition).getProductEntities().size() : 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                // Each new row caches its holder in the view tag, so recycled rows skip the
                // findViewById lookups.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_receiving_confirm_child_child_item, null);
                holder = new ChildHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            BillEntity model = mChilds.get(groupPosition);
            ProductEntity child = (ProductEntity) getChild(groupPosition, childPosition);
            // Text and click listeners are bound again on every call because a recycled row may
            // previously have shown a different product or bill.
            holder.update(child);
            holder.setListener(model, child);

            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (mChilds != null && mChilds.size() > 0) {
                return mChilds.get(groupPosition);
            }

            return null;
        }

        @Override
        public int getGroupCount() {
            return mChilds != null ? mChilds.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_receiving_confirm_child_group_item, null);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // Group rows are recycled in the same way, so the bill data and button actions are set
            // again each time.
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
            return false;
        }

        class GroupHolder {
            private TextView tvBillNo;
            private TextView tvDate;
            private Button btnConfirm;
            private Button btnConfirmSign;
            private TextView tvOrgan;
            private TextView tvBillType;

            public GroupHolder(View view) {
                tvBillNo = (TextView) view.findViewById(R.id.tvBillNo);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
                btnConfirmSign = (Button) view.findViewById(R.id.btnConfirmSign);
                tvOrgan = (TextView) view.findViewById(R.id.tvOrgan);
                tvBillType = (TextView) view.findViewById(R.id.tvBillType);
            }

            public void update(BillEntity model) {
                tvOrgan.setText(model.getFromOrgName());
                tvBillNo.setText(model.getBillNo());
                tvDate.setText(StringHelper.startString(model.getDate(), 10));
                tvBillType.setText(model.getDeliveryType());

                // Both branches set the button text and visibility because a recycled row may
                // still hold the other bill type's state; bills flagged "1" show a scan button
                // plus a separate sign button.
                if ("1".equals(model.getIsChildNeedScan())) {
                    btnConfirm.setText("扫码收货");
                    btnConfirmSign.setVisibility(View.VISIBLE);
                } else {
                    btnConfirm.setText("确认收货");
                    btnConfirmSign.setVisibility(View.GONE);
                }
            }

            public void setListener(final BillEntity model) {
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is read again when the button is clicked, so the route matches
                        // the bill this row is bound to at that moment.
                        if ("1".equals(model.getIsChildNeedScan()))
                            scan(model);
                        else
                            confirmReceive(model);
                    }
                });
                btnConfirmSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sign button goes through the confirm dialog, which calls confirmCore
                        // when OK is pressed.
                        confirm(model);
                    }
                });
            }
        }


        class ChildHolder {
            private View convertView;

            private TextView tvProductName;
            private TextView tvViewBoxCode;
            private TextView tvProductSpec;
            private TextView tvCount;
            private TextView tvRealCount;
            private TextView tv_product_no;
            private TextView tvCartonWeight;

            public ChildHolder(View convertView) {
                this.convertView = convertView;

                tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
                tvViewBoxCode = (TextView) convertView.findViewById(R.id.tvViewBoxCode);
                tvProductSpec = (TextView) convertView.findViewById(R.id.tvProductSpec);
                tvCount = (TextView) convertView.findViewById(R.id.tvCount);
                tvRealCount = (TextView) convertView.findViewById(R.id.tvRealCount);
                tv_product_no = (TextView) convertView.findViewById(R.id.tv_product_no);
                tvCartonWeight = (TextView) convertView.findViewById(R.id.tvCartonWeight);
            }

            /**
             * The box-code link is made visible for every product, so each child row offers the
             * code detail screen.
             */
            public void update(ProductEntity entity) {
                tvCartonWeight.setText(entity.getCartonWeight());
                tvProductName.setText(entity.getProductName());
                tvProductSpec.setText(entity.getProductSpec());
                tvCount.setText(entity.getProductCount());
                tvRealCount.setText(entity.getIdcodeCount());
                tv_product_no.setText(entity.getProductNo());
                tvViewBoxCode.setVisibility(View.VISIBLE);
                tvCartonWeight.setText(entity.getCartonWeight());
            }

            /**
             * 设置监听器
             */
            public void setListener(final BillEntity bill, final ProductEntity productEntity) {
                // Uses a new local Bundle, not the shared one, so keys left by scan or
                // confirmReceive do not reach the code detail screen; PARAM_REAL_COUNT carries
                // idcodeCount.
                tvViewBoxCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PARAM_BILLNO", bill.getBillNo());
                        bundle.putString("PARAM_REAL_COUNT", productEntity.getIdcodeCount());
                        bundle.putString("PARAM_PRODUCTID", productEntity.getProductId());
                        bundle.putString("PARAM_PRODUCTNAME", productEntity.getProductName());
                        bundle.putString("PARAM_SPEC", productEntity.getProductSpec());

                        Intent intent = new Intent(getActivity(), ReceivingCodeDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
