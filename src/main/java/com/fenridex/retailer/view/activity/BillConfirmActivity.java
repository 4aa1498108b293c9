/*
 * Lists unconfirmed bills from the server, lets the user adjust each product line's confirmed
 * quantity, and submits a confirmation per bill. getList and confirmCore each build a parameter
 * map from MyApp.getUserParams and hand it to a fresh BaseRunnable on the shared executor. The
 * reply comes back through mHandler, which reads it according to mType as set by the last request.
 * A list reply is parsed by showData into billEntities, the same list BillAdapter renders with
 * bills as groups and products as children. Tapping a child's confirm count opens
 * ConfirmCountDialog, and onDialogClick writes the entered value back; a group's confirm button
 * calls confirmCore, whose success deletes local codes for that bill and reloads.
 */
package com.fenridex.retailer.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.service.CodeService;
import com.fenridex.retailer.suppport.dialog.ConfirmCountDialog;
import com.fenridex.retailer.suppport.entity.BillEntity;
import com.fenridex.retailer.suppport.entity.ProductEntity;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.lorritra.library.view.LorritraSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConfirmCountDialog.OnDialogClickListener so the quantity dialog opened from a child
 * row reports its entered text back to this activity through onDialogClick.
 */
public class BillConfirmActivity extends AppBaseActivity implements ConfirmCountDialog.OnDialogClickListener {
    ExpandableListView elData;
    LorritraSpinner wsType;
    LinearLayout layout_empty;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays empty until the user picks a spinner item, so the load from the first onResume sends
     * neither billType nor an organ id filter, only the user params and isConfirm.
     */
    String billType = "";
    /**
     * Each row is a code and a label. The spinner shows index 1 of each row, and a selection reads
     * index 0 by position, so row order must match spinner item order.
     */
    String[][] types = {
            {"1", "发货单"},
            {"2", "转仓单"}
    };
    List<BillEntity> billEntities = new ArrayList<>();
    BillAdapter billAdapter;
    /**
     * Values of mType. The shared handler uses mType to decide whether a reply is a bill list or a
     * confirm result.
     */
    private static final String OPERATE_GET_LIST = "0";
    private static final String OPERATE_CONFIRM = "1";
    /**
     * Only one request should be in flight at a time, because a reply is read against whatever
     * mType the most recent getList or confirmCore set.
     */
    private String mType = OPERATE_GET_LIST;
    /**
     * Set just before a confirm request runs and cleared by any handler message. While it is set,
     * onResume skips getList, which would otherwise switch mType to list mode and make the confirm
     * reply be read as a list.
     */
    private boolean mConfirmPending = false;
    /**
     * Remembered from the confirmed bill so that, on success, the handler can delete that bill's
     * locally stored codes.
     */
    String billNo = "";
    /**
     * Replaced with a new runnable on every request; each one reports to mHandler.
     */
    private BaseRunnable mBaseRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_bill_confirm);
    }

    @Override
    protected void initView() {
        setHeader("单据确认", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        elData = findViewById(R.id.elData);
        wsType = findViewById(R.id.wsType);
        layout_empty = findViewById(R.id.layout_empty);
        wsType.getActvText().setDropDownBackgroundResource(R.drawable.shape_corner_white);
        wsType.getActvText().getDropDownBackground().setBounds(10, 10, 10, 10);
        wsType.setWeight(25f, 64f, 11f);
        wsType.setTitle("单据类型");
        wsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The clicked position indexes straight into types, so the selected code, for
                // example "2" for the second row, becomes billType before the reload.
                billType = types[position][0];
                getList();
            }
        });
        bindDataToLorritraSpinner(wsType, types);

        // The adapter holds the same billEntities list object, so showData's clear and add calls
        // show up as soon as the adapter is notified.
        billAdapter = new BillAdapter(getBaseContext(), billEntities);
        elData.setAdapter(billAdapter);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        // Pull-to-refresh reuses getList; the spinner is stopped in mHandler whenever any reply
        // arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unconfirmed bills are reloaded on every resume, not only on first start, unless a
        // confirm is still pending.
        if (!mConfirmPending) {
            getList();
        }
    }

    /**
     * 给Spinner绑定数据
     *
     * @param mLorritraSpinner
     * @param mValues
     */
    private void bindDataToLorritraSpinner(LorritraSpinner mLorritraSpinner,
                                          String[][] mValues) {
        // Collects only the label column of each row; a null or empty array yields an empty
        // spinner.
        List<String> listValues = new ArrayList<String>();
        if (mValues != null && mValues.length > 0) {
            for (String[] values : mValues) {
                listValues.add(values[1]);
            }
        }
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
                this, R.layout.lorritra_spinner_dropdown_item_1line,
                R.id.tvItem, listValues);
        mLorritraSpinner.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        elData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so groups expanded by showData cannot be
                // collapsed by tapping.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Position of the product whose confirm count is being edited, set by the child row just
     * before the dialog opens and read back in onDialogClick.
     */
    int groupP;
    int childP;

    /**
     * countMax caps the quantity the dialog accepts and comes from the product's shipped quantity;
     * the scanned count is passed in for display.
     */
    private void showConfirmDialog(double countMax, String idcodeCount) {
        ConfirmCountDialog confirmCountDialog = new ConfirmCountDialog(BillConfirmActivity.this, this, countMax);
        confirmCountDialog.setScanCount(idcodeCount);
        confirmCountDialog.show();
    }

    @Override
    public void onDialogClick(View view, String text) {
        // Writes the dialog text as the new confirm count of the product recorded in groupP and
        // childP. That value is later sent by confirmCore and compared by the group's confirm
        // button.
        billEntities.get(groupP).getProductEntities().get(childP).setConfirmCount(text);
        billAdapter.refresh();
    }

    private void confirmCore(BillEntity bill) {
        mType = OPERATE_CONFIRM;
        billNo = bill.getBillNo();
        Map<String, String> paramsMap = MyApp.getUserParams();
        paramsMap.put("billNo", bill.getBillNo());
        // Builds comma-joined lists with a trailing comma. For products A and B with confirm
        // counts 5 and 3, productId becomes "A,B," and quantity becomes "5,3,", and positions
        // match between the two lists.
        String productId = "", quantity = "";
        for (ProductEntity productEntity : bill.getProductEntities()) {
            productId += productEntity.getProductId() + ",";
            quantity += productEntity.getConfirmCount() + ",";
        }
        paramsMap.put("productId", productId);
        paramsMap.put("quantity", quantity);

        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("confirmBillAction.do");
        mBaseRunnable.setParams(paramsMap);
        // The flag is raised before the runnable starts, so an onResume during the request cannot
        // start a list load over it.
        mConfirmPending = true;
        MyDialog.showProgressDialog(BillConfirmActivity.this, "提示", "正在进行确认，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    private void getList() {
        mType = OPERATE_GET_LIST;
        Map<String, String> paramsMap = MyApp.getUserParams();
        // Codes 1 and 2, the two spinner choices, filter by the user's organ as sender
        // (fromOrganId). Codes 3 and 7 filter by the user's organ as receiver (toOrganId).
        if ("3".equals(billType)) {
            paramsMap.put("toOrganId", MyApp.getUser_2().getOrganId());
        } else if ("1".equals(billType)) {
            paramsMap.put("fromOrganId", MyApp.getUser_2().getOrganId());
        } else if ("7".equals(billType)) {
            paramsMap.put("toOrganId", MyApp.getUser_2().getOrganId());
        } else if ("2".equals(billType)) {
            paramsMap.put("fromOrganId", MyApp.getUser_2().getOrganId());
        }
        //isConfirm 0为未确认
        paramsMap.put("isConfirm", "0");
        if (!TextUtils.isEmpty(billType)) {
            paramsMap.put("billType", billType);
        }

        mBaseRunnable = new BaseRunnable(this, mHandler);
        // Only code 3 uses the receive query endpoint; every other billType, including the empty
        // initial one, uses the general bill list endpoint.
        if ("3".equals(billType)) {
            mBaseRunnable.setTargetUrl("queryBillReceiveAction.do");
        } else {
            mBaseRunnable.setTargetUrl("queryBillListAction.do");
        }
        mBaseRunnable.setParams(paramsMap);
        MyDialog.showProgressDialog(BillConfirmActivity.this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            // Runs for every reply code: it clears the pending flag, closes the progress dialog
            // and stops the pull-to-refresh spinner, so no failure path leaves them showing.
            mConfirmPending = false;
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                // For code -9, msg.obj is a plain String and is shown as a toast whatever the
                // current operation.
                case -9:
                    MyDialog.showToast(getBaseContext(), (String) msg.obj);
                    break;
                case -2:
                case -1:
                    // On failure of a list load, the old bills are dropped and the empty layout is
                    // shown. On failure of a confirm, msg.obj is a String array whose first
                    // element is the message.
                    if (mType.equals(OPERATE_GET_LIST)) {
                        layout_empty.setVisibility(View.VISIBLE);
                        billEntities.clear();
                        billAdapter.notifyDataSetInvalidated();
                    } else if (mType.equals(OPERATE_CONFIRM)) {
                        String[] errorArray = (String[]) msg.obj;
                        MyDialog.showToast(getBaseContext(), errorArray[0].trim());
                    }
                    break;
                case 0:
                    // On success, msg.obj is a String array. A list reply takes its JSON bill
                    // array from index 1, and a confirm reply takes its message from index 0.
                    String[] mMsgObj = (String[]) msg.obj;
                    if (mType.equals(OPERATE_GET_LIST)) {
                        layout_empty.setVisibility(View.GONE);
                        showData(mMsgObj[1]);
                    } else if (mType.equals(OPERATE_CONFIRM)) {
                        // After the server accepts the confirmation, the codes stored locally for
                        // this bill and user are removed.
                        CodeService.deleteByBillNo(BillConfirmActivity.this, billNo, getUserName());
                        MyDialog.showToast(getBaseContext(), mMsgObj[0]);
                        // Reloading resets mType to list mode, so the confirmed bill disappears
                        // from the unconfirmed list on the next reply.
                        getList();
                    }
                    break;
            }
            return false;
        }
    });

    private void showData(String data) {
        billEntities.clear();
        // A null or empty data string leaves billEntities empty, and the notify below then clears
        // the list view.
        if (!StringHelper.isNullOrEmpty(data)) {
            JSONArray jsonArraybillData = JSONHelper.getJSONArray(data);
            for (int i = 0; i < jsonArraybillData.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArraybillData.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String fromOrganName = JSONHelper.getString(jsonObject, "fromOrgName");
                String toOrganName = JSONHelper.getString(jsonObject, "toOrgName");
                BillEntity billEntity = new BillEntity();
                billEntity.setIsChildNeedScan(JSONHelper.getString(jsonObject, "isChildNeedScan"));
                billEntity.setBillNo(JSONHelper.getString(jsonObject, "billNo"));
                billEntity.setDate(JSONHelper.getString(jsonObject, "billDate"));
                billEntity.setFromOrgId(JSONHelper.getString(jsonObject, "fromOrgId"));
                billEntity.setToOrgId(JSONHelper.getString(jsonObject, "toOrgId"));
                billEntity.setFromOrgName(fromOrganName);
                billEntity.setToOrgName(toOrganName);
                List<ProductEntity> productEntities = new ArrayList<>();
                billEntity.setProductEntities(productEntities);
                billEntities.add(billEntity);
                // The details field is read as a string and parsed again as a JSON array. When the
                // parse yields null, the bill is kept with an empty product list.
                JSONArray details = JSONHelper.getJSONArray(JSONHelper.getString(jsonObject,"details"));
                if (details != null) {
                    for (int j = 0; j < details.length(); j++) {
                        JSONObject product = JSONHelper.getJSONObject(details, j);
                        ProductEntity productEntity = new ProductEntity();

                        productEntity.setProductId(JSONHelper.getString(product, "productId"));
                        productEntity.setProductName(JSONHelper.getString(product, "productName"));
                        productEntity.setProductSpec(JSONHelper.getString(product, "specMode"));
                        productEntity.setProductNo(JSONHelper.getString(product, "mcode"));
                        productEntity.setIsChildNeedScan(JSONHelper.getString(product, "isChildNeedScan"));
                        productEntity.setProductCount(JSONHelper.getString(product, "takeQuantity"));

                        productEntity.setIdcodeCount(JSONHelper.getString(product, "sjtotal"));
                        // The confirm count starts equal to the scanned count (sjtotal), so a bill
                        // raises no mismatch warning until the user edits a quantity.
                        productEntity.setConfirmCount(JSONHelper.getString(product, "sjtotal"));
                        productEntities.add(productEntity);
                    }
                }
            }
        }
        // Groups are expanded only after the notify, so that getGroupCount reflects the newly
        // parsed bills.
        billAdapter.notifyDataSetChanged();
        for (int i = 0; i < billAdapter.getGroupCount(); i++) {
            elData.expandGroup(i);
        }
    }

    /**
     * Renders billEntities with each BillEntity as a group and its ProductEntity list as children.
     * It reads the list passed in and never copies it.
     */
    public class BillAdapter extends BaseExpandableListAdapter {
        private List<BillEntity> mChilds;
        private Context mContext;

        public BillAdapter(Context context, List<BillEntity> childs) {
            mContext = context;
            mChilds = childs;
        }

        /**
         * Posts an empty message rather than notifying directly, so notifyDataSetChanged runs on
         * the handler's looper after the current callback returns.
         */
        public void refresh() {
            Message message = new Message();
            handler.sendMessage(message);
        }

        /**
         * The no-argument Handler constructor binds to the looper of the thread that builds the
         * adapter, here the main thread from initView.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                BillAdapter.this.notifyDataSetChanged();
                super.handleMessage(msg);
            }
        };

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null for a bill without products. Otherwise it indexes the product list
            // directly, so childPosition must be below getChildrenCount.
            if (mChilds.get(groupPosition).getProductEntities() == null
                    || mChilds.get(groupPosition).getProductEntities().size() <= 0) {
                return null;
            }
            return mChilds.get(groupPosition).getProductEntities().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Positions serve as ids, which matches hasStableIds returning false: ids change
            // whenever the list is reloaded.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChilds.get(groupPosition).getProductEntities() != null
                    ? mChilds.get(groupPosition).getProductEntities().size()
                    : 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childH;
            // Reuses the recycled row and its ChildHolder where possible, inflating and tagging a
            // new one only when convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).
                        inflate(R.layout.activity_bill_child_count_item, null);
                childH = new ChildHolder(convertView);
                convertView.setTag(childH);
            } else {
                childH = (ChildHolder) convertView.getTag();
            }
            //update data
            BillEntity bill = mChilds.get(groupPosition);
            ProductEntity model = (ProductEntity) getChild(groupPosition, childPosition);
            childH.update(model);
            // Listeners are rebound on every bind because a recycled holder may still carry click
            // handlers that captured another row's positions and product.
            childH.setListener(groupPosition, childPosition, bill, model);
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (mChilds == null || mChilds.size() <= 0) {
                return null;
            }
            return mChilds.get(groupPosition);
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
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder groupH;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.activity_bill_group_item, null);
                groupH = new GroupHolder(convertView);
                convertView.setTag(groupH);
            } else {
                groupH = (GroupHolder) convertView.getTag();
            }
            //更新数据
            groupH.update(mChilds.get(groupPosition));
            groupH.setListener(mChilds.get(groupPosition));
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
            private TextView tvOrgan;

            public GroupHolder(View convertView) {
                tvBillNo = (TextView) convertView.findViewById(R.id.tvBillNo);
                tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                btnConfirm = (Button) convertView.findViewById(R.id.btnConfirm);
                tvOrgan = (TextView) convertView.findViewById(R.id.tvOrgan);
            }

            public void update(BillEntity model) {
                tvBillNo.setText(model.getBillNo());
                tvDate.setText(StringHelper.startString(model.getDate(), 10));
                btnConfirm.setText("确认");
                // The organ line shows the destination organ name, whichever way the bill was
                // filtered.
                tvOrgan.setText(model.getToOrgName());
            }

            /**
             * 设置监听事件
             *
             * @param model
             */
            public void setListener(final BillEntity model) {
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing OK sends the confirmation for this bill, whether the
                                // message listed mismatches or only asked for confirmation.
                                confirmCore(model);
                            }
                        };

                        DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        };

                        StringBuffer sb = new StringBuffer();
                        for (ProductEntity productEntity : model.getProductEntities()) {
                            // Compares the counts as strings, so only text equality counts as a
                            // match; for example "5" and "5.0" would be listed as a mismatch.
                            if (!productEntity.getIdcodeCount().equals(productEntity.getConfirmCount())) {
                                sb.append(String.format("产品：[%s]确认数量与条码数量不一致。\n", productEntity.getProductNo() + productEntity.getProductName()));
                            }
                        }
                        String msg = sb.toString();
                        if (TextUtils.isEmpty(msg)) {
                            msg = String.format("确认单据：%s？", model.getBillNo());
                        }
                        // Mismatches only change the dialog text and do not block confirming; the
                        // cancel button just dismisses the alert.
                        MyDialog.showAlertDialog(BillConfirmActivity.this, "提示", msg, "确定", "取消", listener1, listener2);
                    }
                });
            }
        }

        /**
         * child的holder
         */
        class ChildHolder {
            private TextView tvProductName;//名称
            private TextView tv_confirm_count;//确认数
            private TextView tvProductSpec;//规格
            private TextView tvCount;//发货数
            private TextView tvRealCount;//实货数
            private TextView tv_product_no;//货号
            private TextView tvViewBoxCode;//查看箱码
            private View convertView;
            private TextView tvProductWeight;

            public ChildHolder(View convertView) {
                this.convertView = convertView;
                tvProductName = (TextView) convertView
                        .findViewById(R.id.tvProductName);
                tv_confirm_count = (TextView) convertView
                        .findViewById(R.id.tv_confirm_count);
                tvProductSpec = (TextView) convertView
                        .findViewById(R.id.tvProductSpec);
                tvCount = (TextView) convertView.findViewById(R.id.tvCount);
                tvRealCount = (TextView) convertView
                        .findViewById(R.id.tvRealCount);
                tv_product_no = (TextView) convertView
                        .findViewById(R.id.tv_product_no);
                tvViewBoxCode = (TextView) convertView
                        .findViewById(R.id.tvViewBoxCode);
                tvProductWeight = (TextView) convertView
                        .findViewById(R.id.tvProductWeight);
            }

            /**
             * 更新数据
             *
             * @param model
             */
            public void update(ProductEntity model) {
                tvProductName.setText(model.getProductName());
                tvProductSpec.setText(model.getProductSpec());
                tvCount.setText(model.getProductCount());
                tvRealCount.setText(model.getIdcodeCount());
                tv_product_no.setText(model.getProductNo());
                tv_confirm_count.setText(model.getConfirmCount());
                tvProductWeight.setText(model.getCartonWeight());
            }

            /**
             * 设置监听事件
             *
             * @param groupPosition
             * @param childPosition
             * @param bill
             * @param model
             */
            public void setListener(final int groupPosition, final int childPosition, BillEntity bill, final ProductEntity model) {
                tv_confirm_count.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records which product the dialog edits, since onDialogClick receives
                        // only the entered text and not a position.
                        groupP = groupPosition;
                        childP = childPosition;
                        // The shipped quantity string is parsed with Double.valueOf, so an empty
                        // or non-numeric takeQuantity throws NumberFormatException here on tap.
                        showConfirmDialog(Double.valueOf(model.getProductCount()), model.getIdcodeCount());
                    }
                });
                tvViewBoxCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundleCountEntity = new Bundle();
                        // Tells the detail screen that code deletion is allowed; only the presence
                        // of the key and its value are passed.
                        bundleCountEntity.putString("showDelete", "showDelete");//区分是否可以删除条码
                        bundleCountEntity.putString("PARAM_BILLNO", bill.getBillNo());
                        bundleCountEntity.putString("PARAM_REAL_COUNT", model.getIdcodeCount());
                        bundleCountEntity.putString("PARAM_PRODUCTID", model.getProductId());
                        bundleCountEntity.putString("PARAM_PRODUCTNAME", model.getProductName());
                        bundleCountEntity.putString("PARAM_SPEC", model.getProductSpec());
                        // Opens the code detail screen for this bill and product using the
                        // adapter's context. The scanned count is passed as PARAM_REAL_COUNT.
                        openActivity(mContext, SendCodeDetailActivity.class, bundleCountEntity, false);
                    }
                });
            }
        }
    }
}
