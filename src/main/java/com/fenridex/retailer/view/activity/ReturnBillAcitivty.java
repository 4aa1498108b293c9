/*
 * Lists the bills of the type passed in EXTRA_OPERATETYPE ("7" for returns, "2" for warehouse
 * transfers). It shows only bills with isConfirm "0", for a chosen date range and organization.
 * The user can open a bill for scanning or reject it. getList and confirmCore send their
 * parameters through a BaseRunnable on a shared executor. Each reply goes first to a handler from
 * replyHandler, which sets mType and drops out-of-date list replies, and then to mHandler.
 * mHandler either calls showData or reloads the list. showData parses the JSON into bills with
 * product children, binds them to BillAdapter and expands every group. The list is reloaded on
 * resume, on pull-to-refresh, after a date or organization pick and after a successful reject.
 */
package com.fenridex.retailer.view.activity;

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

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.suppport.common.SelectCustomerUtils;
import com.fenridex.retailer.suppport.entity.BillEntity;
import com.fenridex.retailer.suppport.entity.ProductEntity;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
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
 * 类作用 : 退货单据查询
 */
public class ReturnBillAcitivty extends AppBaseActivity {
    /**
     * Read from the extras in initView. It picks the header title and the picker mode, decides
     * which organization name each bill row shows, and is sent as billType.
     */
    String operateType;
    SwipeRefreshLayout swipeRefreshLayout;

    private Bundle bundle; //页面传入的参数

    /**
     * These codes double as the values written into mType, so mHandler compares against the same
     * strings.
     */
    private static final String OPERATE_GET_LIST = "0"; //获取单据列表
    private static final String OPERATE_CONFIRM = "1"; //确定操作

    private String isComplete = "0"; //0未确定 1已确定

    private String endDate = ""; //结束时间
    private String startDate = ""; //开始时间
    /**
     * onClick sets this before opening the date picker, so the one shared mDateSetListener knows
     * whether to write startDate or endDate.
     */
    boolean isStart = true;
    private TextView tv_start, tv_end;

    /**
     * Used to launch the organization picker from both the customer row and the edit field, and
     * matched in onActivityResult.
     */
    public static final int RequestCode_Customer = 0;

    private LinearLayout layout_customer; //客户选择
    private TextView tv_info;  //仓库信息
    private EditText etSendOutOrgan; //选择仓库按钮

    private ExpandableListView elData;

    private BaseRunnable mBaseRunnable;

    /**
     * Stays empty until an organization is picked in onActivityResult. It is sent as organId on
     * every list request.
     */
    private String mCustomerId = "";
    private String mCustomerName = "";

    /**
     * Written by getList and confirmCore when a request is sent, and again by replyHandler when a
     * reply arrives. mHandler therefore reads the kind of the reply it is handling.
     */
    private String mType = "0"; //0 请求页面数据 1 驳回申请
    /**
     * Incremented by each getList call and captured by that call's reply handler. For example, if
     * requests 1 and 2 are sent and reply 1 arrives after 2 was sent, reply 1 is discarded.
     */
    private int mListRequestSeq = 0;
    private String confirmBillNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_return_acitivty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads with the current organization and dates each time the activity comes to the
        // foreground.
        getList(mCustomerId);
    }

    // 初始化view
    @Override
    protected void initView() {
        // Kept as a field because GroupHolder later adds the chosen bill's values to this same
        // bundle and forwards it. Keys from an earlier click remain until they are overwritten.
        bundle = getIntent().getExtras();
        operateType = bundle.getString("EXTRA_OPERATETYPE");
        // Any other operateType leaves the header unset here.
        if ("7".equals(operateType)) {
            setHeader("退货", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        } else if ("2".equals(operateType)) {
            setHeader("转仓", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        }
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        // The default range runs from the value of DateTimeHelper.getLastMonth to today in
        // yyyy-MM-dd, the same pattern that mDateSetListener builds.
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);

        layout_customer = (LinearLayout) findViewById(R.id.layout_customer);

        tv_info = (TextView) findViewById(R.id.tv_info);

        etSendOutOrgan = editTextInit(R.id.etSendOutOrgan);

        elData = expandableListViewInit(R.id.elData);

        mBaseRunnable = new BaseRunnable(this, mHandler);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        // mHandler clears the refresh spinner on every reply, including errors.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList(mCustomerId);
            }
        });
    }

    @Override
    protected void setListener() {
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        etSendOutOrgan.setOnClickListener(this);

        layout_customer.setOnClickListener(this);

        // Returning true consumes group clicks, so the groups that showData expands cannot be
        // collapsed by tapping.
        elData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both date fields open the same dialog. isStart records which one was tapped.
        switch (v.getId()) {
            case R.id.tv_start:
                isStart = true;
                DatePickerDialog dpd = MyDialog.showDatePickerDialog(this, mDateSetListener);
                dpd.show();

                break;
            case R.id.tv_end:
                isStart = false;
                DatePickerDialog dpd1 = MyDialog.showDatePickerDialog(this, mDateSetListener);
                dpd1.show();

                break;
            // Picker mode "2" is used for returns and "3" for transfers. The row and the edit
            // field open the same picker.
            case R.id.layout_customer:
                // 退货
                if ("7".equals(operateType)) {
                    SelectCustomerUtils.selectCustomer(this, "2", RequestCode_Customer);
                    // 转仓
                } else if ("2".equals(operateType)) {
                    SelectCustomerUtils.selectCustomer(this, "3", RequestCode_Customer);
                }
                break;
            case R.id.etSendOutOrgan:
                // 退货
                if ("7".equals(operateType)) {
                    SelectCustomerUtils.selectCustomer(this, "2", RequestCode_Customer);
                    // 转仓
                } else if ("2".equals(operateType)) {
                    SelectCustomerUtils.selectCustomer(this, "3", RequestCode_Customer);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK from the organization picker changes state: it stores the picked id and
        // name, shows the name and info, and reloads. A cancelled pick leaves the previous
        // organization in place.
        switch (requestCode) {
            case RequestCode_Customer:
                if (resultCode == RESULT_OK) {
                    OrganBean organBean = SelectCustomerUtils.onActivityResult(requestCode, resultCode, data);
                    mCustomerId = organBean.getId();
                    mCustomerName = organBean.getName();
                    etSendOutOrgan.setText(mCustomerName);
                    tv_info.setText(organBean.getInfo());
                    getList(mCustomerId);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Receives every reply through replyHandler. Each message first dismisses the progress dialog
     * and stops the refresh spinner. what -1 or -2 clears the list and toasts msgData[0]; 0 is
     * handled according to mType; -9 toasts a plain string.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String[] msgData;
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case -2:
                case -1:
                    // Passing null makes showData bind an empty adapter, so bills from an earlier
                    // load are cleared.
                    showData(null);
                    msgData = (String[]) msg.obj;
                    MyDialog.showToast(getBaseContext(), msgData[0]);
                    break;
                case 0:
                    msgData = (String[]) msg.obj;
                    // mType holds the kind of the request that produced this reply, as set by
                    // replyHandler: "0" means msgData[1] is the bill list to show, "1" means a
                    // reject succeeded and the list is reloaded.
                    if (mType.equals("0")) {
                        showData(msgData[1]);
                    } else if (mType.equals("1")) {
                        getList(mCustomerId);
                    }
                    break;
                case -9:
                    MyDialog.showToast(getBaseContext(), (String) msg.obj);
                    break;
            }
            return false;
        }

    });

    //获取列表
    private void getList(String fromOrganId) {
        // Its reply is treated as list data through replyHandler, not as a reject result.
        mType = "0";
        // The user parameters are extended with the date range, the organization, isConfirm "0"
        // and the bill type.
        Map<String, String> map = MyApp.getUserParams();
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        map.put("organId", fromOrganId);
        map.put("isConfirm", "0"); //未确定
        map.put("billType", operateType);

        // A fresh runnable is built for each request. The pre-increment gives this call a sequence
        // number newer than every reply still pending.
        mBaseRunnable = new BaseRunnable(this, replyHandler(OPERATE_GET_LIST, ++mListRequestSeq));
        mBaseRunnable.setTargetUrl("queryBillListAction.do");
        mBaseRunnable.setParams(map);
        MyDialog.showProgressDialog(this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    //单据驳回操作
    private void confirmCore(String billNo) {
        // replyHandler marks the reply as a reject result so a success triggers a list reload.
        mType = "1";
        confirmBillNo = billNo;
        Map<String, String> map = MyApp.getUserParams();
        map.put("billNo", billNo);

        // The current sequence is passed, but replyHandler checks the sequence only for list
        // replies, so a reject reply is never dropped.
        mBaseRunnable = new BaseRunnable(this, replyHandler(OPERATE_CONFIRM, mListRequestSeq));
        mBaseRunnable.setTargetUrl("cancelBillAction.do");
        mBaseRunnable.setParams(map);
        MyDialog.showProgressDialog(this, "提示", "正在进行驳回，请稍候……");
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
                // Only list replies are checked. For example, the handler for seq 3 drops its
                // reply once getList has moved mListRequestSeq to 4, so an older result cannot
                // replace a newer one.
                if (OPERATE_GET_LIST.equals(type) && seq != mListRequestSeq) {
                    return true;
                }
                mType = type;
                mHandler.dispatchMessage(msg);
                return true;
            }
        });
    }


    /**
     * Builds one BillEntity per element of the result array, each holding its ProductEntity rows,
     * then rebinds the list.
     */
    private void showData(String result) {
        List<BillEntity> tempList = new ArrayList<>();

        // JSON对象
        if (!StringHelper.isNullOrEmpty(result)) {
            JSONArray jsonArray = JSONHelper.getJSONArray(result);

            JSONObject jsonObj;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObj = null;
                BillEntity temp;

                // If an element cannot be read as an object, the stack trace is printed and the
                // loop goes on with jsonObj null.
                try {
                    jsonObj = jsonArray.getJSONObject(i);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                String outOrgan = JSONHelper.getString(jsonObj, "fromOrgName");
                String inOrgan = JSONHelper.getString(jsonObj, "toOrgName");

                temp = new BillEntity();
                temp.setIsChildNeedScan(JSONHelper.getString(jsonObj, "isChildNeedScan"));
                temp.setBillNo(JSONHelper.getString(jsonObj, "billNo"));
                temp.setDate(JSONHelper.getString(jsonObj, "billDate"));
                temp.setFromOrgId(JSONHelper.getString(jsonObj, "fromOrgId"));
                temp.setToOrgId(JSONHelper.getString(jsonObj, "toOrgId"));
                temp.setFromOrgName(outOrgan);
                temp.setToOrgName(inOrgan);

                // The bill is added with an empty product list that is filled afterwards through
                // the same reference.
                List<ProductEntity> detailEntities = new ArrayList<>();
                temp.setProductEntities(detailEntities);
                tempList.add(temp);
                // 订单明细
                JSONArray details = JSONHelper.getJSONArray(JSONHelper.getString(jsonObj, "details"));
                if (details != null) {
                    for (int j = 0; j < details.length(); j++) {
                        JSONObject detail = JSONHelper.getJSONObject(details, j);

                        ProductEntity entity = new ProductEntity();
                        entity.setProductId(JSONHelper.getString(detail, "productId"));
                        entity.setProductName(JSONHelper.getString(detail, "productName"));
                        entity.setProductSpec(JSONHelper.getString(detail, "specMode"));
                        entity.setProductNo(JSONHelper.getString(detail, "mcode"));
                        entity.setIsChildNeedScan(JSONHelper.getString(detail, "isChildNeedScan"));
                        entity.setProductCount(JSONHelper.getString(detail, "takeQuantity"));
                        entity.setIdcodeCount(JSONHelper.getString(detail, "sjtotal"));
                        entity.setCartonWeight(JSONHelper.getString(detail, "cartonWeight"));
                        detailEntities.add(entity);
                    }
                }
            }
        }

        BillAdapter adapter = new BillAdapter(getBaseContext(), tempList);
        elData.setAdapter(adapter);

        // Every group is expanded after binding, which fits with the group click listener that
        // blocks collapsing.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            elData.expandGroup(i);
        }
    }

    /**
     * Groups are bills and children are their products, both read straight from the list given to
     * the constructor.
     */
    public class BillAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private List<BillEntity> mChilds;

        public BillAdapter(Context mContext, List<BillEntity> mChilds) {
            this.mContext = mContext;
            this.mChilds = mChilds;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null when the bill has no products. getChildrenCount returns 0 in that case,
            // so the list does not request children.
            if (mChilds.get(groupPosition).getProductEntities() != null && mChilds.get(groupPosition).getProductEntities().size() > 0) {
                return mChilds.get(groupPosition).getProductEntities().get(childPosition);
            }
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // Recycled rows keep their ChildHolder in the view tag, so the views are looked up
            // once per inflated row.
            ChildHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_bill_child_item, null);
                holder = new ChildHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            BillEntity bill = mChilds.get(groupPosition);
            ProductEntity product = (ProductEntity) getChild(groupPosition, childPosition);
            holder.update(product);
            holder.setListener(bill, product);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChilds.get(groupPosition).getProductEntities() != null ? mChilds.get(groupPosition).getProductEntities().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (mChilds != null && mChilds.size() > 0) {
                return mChilds.get(groupPosition);
            }
            return null;
        }

        @Override
        public int getGroupCount ()
        {
            return mChilds != null ? mChilds.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_bill_group_item, null);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.update(mChilds.get(groupPosition));
            holder.setListener((mChilds.get(groupPosition)));
            return convertView;
        }

        /**
         * Ids are plain positions, which change whenever showData rebinds.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Binds one bill row and wires its scan and reject buttons.
         */
        class GroupHolder {

            private TextView tvBillNo; //单号
            private TextView tvDate; //时间
            private TextView tvOrgan; //机构
            private Button btnConfirm;
            private Button btnReject;

            public GroupHolder(View itemView) {
                tvBillNo = itemView.findViewById(R.id.tvBillNo);
                tvDate = itemView.findViewById(R.id.tvDate);
                btnConfirm = itemView.findViewById(R.id.btnConfirm);

                tvOrgan = itemView.findViewById(R.id.tvOrgan);
                btnReject = itemView.findViewById(R.id.btnReject);
            }

            /**
             * Only the first 10 characters of the bill date are shown. Returns show the source
             * organization and reveal the reject button; transfers show the destination
             * organization.
             */
            public void update(BillEntity bill) {
                tvBillNo.setText(bill.getBillNo());
                tvDate.setText(StringHelper.startString(bill.getDate(), 10));
                btnConfirm.setText("扫码");
                if ("7".equals(operateType)) {
                    tvOrgan.setText(bill.getFromOrgName());
                    btnReject.setVisibility(View.VISIBLE);
                } else if ("2".equals(operateType)) {//转仓
                    tvOrgan.setText(bill.getToOrgName());
                }

            }

            /**
             * The scan button copies the bill's number, organization names and ids, and product
             * list into the shared activity bundle and opens CollectorNoBillActivity. The product
             * list is the ArrayList built in showData, so the Serializable cast holds.
             */
            public void setListener(final BillEntity model) {

                btnConfirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        bundle.putString("billNo", model.getBillNo());
                        bundle.putString("EXTRA_OUTORGANNAME", model.getFromOrgName());
                        bundle.putString("EXTRA_INORGANNAME", model.getToOrgName());
                        bundle.putString("EXTRA_OUTORGANID", model.getFromOrgId());
                        bundle.putString("EXTRA_INORGANID", model.getToOrgId());
                        //跳转到下一个页面带上单据
                        bundle.putSerializable("billDetail", (Serializable) model.getProductEntities());
                        openActivity(mContext, CollectorNoBillActivity.class, bundle, false);
                    }
                });
                // Reject goes through a confirmation dialog before confirmCore sends the cancel
                // request.
                btnReject.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirm(model);
                    }
                });
            }
        }

        /**
         * Binds one product row of a bill.
         */
        class ChildHolder {
            private View convertView;

            private TextView tvProductName;
            private TextView tvViewBoxCode; //扫描箱
            private TextView tvProductSpec;

            private TextView tvCount;
            private TextView tvRealCount;
            private TextView tv_product_no;
            private TextView tvProductWeight;

            public ChildHolder(View convertView) {
                this.convertView = convertView;

                tvProductName = convertView.findViewById(R.id.tvProductName);
                tvViewBoxCode = convertView.findViewById(R.id.tvViewBoxCode);

                tvProductSpec = convertView.findViewById(R.id.tvProductSpec);
                tvCount = convertView.findViewById(R.id.tvCount);
                tvRealCount = convertView.findViewById(R.id.tvRealCount);
                tv_product_no = convertView.findViewById(R.id.tv_product_no);
                tvProductWeight = convertView.findViewById(R.id.tvProductWeight);
            }

            public void update(ProductEntity product) {
                tvProductName.setText(product.getProductName());
                tvProductSpec.setText(product.getProductSpec());
                tvCount.setText(product.getProductCount());
                tvRealCount.setText(product.getIdcodeCount());
                tv_product_no.setText(product.getProductNo());
                tvProductWeight.setText(product.getCartonWeight());
            }

            /**
             * Unlike the scan button, this uses a new bundle holding only the bill number and the
             * product's fields, and starts SendCodeDetailActivity.
             */
            public void setListener(final BillEntity bill, final ProductEntity product) {

                tvViewBoxCode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PARAM_BILLNO", bill.getBillNo());
                        bundle.putString("PARAM_REAL_COUNT", product.getIdcodeCount());
                        bundle.putString("PARAM_PRODUCTID", product.getProductId());
                        bundle.putString("PARAM_PRODUCTNAME", product.getProductName());
                        bundle.putString("PARAM_SPEC", product.getProductSpec());

                        Intent intent = new Intent(ReturnBillAcitivty.this, SendCodeDetailActivity.class);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                });

            }
        }

    }

    //日期选择
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Pads the month (monthOfYear is 0-based, so 1 is added) and the day to two digits. For
        // example, monthOfYear 2 and day 5 give "-03-05". The result goes to the field selected by
        // isStart, and the list is reloaded with the new range.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String sMonth = "";
            String sDay = "";

            // 把得到的值赋于全局变量
            if (String.valueOf(monthOfYear + 1).length() == 1) {
                sMonth = "0" + (monthOfYear + 1);
            } else {
                sMonth += (monthOfYear + 1);
            }

            if (String.valueOf(dayOfMonth).length() == 1) {
                sDay = "0" + dayOfMonth;
            } else {
                sDay += dayOfMonth;
            }
            if (isStart) {
                startDate = year + "-" + sMonth + "-" + sDay;
                tv_start.setText(startDate);
            } else {
                endDate = year + "-" + sMonth + "-" + sDay;
                tv_end.setText(endDate);
            }

            getList(mCustomerId);
        }
    };

    /**
     * Shows a confirm dialog naming the bill number. OK calls confirmCore and cancel just closes
     * the dialog.
     */
    private void confirm(final BillEntity billEntity) {
        // 确定按钮监听
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmCore(billEntity.getBillNo());
            }
        };
        // 取消按钮监听
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        // 弹出是否驳回询问窗口
        MyDialog.showAlertDialog(this, "提示", String.format("确定驳回单据：%s吗？", billEntity.getBillNo()), "确定",
                "取消", okListener, cancelListener);
    }


}
