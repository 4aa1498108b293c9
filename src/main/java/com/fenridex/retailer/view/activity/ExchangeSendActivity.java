/*
 * Shows the bills returned by queryBillListAction.do for a chosen organ as an expandable list, one
 * group per bill with its product lines as children, and lets the user open a scan screen for a
 * bill or reject it through cancelBillAction.do. getList and confirmCore each build a
 * BaseRunnable, show a progress dialog and run it on the ThreadUtils executor. Each reply goes
 * through a handler from replyHandler, which records the request kind in mType and hands the reply
 * to mHandler. mHandler closes the dialog and the refresh spinner, then either renders the list
 * with showData or, after a successful rejection, reloads it. The list is reloaded on every
 * onResume, on swipe-to-refresh and after a successful customer pick, always for the organ id held
 * in mCustomerId.
 */
package com.fenridex.retailer.view.activity;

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

/**
 * 兑换出库
 */
public class ExchangeSendActivity extends AppBaseActivity {
    /**
     * Request code shared by both customer pickers in onClick; onActivityResult handles it here
     * and passes any other code to the superclass.
     */
    public static final int RequestCode_Customer = 0;
    /**
     * Values for mType and for the type bound in replyHandler; only OPERATE_GET_LIST replies are
     * checked for being stale.
     */
    private static final String OPERATE_GET_LIST = "0";
    private static final String OPERATE_CONFIRM = "1";
    /**
     * Extras of the starting intent; the scan button writes its bill fields into this same Bundle,
     * so each click overwrites the keys left by the previous one.
     */
    private Bundle bundle;
    private LinearLayout layout_customer;
    SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_info;
    private EditText etSendOutOrgan;
    private ExpandableListView elData;
    private String mType = "0";
    /**
     * Raised by every getList call. A list reply whose captured number no longer matches was
     * overtaken and is dropped: two quick refreshes take numbers 1 and 2, and the reply for 1 is
     * discarded.
     */
    private int mListRequestSeq = 0;
    private BaseRunnable mBaseRunnable;
    /**
     * Organ id sent with every list query; it stays empty until a customer is picked, so loads
     * before that send an empty organId.
     */
    private String mCustomerId = "";
    private String mCustomerName = "";
    private String confirmBillNo;
    /**
     * Final stage for every reply that replyHandler lets through. For what -1 and -2 it clears the
     * list and toasts the first string of the String[] payload, for -9 it toasts a plain String,
     * and for 0 it renders data[1] or reloads after a rejection.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Any delivered reply closes the dialog; a stale list reply dropped upstream leaves
            // that to the newer request's reply.
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            switch (message.what) {
                case -1:
                case -2:
                    // Passing null makes showData build an empty adapter, so a failed load also
                    // clears the bills shown before.
                    showData(null);
                    String[] data = (String[]) message.obj;
                    MyDialog.showToast(getBaseContext(), data[0]);
                    break;
                case -9:
                    MyDialog.showToast(getBaseContext(), (String) message.obj);
                    break;
                case 0:
                    data = (String[]) message.obj;
                    // mType records which request produced this reply, so a success is read as a
                    // list load or a rejection. replyHandler sets it before passing the reply on.
                    if (mType.equals(OPERATE_GET_LIST)) {
                        showData(data[1]);
                    } else if (mType.equals(OPERATE_CONFIRM)) {
                        // A successful rejection reloads the list. Because getList bumps
                        // mListRequestSeq, any list reply still pending from before is dropped
                        // afterwards.
                        getList(mCustomerId);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_exchange_send);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list each time the screen comes back to the foreground,
        // such as on return from another screen.
        getList(mCustomerId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etSendOutOrgan:
                // Both fields open the same picker with different mode strings but share one
                // request code, so onActivityResult treats their results alike.
                SelectCustomerUtils.selectCustomer(this, "2", RequestCode_Customer);
                break;
            case R.id.layout_customer:
                SelectCustomerUtils.selectCustomer(this, "1", RequestCode_Customer);
                break;
        }
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        bundle = intent.getExtras();
        setHeader("兑换出库", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        layout_customer = (LinearLayout) findViewById(R.id.layout_customer);
        tv_info = (TextView) findViewById(R.id.tv_info);
        etSendOutOrgan = editTextInit(R.id.etSendOutOrgan);
        elData = expandableListViewInit(R.id.elData);
        mBaseRunnable = new BaseRunnable(this, mHandler);

        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout);
        //设置刷新时动画的颜色，可以设置4个
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getList(mCustomerId);
            }
        });
    }

    protected void setListener() {
        etSendOutOrgan.setOnClickListener(this);
        layout_customer.setOnClickListener(this);

        // Consuming group clicks keeps every group open: showData expands them all, and a tap
        // would otherwise collapse one.
        elData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the current organ and list as they are.
        if (requestCode == RequestCode_Customer) {
            if (resultCode == RESULT_OK) {
                OrganBean entity = SelectCustomerUtils.onActivityResult(requestCode, resultCode, data);
                mCustomerId = entity.getId();
                mCustomerName = entity.getName();
                etSendOutOrgan.setText(mCustomerName);
                tv_info.setText(entity.getInfo());
                getList(mCustomerId);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 获得列表
     */
    private void getList(String organId) {
        mType = OPERATE_GET_LIST;
        Map<String, String> params = MyApp.getUserParams();
        params.put("organId", organId);
        params.put("isConfirm", "0");
        params.put("billType", "1");
        params.put("billSort", "2");
        // The pre-incremented number is both stored and captured in the reply handler, so only the
        // newest list request's reply is shown.
        mBaseRunnable = new BaseRunnable(this, replyHandler(OPERATE_GET_LIST, ++mListRequestSeq));
        mBaseRunnable.setTargetUrl("queryBillListAction.do");
        mBaseRunnable.setParams(params);
        MyDialog.showProgressDialog(this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * 提交驳回
     *
     * @param billNo 单据号
     */
    private void confirmCore(String billNo) {
        mType = OPERATE_CONFIRM;
        confirmBillNo = billNo;
        Map<String, String> params = MyApp.getUserParams();
        params.put("billNo", billNo);
        // A rejection reply is never treated as stale. The current sequence number is passed, but
        // replyHandler checks it only for list replies.
        mBaseRunnable = new BaseRunnable(this, replyHandler(OPERATE_CONFIRM, mListRequestSeq));
        mBaseRunnable.setTargetUrl("cancelBillAction.do");
        mBaseRunnable.setParams(params);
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
                // Returning true marks the message handled, so a stale list reply never reaches
                // mHandler and never replaces the shown list.
                if (OPERATE_GET_LIST.equals(type) && seq != mListRequestSeq) {
                    return true;
                }
                // Setting mType just before dispatch ties the branch taken in mHandler to this
                // reply rather than to whichever request was sent last. A list request followed by
                // a rejection still has each reply read as its own kind.
                mType = type;
                // dispatchMessage runs mHandler's callback at once on this thread instead of
                // queuing the message again.
                mHandler.dispatchMessage(msg);
                return true;
            }
        });
    }

    /**
     * 解析单据列表并显示
     *
     * @param data 单据JSON
     */
    private void showData(final String data) {
        List<BillEntity> list = new ArrayList<>();
        // Null or empty data skips parsing and leaves the list empty, which clears the screen.
        if (!StringHelper.isNullOrEmpty(data)) {
            JSONArray jsonArray = JSONHelper.getJSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String fromOrgName = JSONHelper.getString(jsonObject, "fromOrgName");
                String toOrgName = JSONHelper.getString(jsonObject, "toOrgName");

                BillEntity entity = new BillEntity();
                entity.setIsChildNeedScan(JSONHelper.getString(jsonObject, "isChildNeedScan"));
                entity.setBillNo(JSONHelper.getString(jsonObject, "billNo"));
                entity.setDate(JSONHelper.getString(jsonObject, "billDate"));
                entity.setFromOrgId(JSONHelper.getString(jsonObject, "fromOrgId"));
                entity.setToOrgId(JSONHelper.getString(jsonObject, "toOrgId"));
                entity.setFromOrgName(fromOrgName);
                entity.setToOrgName(toOrgName);
                // The product list is attached before it is filled, so the bill already in the
                // list receives the lines appended below.
                List<ProductEntity> childList = new ArrayList<>();
                entity.setProductEntities(childList);
                list.add(entity);

                //明细
                JSONArray itemDicJSONArray = JSONHelper.getJSONArray(JSONHelper.getString(jsonObject, "details"));
                // The details field holds a JSON array as a string and is parsed separately; when
                // that parse gives null, the bill keeps an empty product list.
                if (itemDicJSONArray != null) {
                    for (int j = 0; j < itemDicJSONArray.length(); j++) {
                        JSONObject itemJSONObject = JSONHelper.getJSONObject(itemDicJSONArray, j);
                        ProductEntity productEntity = new ProductEntity();
                        productEntity.setProductId(JSONHelper.getString(itemJSONObject, "productId"));
                        productEntity.setProductName(JSONHelper.getString(itemJSONObject, "productName"));
                        productEntity.setProductSpec(JSONHelper.getString(itemJSONObject, "specMode"));
                        productEntity.setProductNo(JSONHelper.getString(itemJSONObject, "mcode"));
                        productEntity.setIsChildNeedScan(JSONHelper.getString(itemJSONObject, "isChildNeedScan"));
                        // takeQuantity becomes the count shown in tvCount, and sjtotal the one
                        // shown in tvRealCount.
                        productEntity.setProductCount(JSONHelper.getString(itemJSONObject, "takeQuantity"));
                        productEntity.setIdcodeCount(JSONHelper.getString(itemJSONObject, "sjtotal"));
                        childList.add(productEntity);
                    }
                }
            }
        }
        // A new adapter is built on every load, so groups are rebuilt rather than updated in
        // place.
        BillAdapter adapter = new BillAdapter(getBaseContext(), list);
        elData.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            elData.expandGroup(i);
        }
    }

    /**
     * 驳回
     *
     * @param bill 单据
     */
    private void confirm(final BillEntity bill) {
        // Only the OK button sends the rejection; cancel just closes the dialog.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                confirmCore(bill.getBillNo());
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        MyDialog.showAlertDialog(this, "提示", String.format("确定驳回单据：%s吗？", bill.getBillNo()), "确定", "取消", okListener, cancelListener);
    }

    /**
     * Adapts the bill list to the expandable list: each BillEntity is a group, and its
     * ProductEntity list gives the children. Group and child ids are plain positions, which is why
     * hasStableIds reports false.
     */
    public class BillAdapter extends BaseExpandableListAdapter {
        private List<BillEntity> mChilds;
        private Context mContext;

        public BillAdapter(Context context, List<BillEntity> childs) {
            this.mContext = context;
            this.mChilds = childs;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return mChilds != null ? mChilds.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Assumes mChilds is non-null, which holds for adapters built by showData; a bill with
            // a null product list shows no children.
            return mChilds.get(groupPosition).getProductEntities() != null ? mChilds.get(groupPosition).getProductEntities().size() : 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        class ChildHolder {
            private View convertView;
            private TextView tvProductName;
            private TextView tvViewBoxCode;
            private TextView tvProductSpec;
            private TextView tvCount;
            private TextView tvRealCount;
            private TextView tv_product_no;

            /**
             * Looks up the row's views once so that recycled rows reuse them through the tag set
             * in getChildView.
             */
            public ChildHolder(View view) {
                this.convertView = view;
                tvProductName = (TextView) view.findViewById(R.id.tvProductName);
                tvViewBoxCode = (TextView) view.findViewById(R.id.tvViewBoxCode);
                tvProductSpec = (TextView) view.findViewById(R.id.tvProductSpec);
                tvCount = (TextView) view.findViewById(R.id.tvCount);
                tvRealCount = (TextView) view.findViewById(R.id.tvRealCount);
                tv_product_no = (TextView) view.findViewById(R.id.tv_product_no);
            }

            public void update(ProductEntity product) {
                tvProductName.setText(product.getProductName());
                tvProductSpec.setText(product.getProductSpec());
                tvCount.setText(product.getProductCount());
                tvRealCount.setText(product.getIdcodeCount());
                tv_product_no.setText(product.getProductNo());
            }
        }

        class GroupHolder {
            private TextView tvBillNo;
            private TextView tvDate;
            private TextView tvOrgan;
            private Button btnConfirm;
            private Button btnReject;

            public GroupHolder(View view) {
                tvBillNo = (TextView) view.findViewById(R.id.tvBillNo);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
                tvOrgan = (TextView) view.findViewById(R.id.tvOrgan);
                btnReject = (Button) view.findViewById(R.id.btnReject);
            }

            public void update(BillEntity billEntity) {
                tvBillNo.setText(billEntity.getBillNo());
                tvDate.setText(StringHelper.startString(billEntity.getDate(), 10));
                // The organ column shows the destination organ of the bill.
                tvOrgan.setText(billEntity.getToOrgName());
                // The button label and the reject visibility are set on every bind, so a recycled
                // row always shows both actions.
                btnConfirm.setText("扫码");
                btnReject.setVisibility(View.VISIBLE);
            }

            public void setListener(final BillEntity model) {
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Puts the bill's number, both organ names and ids, a subtype value of 4
                        // and its product lines into the shared bundle, then opens
                        // CollectorNoBillActivity with it.
                        bundle.putString("billNo", model.getBillNo());
                        bundle.putString("EXTRA_OPERATESUBTYPE", "4");
                        bundle.putString("EXTRA_OUTORGANNAME", model.getFromOrgName());
                        bundle.putString("EXTRA_INORGANNAME", model.getToOrgName());
                        bundle.putString("EXTRA_OUTORGANID", model.getFromOrgId());
                        bundle.putString("EXTRA_INORGANID", model.getToOrgId());
                        // Lists built in showData are ArrayLists, so the cast to Serializable
                        // holds for bills from that path.
                        bundle.putSerializable("billDetail", (Serializable) model.getProductEntities());
                        openActivity(mContext, CollectorNoBillActivity.class, bundle, false);
                    }
                });
                btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rejection always goes through the confirmation dialog first, never
                        // straight to confirmCore.
                        confirm(model);
                    }
                });
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null when a bill's product list is null or empty; the list asks only for
            // positions below getChildrenCount, so getChildView does not get that null.
            if (mChilds.get(groupPosition).getProductEntities() != null) {
                if (mChilds.get(groupPosition).getProductEntities().size() > 0) {
                    return mChilds.get(groupPosition).getProductEntities().get(childPosition);
                }
            }
            return null;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            // A null convertView means a fresh row, which is inflated and given its holder as a
            // tag; otherwise the holder of the recycled row is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_bill_child_item, null);
                holder = new ChildHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            BillEntity model = mChilds.get(groupPosition);
            ProductEntity product = (ProductEntity) getChild(groupPosition, childPosition);
            holder.update(product);
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns null for a null or empty list instead of indexing into it.
            if (mChilds != null && mChilds.size() > 0) {
                return mChilds.get(groupPosition);
            }
            return null;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_bill_group_item, null);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            BillEntity model = mChilds.get(groupPosition);
            holder.update(model);
            // Listeners are set again on every bind because rows are recycled; without this, the
            // buttons would act on the bill the row first showed.
            holder.setListener(model);
            return convertView;
        }
    }

}
