/*
 * Shows the bills waiting to be received from a chosen sending organisation as an expandable list,
 * with one group per bill and one child row per product, and lets the user confirm, scan or sign
 * off each bill. List loads and sign-off confirms both run a BaseRunnable on a shared executor and
 * report back through mHandler. mHandler picks its action from mType, so mType must be set before
 * each request starts. mConfirmPending lasts from a confirm request until its reply and stops
 * onResume from reloading in between. Picking a customer, pulling to refresh and tapping OK after
 * a successful confirm all refetch the list for mCustomerId, while scan and plain confirm hand the
 * bill to other screens through the shared bundle.
 */
package com.fenridex.retailer.view.activity.receiving;

import android.app.Activity;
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
import com.fenridex.retailer.view.activity.CollectorNoBillActivity;
import com.fenridex.retailer.view.activity.ConfirmReceiveActivity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivingConfirmActivity extends AppBaseActivity{
    SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_info;
    private ExpandableListView elData;
    /**
     * Tells mHandler which request the next reply belongs to. With OPERATE_GET_LIST a success
     * rebuilds the list; with OPERATE_CONFIRM it lowers the unconfirmed count and shows the
     * success dialog.
     */
    private String mType = OPERATE_GET_LIST;
    /**
     * True only from confirmCore until mHandler handles the next reply, whether that reply reports
     * success or failure.
     */
    private boolean mConfirmPending = false;
    private final static String OPERATE_GET_LIST = "0";
    private final static String OPERATE_CONFIRM = "1";
    /**
     * Holds the extras this screen was opened with, or an empty Bundle. scan and confirmReceive
     * write bill keys into this same object and pass it on, so each click overwrites the keys left
     * by the previous one.
     */
    private Bundle bundle;
    private EditText etSendOutOrgan;
    /**
     * Sent as fromOrganId on every list request. It is changed only when a customer is picked in
     * onActivityResult.
     */
    private String mCustomerId = "";
    private String mCustomerName = "";
    /**
     * Bill number of the latest confirm request, read back by mHandler to build the success
     * message.
     */
    private String confirmBillNo;
    private LinearLayout layout_customer;

    /**
     * Request code passed to selectCustomer and matched in onActivityResult to read back the
     * picked customer.
     */
    public static final int RequestCode_Customer = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_receiving_confirm);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list every time the screen comes back to the front, so bills handled in the
        // scan or confirm screens opened from here drop off on return, unless a confirm is still
        // pending. Until a customer is chosen, mCustomerId keeps its initial value.
        if (!mConfirmPending) {
            getList(mCustomerId);
        }
    }

    @Override
    public void onClick(View v) {
        // The text field and its surrounding layout open the same customer picker, so tapping
        // either one has the same effect.
        switch (v.getId()) {
            case R.id.etSendOutOrgan:
                com.fenridex.retailer.suppport.common.SelectCustomerUtils.selectCustomer(this, "1", ReceivingConfirmActivity.RequestCode_Customer);
                break;
            case R.id.layout_customer:
                com.fenridex.retailer.suppport.common.SelectCustomerUtils.selectCustomer(this, "1", ReceivingConfirmActivity.RequestCode_Customer);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // Falls back to an empty Bundle so the later putString calls in scan and confirmReceive
        // have an object to write into when the screen was started without extras.
        bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        setHeader(getStringById(R.string.menu_item_receiving_confrim), true, 0,
                R.drawable.ic_left_arrow, false, 0, 0, null);

        etSendOutOrgan = editTextInit(R.id.etSendOutOrgan);
        layout_customer = (LinearLayout) findViewById(R.id.layout_customer);
        tv_info = (TextView) findViewById(R.id.tv_info);
        elData = expandableListViewInit(R.id.elData);

        // getList and confirmCore each build their own BaseRunnable, so this instance is replaced
        // before any request runs.
        mBaseRunnable = new BaseRunnable(this, mHandler);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);// 刷新控件
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        // Pull-to-refresh reloads the list for the current customer. mHandler stops the spinner
        // when the reply arrives, whatever its outcome.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList(mCustomerId);
            }
        });
    }

    @Override
    protected void setListener() {
        etSendOutOrgan.setOnClickListener(this);
        layout_customer.setOnClickListener(this);
        // Returning true consumes group clicks, so bills stay expanded as showData left them and
        // tapping a bill header does nothing.
        elData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    // StartActivity返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ReceivingConfirmActivity.RequestCode_Customer:
                // A cancelled pick keeps the previous customer, field text and info line, and
                // sends no request.
                if (resultCode == Activity.RESULT_OK) {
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

    private void getList(String customerId) {
        // Set before the request starts so mHandler reads the reply as a list.
        mType = OPERATE_GET_LIST;
        Map<String, String> params = MyApp.getUserParams();
        params.put("fromOrganId", customerId);

        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("queryBillReceiveAction.do");
        mBaseRunnable.setParams(params);
        // The dialog stays up until mHandler dismisses it when the reply arrives.
        MyDialog.showProgressDialog(this, "", "正在获取数据，请稍候……");

        // The request runs off the main thread, and its result comes back only as a message to
        // mHandler.
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    private BaseRunnable mBaseRunnable;
    /**
     * Built with no Looper argument while the activity is being created on the main thread, so the
     * callback runs on the main thread and may update views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Any reply, of any code, first clears the pending flag, the progress dialog and the
            // refresh spinner, and only then are the codes told apart.
            mConfirmPending = false;
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                // For codes -1 and -2 the list is emptied through showData(null), and the first
                // element of the String[] payload is shown as a toast.
                case -1:
                case -2:
                    showData(null);
                    String[] results = (String[]) msg.obj;
                    MyDialog.showToast(getBaseContext(), results[0]);
                    break;
                // Code -9 carries a plain String and only shows it, so the current list stays on
                // screen.
                case -9:
                    String error = (String) msg.obj;
                    MyDialog.showToast(getBaseContext(), error);
                    break;
                case 0:
                    String[] result = (String[]) msg.obj;
                    // For a list reply, the second element of the String[] payload is the JSON
                    // array of bills that showData parses.
                    if (mType.equals(OPERATE_GET_LIST)) {
                        showData(result[1]);
                    }

                    if (mType.equals(OPERATE_CONFIRM)) {
                        // The counter drops by one but never goes below zero: 3 becomes 2, 1
                        // becomes 0, and 0 stays 0.
                        int count = MyApp.getUnconfirmedBillCount();
                        if (count > 0) {
                            MyApp.setUnconfirmedBillCount(count - 1);
                        }
                        // The list reloads only after the user taps OK, so the confirmed bill
                        // stays visible until then.
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getList(mCustomerId);
                            }
                        };
                        String msgStr = String.format("订单号：%s 收货确认成功", confirmBillNo);
                        MyDialog.showAlertDialog(ReceivingConfirmActivity.this, "收货确认", msgStr, "确定", "", okListener, null);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Maps each BillEntity to a group and each ProductEntity in that bill's list to a child. It
     * only reads the list it is given and never changes it.
     */
    public class BillAdapter extends BaseExpandableListAdapter {
        private List<BillEntity> mChilds;
        private Context mContext;

        public BillAdapter(Context context, List<BillEntity> Childs) {
            mContext = context;
            mChilds = Childs;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            // Recycled rows get their GroupHolder back from the view tag, so only new rows are
            // inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_receiving_confirm_child_group_item, null);
                groupHolder = new GroupHolder(convertView);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            groupHolder.update(mChilds.get(groupPosition));
            // Listeners are rebound on every call because a recycled row may have shown another
            // bill, and its old listeners would still act on that bill.
            groupHolder.setListener(mChilds.get(groupPosition));
            return convertView;
        }

        class GroupHolder {
            private TextView tvBillNo;
            private TextView tvDate;
            private TextView tvOrgan;
            private Button btnConfirm;
            private Button btnConfirmSign;

            public GroupHolder(View view) {
                tvBillNo = (TextView) view.findViewById(R.id.tvBillNo);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
                btnConfirmSign = (Button) view.findViewById(R.id.btnConfirmSign);
                tvOrgan = (TextView) view.findViewById(R.id.tvOrgan);
            }

            public void update(final BillEntity model) {
                tvOrgan.setText(model.getFromOrgName());
                tvBillNo.setText(model.getBillNo());
                tvDate.setText(StringHelper.startString(model.getDate(), 10));
                // A bill whose isChildNeedScan is "1" gets a scan label and a visible sign button.
                // Any other value, null included, gets a plain confirm label and hides the sign
                // button.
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
                        // Checks the same flag as update, so the button's label and its action
                        // always agree.
                        if ("1".equals(model.getIsChildNeedScan())) {
                            scan(model);
                        } else {
                            confirmReceive(model);
                        }
                    }
                });
                btnConfirmSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Signs the bill off by barcode count: confirm shows the total and, on OK,
                        // sends the confirm request.
                        confirm(model);
                    }
                });
            }
        }

        @Override
        public int getGroupCount() {
            // showData always passes a list, but a null list gives zero groups here.
            if (mChilds != null) {
                return mChilds.size();
            }
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A bill without a product list has no children.
            List<ProductEntity> details = mChilds.get(groupPosition).getProductEntities();
            return details != null ? details.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (mChilds != null && mChilds.size() > 0) {
                return mChilds.get(groupPosition);
            }
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            BillEntity model = mChilds.get(groupPosition);
            List<ProductEntity> details = model.getProductEntities();
            if (details != null && details.size() > 0) {
                return details.get(childPosition);
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions. Because hasStableIds returns false, the list view does not
            // rely on them staying the same when the data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            ChildHolder childHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_receiving_confirm_child_child_item, null);
                childHolder = new ChildHolder(convertView);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            BillEntity model = mChilds.get(groupPosition);
            // getChild returns null when a bill has no products, but getChildrenCount reports zero
            // for such a bill, so no child view is requested for it.
            ProductEntity product = (ProductEntity) getChild(groupPosition, childPosition);
            childHolder.update(product);
            childHolder.setListener(model, product);
            return convertView;
        }

        class ChildHolder {
            private View convertView;
            private TextView tvProductName;
            private TextView tvProductSpec;
            private TextView tvCount;
            private TextView tvRealCount;
            private TextView tv_product_no;
            private TextView tvViewBoxCode;

            public ChildHolder(View convertView) {
                this.convertView = convertView;
                tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
                tvViewBoxCode = (TextView) convertView.findViewById(R.id.tvViewBoxCode);
                tvProductSpec = (TextView) convertView.findViewById(R.id.tvProductSpec);
                tvCount = (TextView) convertView.findViewById(R.id.tvCount);
                tvRealCount = (TextView) convertView.findViewById(R.id.tvRealCount);
                tv_product_no = (TextView) convertView.findViewById(R.id.tv_product_no);
            }

            public void update(ProductEntity model) {
                tvProductName.setText(model.getProductName());
                tvProductSpec.setText(model.getProductSpec());
                tvCount.setText(model.getProductCount());
                tvRealCount.setText(model.getIdcodeCount());
                tv_product_no.setText(model.getProductNo());
                // The box-code link is made visible on every bind, for new and recycled rows
                // alike.
                tvViewBoxCode.setVisibility(View.VISIBLE);
            }

            public void setListener(final BillEntity bill, final ProductEntity model) {
                tvViewBoxCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new Bundle is built here, unlike in scan and confirmReceive, so these
                        // keys never enter the shared bundle.
                        Bundle bundle = new Bundle();
                        bundle.putString("PARAM_BILLNO", bill.getBillNo());
                        bundle.putString("PARAM_REAL_COUNT", model.getIdcodeCount());
                        bundle.putString("PARAM_PRODUCTID", model.getProductId());
                        bundle.putString("PARAM_PRODUCTNAME", model.getProductName());
                        bundle.putString("PARAM_SPEC", model.getProductSpec());
                        openActivity(mContext, ReceivingCodeDetailActivity.class, bundle, false);
                    }
                });
            }
        }
    }

    /**
     * Adds up each product's barcode count for the prompt; for example, counts "3" and "5" give 8.
     * If any count fails to parse as an integer, including null or an empty string, the method
     * returns with no dialog and no request.
     */
    private void confirm(final BillEntity bill) {
        int count = 0;
        for (ProductEntity productEntity : bill.getProductEntities()) {
            try {
                count += Integer.valueOf(productEntity.getIdcodeCount());
            } catch (NumberFormatException e) {
                return;
            }
        }
        // Only OK sends the confirm; the other button just cancels the dialog.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                confirmCore(bill.getBillNo());
            }
        };
        DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        String msg = String.format("单据：%s(共%d件)\n确认按条码数量签收入库？", bill.getBillNo(), count);
        MyDialog.showAlertDialog(this, "提示", msg, "确定", "取消", okListener, btnListener);
    }

    /**
     * Opens the scanning screen with the bill number, both organisation names and ids, and the
     * bill's product list as billDetail.
     */
    private void scan(BillEntity bill) {
        bundle.putString("billNo", bill.getBillNo());

        bundle.putString("EXTRA_OUTORGANNAME", bill.getFromOrgName());
        bundle.putString("EXTRA_INORGANNAME", bill.getToOrgName());

        bundle.putString("EXTRA_OUTORGANID", bill.getFromOrgId());
        bundle.putString("EXTRA_INORGANID", bill.getToOrgId());

        // The cast relies on the product list being Serializable; the ArrayList built in showData
        // is.
        bundle.putSerializable("billDetail", (Serializable) bill.getProductEntities());
        openActivity(this, CollectorNoBillActivity.class, bundle, false);
    }

    /**
     * Passes the same keys as scan, except that billDetail carries the whole BillEntity instead of
     * its product list.
     */
    private void confirmReceive(BillEntity bill) {
        bundle.putString("billNo", bill.getBillNo());
        bundle.putString("EXTRA_OUTORGANNAME", bill.getFromOrgName());
        bundle.putString("EXTRA_INORGANNAME", bill.getToOrgName());
        bundle.putString("EXTRA_OUTORGANID", bill.getFromOrgId());
        bundle.putString("EXTRA_INORGANID", bill.getToOrgId());
        bundle.putSerializable("billDetail", bill);
        openActivity(this, ConfirmReceiveActivity.class, bundle, false);
    }

    private void confirmCore(String billNo) {
        // mType and confirmBillNo must be set before execute, because mHandler reads both when the
        // reply arrives.
        mType = OPERATE_CONFIRM;
        confirmBillNo = billNo;
        Map<String, String> params = MyApp.getUserParams();
        params.put("billNo", billNo);

        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("completeBillReceiveAction.do");
        mBaseRunnable.setParams(params);
        // Set before the request is sent so that onResume starts no list reload until mHandler
        // clears it on the reply.
        mConfirmPending = true;
        MyDialog.showProgressDialog(this, "提示", "正在进行确认，请稍候……");

        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * Parses the bill JSON into BillEntity objects and replaces the adapter. A null or empty
     * string gives an empty list, which clears the screen.
     */
    private void showData(String billData) {
        List<BillEntity> list = new ArrayList<BillEntity>();
        if (!StringHelper.isNullOrEmpty(billData)) {
            JSONArray array = JSONHelper.getJSONArray(billData);
            for (int i = 0; i < array.length(); i++) {
                // If an element cannot be read as an object, the exception is printed, object
                // stays null, and that null is passed on to the JSONHelper reads below.
                JSONObject object = null;
                try {
                    object = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String fromOrgName = JSONHelper.getString(object, "fromOrgName");
                String toOrgName = JSONHelper.getString(object, "toOrgName");

                BillEntity bill = new BillEntity();
                bill.setIsChildNeedScan(JSONHelper.getString(object, "isChildNeedScan"));
                bill.setBillNo(JSONHelper.getString(object, "billNo"));
                bill.setDate(JSONHelper.getString(object, "billDate"));
                bill.setFromOrgId(JSONHelper.getString(object, "fromOrgId"));
                bill.setToOrgId(JSONHelper.getString(object, "toOrgId"));
                bill.setFromOrgName(fromOrgName);
                bill.setToOrgName(toOrgName);
                List<ProductEntity> productEntityList = new ArrayList<ProductEntity>();
                bill.setProductEntities(productEntityList);
                // The bill is added before its products are parsed. Because productEntityList is
                // the same object the bill holds, products added below still show up in it.
                list.add(bill);
                // details is read as a string and parsed again as a nested array. When that gives
                // null, the bill keeps its empty product list and shows no children.
                JSONArray orderProductArray = JSONHelper.getJSONArray(JSONHelper.getString(object, "details"));
                // 定义商品
                ProductEntity productEntity;
                if (orderProductArray != null) {
                    for (int j = 0; j < orderProductArray.length(); j++) {
                        JSONObject o = JSONHelper.getJSONObject(orderProductArray, j);
                        productEntity = new ProductEntity();
                        productEntity.setProductId(JSONHelper.getString(o, "productId"));
                        productEntity.setProductName(JSONHelper.getString(o, "productName"));
                        productEntity.setProductSpec(JSONHelper.getString(o, "specMode"));
                        productEntity.setProductNo(JSONHelper.getString(o, "mcode"));
                        productEntity.setIsChildNeedScan(JSONHelper.getString(o, "isChildNeedScan"));
                        // takeQuantity becomes the shown count, and sjtotal becomes the barcode
                        // count that confirm adds up. outCodeQuantity fills both the confirm count
                        // and the out count.
                        productEntity.setProductCount(JSONHelper.getString(o, "takeQuantity"));
                        productEntity.setIdcodeCount(JSONHelper.getString(o, "sjtotal"));
                        productEntity.setConfirmCount(JSONHelper.getString(o, "outCodeQuantity"));
                        productEntity.setOutCount(JSONHelper.getString(o, "outCodeQuantity"));
                        productEntityList.add(productEntity);
                    }
                }
            }
        }
        // Each load builds a new adapter, so the previous list is replaced entirely rather than
        // merged.
        BillAdapter adapter = new BillAdapter(getBaseContext(), list);
        elData.setAdapter(adapter);
        // 默认展开
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            elData.expandGroup(i);
        }
    }
}
