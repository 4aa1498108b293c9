/*
 * Lists unconfirmed exchange-send bills for a chosen receiving customer and date range, and lets
 * the user either scan a bill or reject it. getList and confirmCore each send a request on a
 * background executor through a fresh BaseRunnable. Replies come back through replyHandler, which
 * tags each reply with its request kind in mType and drops outdated list replies. It then hands
 * them to mHandler, which either shows the parsed bills through BillAdapter or reloads after a
 * rejection. A list load is triggered on every resume, pull-to-refresh, date pick and customer
 * choice, all using the shared fields startDate, endDate and mCustomerId.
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
import com.fenridex.retailer.view.activity.ExchangeSendManageActivity;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link ExchangeSendFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ExchangeSendFragment extends AppBaseFragment {
    /**
     * Argument keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    LinearLayout layout_empty;
    Context context;
    /**
     * Request kinds held in mType; replyHandler sets mType to one of these just before each reply
     * reaches mHandler, which branches on it.
     */
    private static final String OPERATE_GET_LIST = "0";
    private static final String OPERATE_CONFIRM = "1";

    private String mParam1;
    private String mParam2;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_info;
    private TextView tv_start;
    private TextView tv_end;
    /**
     * Query range in yyyy-MM-dd form, initialised in initView and replaced by the date picker;
     * both ends are sent with every list request.
     */
    private String endDate = "";
    private String startDate = "";
    private ExpandableListView elData;
    /**
     * Request code for the customer chooser; onActivityResult handles only this code itself and
     * passes any other to the superclass.
     */
    public static final int RequestCode_Customer = 0;
    private LinearLayout layout_customer;
    private String isComplete = "0";
    private EditText etSendOutOrgan;
    BaseRunnable mBaseRunnable;
    /**
     * Set by onClick before the date dialog opens, so the shared mDateSetListener knows whether
     * the picked date replaces the start or the end of the range.
     */
    boolean isStart = true;
    private String mType = "0";
    /**
     * Counts list requests. getList increments it and each list reply is compared against the
     * value captured when it was sent, so only the reply to the latest list request is shown.
     */
    private int mListRequestSeq = 0;
    /**
     * Empty until a customer is chosen, and getList sends it as organId, so loads before any
     * choice go out with an empty organId.
     */
    private String mCustomerId = "";
    private String mCustomerName = "";

    /**
     * Taken from the host activity in initView and written to in place by each scan click, so keys
     * set for one bill stay in it until another click overwrites them.
     */
    private Bundle bundle;
    private String confirmBillNo;

    public ExchangeSendFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ExchangeSendFragment.
     */
    public static ExchangeSendFragment newInstance(String param1, String param2) {
        ExchangeSendFragment fragment = new ExchangeSendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built through the empty constructor, which
        // leaves both fields null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exchange_send, container, false);
        // initView runs here, before onResume, so the views, context and bundle that getList and
        // the handlers use are set before the first request.
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from the chooser or from the scan screen,
        // so the list reflects work done there.
        getList(mCustomerId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the field or its row opens the chooser with both titles, scanning enabled
            // and customer type 2; the pick comes back through onActivityResult.
            case R.id.etSendOutOrgan:
            case R.id.layout_customer://选择接收单位
                String scanTitle = getResources().getString(R.string.module_item_customer_scan_receive);
                String chooseTitle = getResources().getString(R.string.module_item_customer_choose_receive);
                Intent intent = new Intent(getActivity(), CustomerChooseActivity.class);
                intent.putExtra("PARAM_TITLE", chooseTitle);
                intent.putExtra("PARAM_TITLE_SCAN", scanTitle);
                intent.putExtra("PARAM_SCAN_VISIBLE", true);
                intent.putExtra("PARAM_CUSTOMER_TYPE", "2");
                startActivityForResult(intent, RequestCode_Customer);
                break;
            // Both date views open the same dialog; only isStart tells the listener which end of
            // the range to update.
            case R.id.tv_start:
                isStart = true;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
            case R.id.tv_end:
                isStart = false;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;

        }
    }

    protected void initView(View view) {
        context = getActivity();
        // The host must be an ExchangeSendManageActivity, otherwise this cast throws; its bundle
        // is kept and later filled by the scan button.
        bundle = ((ExchangeSendManageActivity) getActivity()).getBundle();
        layout_empty = view.findViewById(R.id.layout_empty);
        layout_customer = view.findViewById(R.id.layout_customer);
        tv_info = view.findViewById(R.id.tv_info);
        etSendOutOrgan = view.findViewById(R.id.etSendOutOrgan);
        elData = view.findViewById(R.id.elData);
        tv_start = view.findViewById(R.id.tv_start);
        tv_end = view.findViewById(R.id.tv_end);
        // The initial range runs from DateTimeHelper.getLastMonth() to today's date formatted as
        // yyyy-MM-dd, and both ends are shown in the date views.
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);

        mBaseRunnable = new BaseRunnable(context, mHandler);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        //设置刷新时动画的颜色，可以设置4个
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        // Pull-to-refresh reloads with the current customer and range; mHandler stops the refresh
        // animation when any reply arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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

        elData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Consuming every group click keeps the groups expanded, as showData leaves them,
                // so their products stay visible.
                return true;//禁止展开子list
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RequestCode_Customer:
                // Any other result code for the chooser, such as a cancel, leaves the current
                // selection and list as they were.
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen customer replaces the stored id and name, fills the field and
                    // info line, and reloads the list for that customer.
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
     * Sends the list query for unconfirmed bills of this organ within startDate and endDate, with
     * fixed isConfirm, billType and billSort values, and shows a progress dialog until a reply
     * arrives.
     */
    private void getList(String organId) {
        mType = OPERATE_GET_LIST;
        Map<String, String> params = MyApp.getUserParams();
        params.put("organId", organId);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("isConfirm", "0");
        params.put("billType", "1");
        params.put("billSort", "2");

        // Pre-incrementing gives this request a new number before replyHandler captures it. For
        // example, after choosing a customer, onActivityResult and then onResume each call
        // getList, issuing n+1 and n+2, and the reply to n+1 is dropped.
        mBaseRunnable = new BaseRunnable(context, replyHandler(OPERATE_GET_LIST, ++mListRequestSeq));
        mBaseRunnable.setTargetUrl("queryBillListAction.do");
        mBaseRunnable.setParams(params);

        // mHandler dismisses this dialog on every reply code; a dropped stale reply leaves that to
        // the newer request's reply.
        MyDialog.showProgressDialog(context, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * Sends the bill number to the cancel action, which the dialog text calls a rejection. The
     * current list number is passed along, but replyHandler compares numbers only for list
     * replies, so a rejection reply is always dispatched.
     */
    private void confirmCore(String billNo) {
        mType = OPERATE_CONFIRM;
        // mType set here can be overwritten by a later getList before this reply returns;
        // replyHandler restores it when the reply arrives.
        confirmBillNo = billNo;
        Map<String, String> params = MyApp.getUserParams();
        params.put("billNo", billNo);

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
                // Only list replies are checked. A stale one is consumed here and never reaches
                // mHandler, so it cannot overwrite the list shown for a newer query.
                if (OPERATE_GET_LIST.equals(type) && seq != mListRequestSeq) {
                    return true;
                }
                // Resetting mType per reply matters because another request may have changed it
                // while this one was pending.
                mType = type;
                mHandler.dispatchMessage(msg);
                return true;
            }
        });
    }

    /**
     * Parses result as a JSON array of bills, builds one BillEntity per element with its products
     * taken from the element's details, then installs a new adapter. A null or empty result gives
     * an empty list, which clears the display.
     */
    private void showData(String result) {
        List<BillEntity> billList = new ArrayList<>();
        if (!StringHelper.isNullOrEmpty(result)) {
            JSONArray json = JSONHelper.getJSONArray(result);
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonItem = null;
                try {
                    jsonItem = json.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String fromOrgName = JSONHelper.getString(jsonItem, "fromOrgName");
                String toOrgName = JSONHelper.getString(jsonItem, "toOrgName");
                BillEntity entity = new BillEntity();
                entity.setIsChildNeedScan(JSONHelper.getString(jsonItem, "isChildNeedScan"));
                entity.setBillNo(JSONHelper.getString(jsonItem, "billNo"));
                entity.setDate(JSONHelper.getString(jsonItem, "billDate"));
                entity.setFromOrgId(JSONHelper.getString(jsonItem, "fromOrgId"));
                entity.setToOrgId(JSONHelper.getString(jsonItem, "toOrgId"));
                entity.setFromOrgName(fromOrgName);
                entity.setToOrgName(toOrgName);
                // The product list is attached before it is filled, so every bill has a non-null
                // list even when details is missing or empty.
                List<ProductEntity> products = new ArrayList<>();
                entity.setProductEntities(products);
                billList.add(entity);
                // details arrives as a string and is parsed a second time; when that parse yields
                // null the bill keeps its empty product list.
                JSONArray detailJson = JSONHelper.getJSONArray(JSONHelper.getString(jsonItem, "details"));
                if (detailJson != null) {
                    for (int j = 0; j < detailJson.length(); j++) {
                        JSONObject json1 = JSONHelper.getJSONObject(detailJson, j);
                        ProductEntity product = new ProductEntity();
                        product.setProductId(JSONHelper.getString(json1, "productId"));
                        product.setProductName(JSONHelper.getString(json1, "productName"));
                        // Server keys map onto entity fields: specMode to spec, mcode to product
                        // number, takeQuantity to count, and sjtotal to the id-code count that the
                        // row shows as the real count.
                        product.setProductSpec(JSONHelper.getString(json1, "specMode"));
                        product.setProductNo(JSONHelper.getString(json1, "mcode"));
                        product.setIsChildNeedScan(JSONHelper.getString(json1, "isChildNeedScan"));
                        product.setProductCount(JSONHelper.getString(json1, "takeQuantity"));
                        product.setIdcodeCount(JSONHelper.getString(json1, "sjtotal"));
                        product.setCartonWeight(JSONHelper.getString(json1, "cartonWeight"));
                        products.add(product);
                    }
                }

            }
        }

        // Each load builds a new adapter instead of updating the old one. Every group is then
        // expanded, because group clicks are consumed and the user could not expand them.
        BillAdapter adapter = new BillAdapter(context, billList);
        elData.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            elData.expandGroup(i);
        }
    }

    /**
     * Asks before rejecting: only the positive button calls confirmCore with the bill's number,
     * while the negative one just cancels the dialog.
     */
    private void confirm(final BillEntity bill) {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                confirmCore(bill.getBillNo());
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        };
        String message = String.format("确定驳回单据：%s吗？", bill.getBillNo());
        MyDialog.showAlertDialog(context, "提示", message, "确定", "取消", okListener, cancelListener);
    }


    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // DatePicker months are zero-based, so 1 is added. Single-digit months and days then
            // get a leading zero; for example, month index 2 and day 5 become 03 and 05, matching
            // the yyyy-MM-dd range format.
            month += 1;
            String s_month = "";
            String s_day = "";
            if (String.valueOf(month).length() == 1) {
                s_month = "0" + month;
            } else {
                s_month = "" + month;
            }
            if (String.valueOf(dayOfMonth).length() == 1) {
                s_day = "0" + dayOfMonth;
            } else {
                s_day = "" + dayOfMonth;
            }
            if (isStart) {
                startDate = year + "-" + s_month + "-" + s_day;
                tv_start.setText(startDate);
            } else {
                endDate = year + "-" + s_month + "-" + s_day;
                tv_end.setText(endDate);
            }
            // Each pick reloads at once with the updated range and the current customer.
            getList(mCustomerId);
        }

    };

    /**
     * Every reply first dismisses the progress dialog and stops the swipe animation, whatever its
     * code, so neither stays up after an error. Replies are told apart by mType, which
     * replyHandler sets to the kind of request that produced each reply.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every reply, whatever its code, first closes the progress dialog and the refresh
            // animation.
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 0:
                    // For code 0, msg.obj is a String[] whose second element holds the JSON that
                    // showData parses.
                    String[] data = (String[]) msg.obj;
                    if (mType.equals(OPERATE_GET_LIST)) {
                        layout_empty.setVisibility(View.GONE);
                        showData(data[1]);
                    } else if (mType.equals(OPERATE_CONFIRM)) {
                        // A successful rejection reloads the whole list rather than removing the
                        // bill from the adapter.
                        getList(mCustomerId);
                    }
                    break;
                case -1:
                case -2:
                    // Codes -1 and -2 show the empty view and clear the list; code -9 only shows
                    // the message in msg.obj and leaves the list and empty view as they are.
                    layout_empty.setVisibility(View.VISIBLE);
                    showData(null);
                    break;
                case -9:
                    MyDialog.showToast(context, (String) msg.obj);
                    break;
            }
            return false;
        }
    });


    /**
     * Groups are bills and children are their products, read from the list passed in; showData
     * never changes that list after handing it over.
     */
    public class BillAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private List<BillEntity> mChilds;

        public BillAdapter(Context context, List<BillEntity> list) {
            mContext = context;
            mChilds = list;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns null when the list is empty, since no group can then be asked for.
            if (mChilds != null && mChilds.size() > 0) {
                return mChilds.get(groupPosition);
            } else {
                return null;
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return (mChilds != null) ? mChilds.size() : 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpand, View convertView, ViewGroup parent) {
            GroupHolder holder;
            // Rows are recycled: the holder is created once per inflated view and reused through
            // the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_bill_group_item, null);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // Listeners are rebound on every call, so a recycled row acts on the bill it now shows
            // and not on an earlier one.
            holder.update(mChilds.get(groupPosition));
            holder.setListener(mChilds.get(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The null check is defensive, since showData gives every bill a product list.
            return (mChilds.get(groupPosition).getProductEntities() != null)
                    ? mChilds.get(groupPosition).getProductEntities().size()
                    : 0;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (mChilds.get(groupPosition).getProductEntities() != null
                    && mChilds.get(groupPosition).getProductEntities().size() > 0) {
                return mChilds.get(groupPosition).getProductEntities().get(childPosition);
            }

            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean is_last_child, View convertView,
                                 ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_bill_child_item, null);
                holder = new ChildHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            BillEntity billEntity = mChilds.get(groupPosition);
            // The child is looked up through getChild, so the same product list backs both the
            // count and the row.
            ProductEntity entity = (ProductEntity) getChild(groupPosition, childPosition);
            holder.update(entity);
            holder.setListener(billEntity, entity);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows are not selectable; their only action is the box-code view wired in
            // ChildHolder.
            return false;
        }

        class GroupHolder {
            private TextView tvBillNo;
            private TextView tvDate;
            private Button btnConfirm;
            private TextView tvOrgan;
            private Button btnReject;

            public GroupHolder(View view) {
                tvBillNo = (TextView) view.findViewById(R.id.tvBillNo);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
                tvOrgan = (TextView) view.findViewById(R.id.tvOrgan);
                btnReject = (Button) view.findViewById(R.id.btnReject);
            }

            public void update(BillEntity entity) {
                tvBillNo.setText(entity.getBillNo());
                tvDate.setText(StringHelper.startString(entity.getDate(), 10));
                tvOrgan.setText(entity.getToOrgName());
                // The button text is fixed for every bill, and the reject button is made visible
                // on each update.
                btnConfirm.setText("扫码");
                btnReject.setVisibility(View.VISIBLE);
            }

            public void setListener(final BillEntity model) {
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Fills the shared bundle with the bill number, subtype 4, both organs'
                        // names and ids, and the product list as billDetail, then opens the
                        // collector screen with it. The Serializable cast holds for the ArrayList
                        // that showData creates.
                        bundle.putString("billNo", model.getBillNo());
                        bundle.putString("EXTRA_OPERATESUBTYPE", "4");//换货寄件
                        bundle.putString("EXTRA_OUTORGANNAME", model.getFromOrgName());
                        bundle.putString("EXTRA_INORGANNAME", model.getToOrgName());
                        bundle.putString("EXTRA_OUTORGANID", model.getFromOrgId());
                        bundle.putString("EXTRA_INORGANID", model.getToOrgId());
                        bundle.putSerializable("billDetail", (Serializable) model.getProductEntities());
                        Intent intent = new Intent(getActivity(), CollectorNoBillActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rejection goes through the confirmation dialog before any request is
                        // sent.
                        confirm(model);
                    }
                });
            }
        }

        class ChildHolder {
            private TextView tvProductName;
            private TextView tvProductSpec;
            private TextView tvCount;
            private TextView tvRealCount;
            private TextView tvViewBoxCode;
            private TextView tv_product_no;
            private View convertView;
            private TextView tvProductWeight;

            public ChildHolder(View view) {
                convertView = view;
                tvProductName = (TextView) view.findViewById(R.id.tvProductName);
                tvViewBoxCode = (TextView) view.findViewById(R.id.tvViewBoxCode);
                tvProductSpec = (TextView) view.findViewById(R.id.tvProductSpec);
                tvCount = (TextView) view.findViewById(R.id.tvCount);
                tvRealCount = (TextView) view.findViewById(R.id.tvRealCount);
                tv_product_no = view.findViewById(R.id.tv_product_no);
                tvProductWeight = view.findViewById(R.id.tvProductWeight);
            }

            public void update(ProductEntity entity) {
                tvProductName.setText(entity.getProductName());
                tvProductSpec.setText(entity.getProductSpec());
                tvCount.setText(entity.getProductCount());
                tvRealCount.setText(entity.getIdcodeCount());
                tv_product_no.setText(entity.getProductNo());
                tvProductWeight.setText(entity.getCartonWeight());
            }

            public void setListener(final BillEntity bill, final ProductEntity entity) {
                // Builds a new Bundle, unlike the group's scan button, so nothing from the shared
                // bundle reaches the code-detail screen; it passes the bill number and this
                // product's id, name, spec and id-code count.
                tvViewBoxCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PARAM_BILLNO", bill.getBillNo());
                        bundle.putString("PARAM_REAL_COUNT", entity.getIdcodeCount());
                        bundle.putString("PARAM_PRODUCTID", entity.getProductId());
                        bundle.putString("PARAM_PRODUCTNAME", entity.getProductName());
                        bundle.putString("PARAM_SPEC", entity.getProductSpec());
                        Intent it = new Intent(getActivity(), SendCodeDetailActivity.class);
                        it.putExtras(bundle);
                        startActivity(it);
                    }
                });
            }
        }
    }
}
