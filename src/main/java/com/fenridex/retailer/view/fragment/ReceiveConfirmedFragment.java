/*
 * Lists the goods-receipt bills sent to the current user within a date range, shown as an
 * expandable list with one group per bill and one child row per product. initView sets up the
 * views, picks a default date range and runs the first query. getList builds the request
 * parameters and runs a BaseRunnable on a background executor. The runnable posts its outcome to
 * mHandler, which parses the JSON through showData into a new BillAdapter. Choosing a customer,
 * picking either date or pulling to refresh all call getList again with the current customer id
 * and date fields.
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
import com.fenridex.retailer.view.activity.CustomerChooseActivity;
import com.fenridex.retailer.view.activity.ReceiveManageActivity;
import com.fenridex.retailer.view.activity.receiving.ReceivingCodeDetailActivity;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link ReceiveConfirmedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReceiveConfirmedFragment extends AppBaseFragment {

    /**
     * Operation codes kept in mType; when a successful reply arrives, mHandler compares mType with
     * these to choose between showing the list and the confirmation dialog.
     */
    private final static String OPERATE_GET_LIST = "0";
    private final static String OPERATE_CONFIRM = "1";

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Built once in initView, then replaced by a new instance on every getList call; each instance
     * posts its result to mHandler.
     */
    private BaseRunnable mBaseRunnable;

    //客户选择请求码
    public static final int RequestCode_Customer = 0;

    /**
     * Taken from the host activity in initView, so this fragment must sit inside a
     * ReceiveManageActivity or the cast there throws ClassCastException.
     */
    private Bundle bundle;//接收任务管理Bundle

    private EditText etSendOutOrgan;
    private LinearLayout layout_customer;
    LinearLayout layout_empty;

    private TextView tv_info;
    private ExpandableListView elData;
    
    SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_start,tv_end;//查询日期

    /**
     * Set to "0" by getList just before each request, and read by mHandler when the reply arrives,
     * so it describes the most recent request sent.
     */
    private String mType = "0";//0查询 1确认
    private String confirmBillNo;//收货确认订单号

    /**
     * Empty until a customer is chosen in onActivityResult; the value is sent as fromOrganId
     * exactly as stored, including on the first load.
     */
    private String mCustomerId = "";
    private String mCustomerName = "";
    /**
     * Both dates are yyyy-MM-dd strings, set in initView and then replaced from the date picker;
     * getList sends them as endDate and startDate.
     */
    private String endDate = "";//查询结束日期
    private String startDate = "";//查询开始日期
    /**
     * No code in this file changes this value, so every query sends isComplete=1.
     */
    private String isComplete = "1";//收货状态  0未收货1已收货
    /**
     * Written by onClick just before the shared date picker opens, and read by mDateSetListener to
     * decide which end of the range the chosen date replaces.
     */
    boolean isStart = true;//表示是否为开始时间
    

    public ReceiveConfirmedFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ReceiveConfirmedFragment.
     */
    public static ReceiveConfirmedFragment newInstance(String param1, String param2)
    {
        // Stores both strings in the arguments Bundle, so onCreate can read them back after the
        // system re-creates the fragment.
        ReceiveConfirmedFragment fragment = new ReceiveConfirmedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance; the two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_receive_confirmed, container, false);
        initView(contentView);
        return contentView;
    }

    private void initView(View view)
    {
        // Reads the host's Bundle; the cast fails if the fragment is attached to any other
        // activity.
        bundle = ((ReceiveManageActivity) getActivity()).getBundle();
        etSendOutOrgan = (EditText) view.findViewById(R.id.etSendOutOrgan);
        layout_customer = (LinearLayout) view.findViewById(R.id.layout_customer);
        layout_empty = (LinearLayout) view.findViewById(R.id.layout_empty);
        tv_info = (TextView) view.findViewById(R.id.tv_info);
        elData = (ExpandableListView) view.findViewById(R.id.elData);
        mBaseRunnable = new BaseRunnable(getActivity(), mHandler);
        
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        // Pull-to-refresh repeats the query with the current customer and dates; mHandler turns
        // the spinner off whatever the outcome.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                //刷新之后获取数据
                getList(mCustomerId);
            }
        });
        
        tv_start = (TextView) view.findViewById(R.id.tv_start);
        tv_end = (TextView) view.findViewById(R.id.tv_end);
        // Default range runs from the value returned by DateTimeHelper.getLastMonth up to today,
        // and today is formatted with the same yyyy-MM-dd pattern the date picker produces.
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        
        tv_start.setText(startDate);
        tv_end.setText(endDate);

        // Listeners are attached before the first query, so the date fields respond while that
        // query is still loading.
        setListener();
        // The first load runs with mCustomerId still empty, as no customer has been chosen yet.
        getList(mCustomerId);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    protected void setListener()
    {
        // Passing this compiles only because the fragment is a View.OnClickListener; all four
        // clicks are routed to onClick below.
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        etSendOutOrgan.setOnClickListener(this);
        layout_customer.setOnClickListener(this);
        // Returning true consumes group clicks, so groups cannot be collapsed; together with
        // showData expanding every group, all product rows stay visible.
        elData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                return true;
            }
        });
    }


    @Override
    public void onClick(View v)
    {
        // The organisation field and the customer row open the same chooser; its result comes back
        // through onActivityResult under RequestCode_Customer.
        switch (v.getId())
        {
            case R.id.etSendOutOrgan:
            case R.id.layout_customer:
                String titleScan = getResources().getString(R.string.module_item_customer_scan_send);
                String titleChoose = getResources().getString(R.string.module_item_customer_choose_send);
                Intent intent = new Intent(getActivity(), CustomerChooseActivity.class);
                intent.putExtra("PARAM_TITLE", titleChoose);
                intent.putExtra("PARAM_TITLE_SCAN", titleScan);
                intent.putExtra("PARAM_SCAN_VISIBLE", true);
                // Customer type "1" and the scan flag are handed to CustomerChooseActivity; the
                // two titles are read from string resources on each tap.
                intent.putExtra("PARAM_CUSTOMER_TYPE", "1");
                startActivityForResult(intent, RequestCode_Customer);
                break;
        	case R.id.tv_end:
                // The flag must be set before the dialog opens, because both pickers share
                // mDateSetListener and only this flag tells it which date to replace.
                isStart = false;
                DatePickerDialog datePicker = MyDialog.showDatePickerDialog(getActivity(), mDateSetListener);
                datePicker.show();
                break;
            case R.id.tv_start:
                isStart = true;
                DatePickerDialog datePicker2 = MyDialog.showDatePickerDialog(getActivity(), mDateSetListener);
                datePicker2.show();
                break;
            default:
                break;
        }
    }

    /**
     * 客户选择回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case RequestCode_Customer:
                // Only RESULT_OK applies a choice; a cancelled chooser leaves the previous
                // customer, labels and list as they were.
                if (resultCode == getActivity().RESULT_OK)
                {
                    // SelectCustomerUtils turns the returned Intent into an OrganBean, whose id
                    // becomes the new filter and whose name and info fill the two text views.
                    OrganBean organBean = SelectCustomerUtils.onActivityResult(requestCode, resultCode, data);
                    mCustomerId = organBean.getId();
                    mCustomerName = organBean.getName();
                    etSendOutOrgan.setText(mCustomerName);
                    tv_info.setText(organBean.getInfo());
                    // The list is reloaded at once so it matches the newly chosen customer.
                    getList(mCustomerId);
                }
                break;
            default:
                // Any other request code goes to the superclass so other results are still
                // delivered.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 查询接收任务列表
     */
    private void getList(String customerId)
    {
        // Marks the request as a list query, so the success branch in mHandler renders the list
        // and skips the confirmation dialog.
        mType = OPERATE_GET_LIST;
        // Starts from the user parameters supplied by MyApp and adds the customer, date range and
        // receipt-status filters to them.
        Map<String, String> params = MyApp.getUserParams();
        params.put("fromOrganId", customerId);
        params.put("startDate", startDate);//开始日期
        params.put("endDate", endDate);//结束日期
        params.put("isComplete", isComplete);//收货状态  0未收货1已收货
        mBaseRunnable = new BaseRunnable(getActivity(), mHandler);
        mBaseRunnable.setTargetUrl("queryBillReceiveAction.do");
        mBaseRunnable.setParams(params);
        // The progress dialog stays up until mHandler handles the reply; the first thing mHandler
        // does is dismiss it.
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        // The network call runs on the shared executor, off the UI thread; results return only
        // through mHandler.
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * 接受任务列表
     */
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Every message, whatever its code, first clears the progress dialog and the refresh
            // spinner, so neither stays stuck after a failure.
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what)
            {
                // Codes -1 and -2 show the empty layout, hide the list and bind an empty adapter,
                // so rows from an earlier query are removed.
                case -2:
                case -1:
                	layout_empty.setVisibility(View.VISIBLE);
             		elData.setVisibility(View.GONE);
                    showData(null);
                    break;
                // For -9, msg.obj is expected to be a String, which is shown as a toast; the list
                // is left unchanged.
                case -9:
                    String obj = (String) msg.obj;
                    MyDialog.showToast(getActivity(), obj);;
                    break;
                case 0:
                    // On success msg.obj is a String array, and the bill JSON is read from index
                    // 1.
                    String[] result = (String[]) msg.obj;
                    if (mType.equals(OPERATE_GET_LIST))
                    {//查询
                    	layout_empty.setVisibility(View.GONE);
                 		elData.setVisibility(View.VISIBLE);
                        showData(result[1]);
                    }
                    if (mType.equals(OPERATE_CONFIRM))
                    {//确认
                        // The unconfirmed-bill counter is lowered by one but never below zero: 3
                        // becomes 2, while 0 stays 0.
                        int count = MyApp.getUnconfirmedBillCount();
                        if (count > 0)
                        {
                            MyApp.setUnconfirmedBillCount(count - 1);
                        }

                        // Closing the success dialog reloads the list, which also resets mType to
                        // the query code.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int i)
                            {
                                dialog.dismiss();
                                getList(mCustomerId);
                            }
                        };
                        String content = String.format("订单号：%s 收货确认成功", confirmBillNo);
                        MyDialog.showAlertDialog(getActivity(), "收货确认", content, "确定", "", listener, null);

                    }
                    break;
            }
            // Returning false leaves the Message unmarked as handled by this callback; all the
            // work has already been done here.
            return false;
        }
    });

    //显示接受任务列表
    private void showData(String json)
    {
        // A new list is built on every call; null or empty JSON gives an empty list, so the
        // adapter shows no groups.
        List<BillEntity> mData = new ArrayList<>();
        if (!StringHelper.isNullOrEmpty(json))
        {
            JSONArray ja = JSONHelper.getJSONArray(json);
            for (int i = 0; i < ja.length(); i++)
            {
                JSONObject jo = null;
                try
                {
                    jo = ja.getJSONObject(i);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Each element of the array becomes one BillEntity; its fields are copied one by
                // one from the same-named JSON keys, except billDate, which feeds setDate.
                String fromOrgName = JSONHelper.getString(jo, "fromOrgName");
                String toOrgName = JSONHelper.getString(jo, "toOrgName");
                BillEntity billEntity = new BillEntity();
                billEntity.setIsChildNeedScan(JSONHelper.getString(jo, "isChildNeedScan"));
                billEntity.setBillNo(JSONHelper.getString(jo, "billNo"));
                billEntity.setDate(JSONHelper.getString(jo, "billDate"));
                billEntity.setFromOrgId(JSONHelper.getString(jo, "fromOrgId"));
                billEntity.setToOrgId(JSONHelper.getString(jo, "toOrgId"));
                billEntity.setDeliveryType(JSONHelper.getString(jo, "deliveryType"));

                billEntity.setFromOrgName(fromOrgName);
                billEntity.setToOrgName(toOrgName);
                // The product list is attached to the bill before it is filled, so the products
                // added below end up in that same bill.
                List<ProductEntity> productEntities = new ArrayList<>();
                billEntity.setProductEntities(productEntities);
                mData.add(billEntity);
                String details = JSONHelper.getString(jo, "details");

                // The details field is read as a string and parsed again as an array; when this
                // yields null the bill keeps its empty product list and shows no child rows.
                JSONArray jsonArray = JSONHelper.getJSONArray(details);
                if (jsonArray != null)
                {
                    for (int j = 0; j < jsonArray.length(); j++)
                    {
                        JSONObject joDetail = JSONHelper.getJSONObject(jsonArray, j);
                        ProductEntity productEntity = new ProductEntity();
                        productEntity.setProductId(JSONHelper.getString(joDetail, "productId"));
                        productEntity.setProductName(JSONHelper.getString(joDetail, "productName"));
                        productEntity.setProductSpec(JSONHelper.getString(joDetail, "specMode"));
                        productEntity.setProductNo(JSONHelper.getString(joDetail, "mcode"));
                        productEntity.setIsChildNeedScan(JSONHelper.getString(joDetail, "isChildNeedScan"));
                        // takeQuantity becomes the product count shown in tvCount, and sjtotal
                        // becomes the code count shown in tvRealCount and passed to the detail
                        // screen.
                        productEntity.setProductCount(JSONHelper.getString(joDetail, "takeQuantity"));
                        productEntity.setIdcodeCount(JSONHelper.getString(joDetail, "sjtotal"));
                        // Both the confirm count and the out count are taken from the same
                        // outCodeQuantity field.
                        productEntity.setConfirmCount(JSONHelper.getString(joDetail, "outCodeQuantity"));
                        productEntity.setOutCount(JSONHelper.getString(joDetail, "outCodeQuantity"));
                        productEntity.setCartonWeight(JSONHelper.getString(joDetail, "cartonWeight"));
                        productEntities.add(productEntity);
                    }
                }
            }
        }
        // A new adapter replaces the old one on each load, so earlier rows never carry over.
        BillAdapter ba = new BillAdapter(getActivity(), mData);
        elData.setAdapter(ba);

        // Every group is expanded straight away; since group clicks are consumed, they stay
        // expanded.
        for (int i = 0; i < ba.getGroupCount(); i++)
        {
            elData.expandGroup(i);
        }
    }

    /**
     * Adapts the bill list for the ExpandableListView: each group is a BillEntity and each child
     * is one of that bill's ProductEntity items.
     */
    public class BillAdapter extends BaseExpandableListAdapter
    {
        private Context mContext;
        private List<BillEntity> mChilds;


        public BillAdapter(Context context, List<BillEntity> billEntityList)
        {
            this.mContext = context;
            this.mChilds = billEntityList;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            // Returns null when a bill has no products; getChildrenCount reports 0 in that case,
            // so getChildView is not asked for such a child.
            if (mChilds.get(groupPosition).getProductEntities() != null && mChilds.get(groupPosition).getProductEntities().size() > 0)
            {
                return mChilds.get(groupPosition).getProductEntities().get(childPosition);
            } else return null;

        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // Ids are positions, which change from one load to the next, so hasStableIds returns
            // false.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // A null product list counts as zero children, so such bills render as a group header
            // only.
            return mChilds.get(groupPosition).getProductEntities() != null ?
                    mChilds.get(groupPosition).getProductEntities().size() : 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            ChildHolder holder = null;

            if (convertView == null)
            {
                // The row is inflated without a parent and reused through its tag, so each view
                // builds only one ChildHolder.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_receiving_confirmed_child_child_item, null);
                holder = new ChildHolder(convertView);
                convertView.setTag(holder);
            } else
            {
                holder = (ChildHolder) convertView.getTag();
            }
            // Data and the click listener are bound on every call, because a recycled view may
            // still hold another bill's product.
            final BillEntity billEntity = mChilds.get(groupPosition);
            final ProductEntity productEntity = (ProductEntity) getChild(groupPosition, childPosition);
            holder.update(productEntity);
            holder.setListener(billEntity, productEntity);
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            // Returns null for an empty or null list; getGroupCount is 0 then, so no group is
            // requested.
            if (mChilds != null && mChilds.size() > 0)
            {
                return mChilds.get(groupPosition);
            } else return null;
        }

        @Override
        public int getGroupCount()
        {
            return mChilds != null ? mChilds.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean arg1, View convertView, ViewGroup parent)
        {
            GroupHolder holder;
            if (convertView == null)
            {
                // Uses the same inflate-once, reuse-by-tag pattern as getChildView.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_receiving_confirm_child_group_item, null);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);
            } else
            {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.update(mChilds.get(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return false;
        }

        /**
         * Caches the group row's views so recycled rows skip repeated findViewById lookups.
         */
        class GroupHolder
        {
            private TextView tvBillNo;    //订单号
            private TextView tvDate;    //日期
            private Button btnConfirm;
            private Button btnConfirmSign;
            private TextView tvOrgan;    //机构
            private TextView tvBillType;

            public GroupHolder(View v)
            {
                tvBillNo = (TextView) v.findViewById(R.id.tvBillNo);
                tvDate = (TextView) v.findViewById(R.id.tvDate);
                btnConfirm = (Button) v.findViewById(R.id.btnConfirm);
                btnConfirmSign = (Button) v.findViewById(R.id.btnConfirmSign);
                tvOrgan = (TextView) v.findViewById(R.id.tvOrgan);
                tvBillType = (TextView) v.findViewById(R.id.tvBillType);;
            }

            public void update(BillEntity billEntity)
            {
                tvOrgan.setText(billEntity.getFromOrgName());
                tvBillNo.setText(billEntity.getBillNo());
                // startString is applied with 10, the length of a yyyy-MM-dd date, to the bill
                // date before display.
                tvDate.setText(StringHelper.startString(billEntity.getDate(),10));
                tvBillType.setText(billEntity.getDeliveryType());
                // Both buttons are hidden on every bind, so no bill row offers them in this list.
                btnConfirmSign.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.GONE);
            }

        }

        /**
         * Caches a product row's views; setListener must run on each bind so that a reused row
         * opens the right product.
         */
        class ChildHolder
        {
            private TextView tvProductName;
            private TextView tvProductSpec;
            private TextView tvCount;
            private TextView tvRealCount;
            private TextView tv_product_no;
            private TextView tv_product_weight;
            private View convertView;

            private LinearLayout layout_count;

            public ChildHolder(View v)
            {
                convertView = v;
                tvProductName = (TextView) v.findViewById(R.id.tvProductName);
                tv_product_weight = (TextView) v.findViewById(R.id.tv_product_weight);
                tvProductSpec = (TextView) v.findViewById(R.id.tvProductSpec);
                tvCount = (TextView) v.findViewById(R.id.tvCount);
                tvRealCount = (TextView) v.findViewById(R.id.tvRealCount);
                tv_product_no = (TextView) v.findViewById(R.id.tv_product_no);
                // layout_count is the touch area that opens the code detail screen for this
                // product.
                layout_count = (LinearLayout) v.findViewById(R.id.layout_count);
            }

            public void update(ProductEntity productEntity)
            {
                tvProductName.setText(productEntity.getProductName());
                tvProductSpec.setText(productEntity.getProductSpec());
                tvCount.setText(productEntity.getProductCount());
                tvRealCount.setText(productEntity.getIdcodeCount());
                tv_product_no.setText(productEntity.getProductNo());
                tv_product_weight.setText(productEntity.getCartonWeight());
            }
            /**
             * The bill and product are captured by the new listener, which replaces the one left
             * from the row's previous use.
             */
            public void setListener(BillEntity billEntity, ProductEntity productEntity) {
                layout_count.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Bundle bundle = new Bundle();
                        // The detail screen gets the bill number, code count, product id, name and
                        // specification under these PARAM_ keys.
                        bundle.putString("PARAM_BILLNO", billEntity.getBillNo());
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
    
    /**
     * 时间设置
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
    	
    	// monthOfYear counts from 0, so 1 is added, and single-digit values get a leading zero:
    	// monthOfYear 2 and dayOfMonth 7 give "03" and "07", making "year-03-07".
    	@Override
    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    		//下标从0开始，获取月份，结果加1，小于10的数字前面加0
    		String month = (monthOfYear + 1)+"";
    		if (String.valueOf(month).length() == 1)
    		{
    			month = "0" + month;
    		}
    		String days = dayOfMonth+"";
    		if (String.valueOf(days).length() == 1) {
    			days = "0" + days;
    		}
    		
    		// The isStart value set by the tapped field chooses which date and label change; the
    		// other end of the range is kept, and the list is then reloaded with both.
    		if(isStart) {
    			startDate = year+"-"+month+"-"+days;
    			tv_start.setText(startDate);
    		} else {
    			endDate = year+"-"+month+"-"+days;
    			tv_end.setText(endDate);
    		}
    		//获取数据
    		getList(mCustomerId);
    	}

    };
}
