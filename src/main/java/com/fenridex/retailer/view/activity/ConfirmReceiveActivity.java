/*
 * Shows one bill, passed in under the "billDetail" extra, as a list that always stays expanded: a
 * bill header row with the bill's products beneath it. The user signs for the bill from here.
 * Tapping a product's confirm-count cell reads a locally stored code count and opens a count
 * dialog. The chosen count is written to the local code store and to the in-memory product, and
 * then the list refreshes. The confirm button compares every product's confirmed count with its
 * planned count. Any mismatch only shows a warning. Otherwise, after a second confirmation, the
 * ids and counts are sent to the server on a background thread, and mHandler handles the reply.
 */
package com.fenridex.retailer.view.activity;

import android.annotation.SuppressLint;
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
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.service.CodeService;
import com.fenridex.retailer.suppport.dialog.ConfirmCountDialog;
import com.fenridex.retailer.suppport.entity.BillEntity;
import com.fenridex.retailer.suppport.entity.ProductEntity;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.receiving.ReceivingCodeDetailActivity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements ConfirmCountDialog.OnDialogClickListener so that the count dialog opened from a
 * product row reports the chosen count back through onDialogClick.
 */
public class ConfirmReceiveActivity extends AppBaseActivity implements ConfirmCountDialog.OnDialogClickListener {

    private Button btn_confirm;
    /**
     * Holds only the single bill read in initView, and the adapter uses this list as its groups.
     * As a result, groupP is always 0 in the shown code.
     */
    List<BillEntity> billEntities = new ArrayList<BillEntity>();
    List<ProductEntity> productEntities = new ArrayList<ProductEntity>();
    ExpandableListView elData;
    Bundle bundle;
    BillEntity billEntity;
    BillAdapter billAdapter;

    /** 网络请求线程 */
    private BaseRunnable mBaseRunnable;
    /**
     * Built as a field initializer, so the handler binds to the looper of the thread that creates
     * the activity, and replies from BaseRunnable are handled there. The progress dialog is
     * dismissed before the switch, so it also closes for codes that no case matches.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                // Code -9 carries a plain String, while codes 0, -1 and -2 carry a String array
                // whose first element is the message shown.
                case -9:
                    MyDialog.showToast(getBaseContext(), (String) msg.obj);
                    break;
                case 0:
                    String[] ss = (String[]) msg.obj;
                    MyDialog.showToast(getBaseContext(), ss[0]);

                    // 请求成功，删除已经传到服务器的数据
                    CodeService.deleteByBillNo(ConfirmReceiveActivity.this, billNo, getUserName());

                    Intent i = new Intent();
                    // -1 is the value of Activity.RESULT_OK, which tells the caller that the bill
                    // was signed for.
                    setResult(-1, i);
                    finish();
                    break;

                case -2:
                    // 请求失败
                    String[] s = (String[]) msg.obj;
                    MyDialog.showToast(getBaseContext(), s[0]);
                    break;
                case -1:
                    // 请求失败
                    String[] ss2 = (String[]) msg.obj;
                    MyDialog.showToast(getBaseContext(), ss2[0]);
                    break;

            }

            // Returning false lets Handler.handleMessage run after this callback as well.
            return false;
        }
    });
    String billNo = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_confirm_receive);

    }


    @Override
    protected void initView() {
        // Expects the launching intent to carry a BillEntity under "billDetail". That bill becomes
        // the list's only group.
        bundle = getIntent().getExtras();
        billEntity = (BillEntity) bundle.getSerializable("billDetail");
        setHeader("确认签收", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        elData = (ExpandableListView) findViewById(R.id.elData);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        billEntities.add(billEntity);
        billAdapter = new BillAdapter(getBaseContext(), billEntities);
        elData.setAdapter(billAdapter);
        // Every group is expanded here, and the group-click listener below blocks collapsing, so
        // all product rows stay visible.
        for (int i = 0; i < billAdapter.getGroupCount(); i++) {
            elData.expandGroup(i);
        }

    }


    @Override
    protected void setListener() {
        btn_confirm.setOnClickListener(this);
        elData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so the list never performs its default
                // expand or collapse.
                return true;
            }

        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_confirm:
                confirm();
                break;
        }

    }
    private void confirm() {
        // productEntities is emptied on each confirm attempt.
        productEntities.clear();
        StringBuffer SB = new StringBuffer();
        boolean isWrong = false;
        for(ProductEntity productEntity:billEntity.getProductEntities()){
            // The counts are compared as strings, so "10" and "10.0" count as a mismatch. Each
            // mismatched product adds one line to the message, with its number and name joined
            // without a space.
            if (!productEntity.getProductCount().equals(productEntity.getConfirmCount())) {
                SB.append(String.format("产品：[%s]确认数量与计划数量不一致，\n", productEntity.getProductNo()+productEntity.getProductName()));
                isWrong = true;
            }
        }
        // If any product differs, the dialog has only an OK button with an empty listener, and
        // nothing is sent to the server.
        if(isWrong){
            DialogInterface.OnClickListener btnDialogListener;//提示
            btnDialogListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            };
            MyDialog.showAlertDialog(this, "提示", SB.toString()+"请联系发货方处理。如需帮助，请联系星辰客服。",
                    "确定", null, btnDialogListener, null);
        }else{
            DialogInterface.OnClickListener btnDialogListener;//提示
            btnDialogListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The upload starts only when the user accepts the confirmation dialog. Cancel
                    // does nothing.
                    confirmCore(billEntity);
                }
            };
            DialogInterface.OnClickListener btnDialogListener1;//提示
            btnDialogListener1 = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };
            MyDialog.showAlertDialog(this, "提示",
                    String.format("确认签收单据：%s？",billEntity.getBillNo()),
                    "确定", "取消", btnDialogListener, btnDialogListener1);
        }
    }

    private void scan(BillEntity billDetail) {
        bundle.putString("billNo", billDetail.getBillNo());
        bundle.putString("EXTRA_OUTORGANNAME", billDetail.getFromOrgName());
        bundle.putString("EXTRA_INORGANNAME", billDetail.getToOrgName());
        bundle.putString("EXTRA_OUTORGANID", billDetail.getFromOrgId());
        bundle.putString("EXTRA_INORGANID", billDetail.getToOrgId());
        bundle.putSerializable("billDetail", (Serializable) productEntities);
        openActivity(this, CollectorNoBillActivity.class, bundle, false);
    }
    
    /**
     * These record which row opened the count dialog, and onDialogClick reads them later. The
     * row's click handler sets them before the dialog is shown, so they always point at the row
     * that was tapped last.
     */
    int groupP, childP;
    /**
     * count is the number of codes stored locally for the tapped product, widened from int. It is
     * handed to the dialog, which reports the user's chosen value through onDialogClick.
     */
    private void showConfirmDialog(double count) {
        ConfirmCountDialog dialog = new ConfirmCountDialog(this, this, count);
        dialog.setReceive(true);
        dialog.show();
    }

    @Override
    public void onDialogClick(View v, String count) {
        CodeService.updateIdcodeQuatity(this, count, billEntities.get(groupP).getBillNo(), getUserName(),
                                        billEntities.get(groupP).getProductEntities().get(childP).getProductNo());
        billEntities.get(groupP).getProductEntities().get(childP).setConfirmCount(count);
        billAdapter.refresh();
    }

    private void confirmCore(BillEntity billDetail) {
        // Stored in the field so that mHandler can delete this bill's local codes when a success
        // reply arrives.
        billNo = billDetail.getBillNo();
        Map<String, String> map = MyApp.getUserParams();
        map.put("billNo", billDetail.getBillNo());
        String productIds = "", quantitys = "";
        // Ids and counts are joined in the same order, so they match by position, and each value
        // keeps a trailing comma. For example, products A and B with counts 3 and 5 give productId
        // "A," followed by "B," and quantity "3,5,".
        for (ProductEntity rb : billDetail.getProductEntities()) {
            productIds = productIds + rb.getProductId() + ",";
            quantitys = quantitys + rb.getConfirmCount() + ",";

        }
        map.put("productId", productIds);
        map.put("quantity", quantitys);

        // The runnable posts its result to mHandler. The progress dialog is opened before the task
        // is queued, so that mHandler's dismiss always has a dialog to close.
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("completeBillReceiveAction.do");
        mBaseRunnable.setParams(map);

        MyDialog.showProgressDialog(this, "提示", "正在进行确认，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    public class BillAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private List<BillEntity> mChilds;

        public BillAdapter(Context mContext, List<BillEntity> mChilds) {
            this.mContext = mContext;
            this.mChilds = mChilds;
        }
        /**
         * A no-argument Handler binds to the looper of the thread that creates the adapter, which
         * is initView's thread here. refresh posts an empty message so that notifyDataSetChanged
         * runs on that thread.
         */
        Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
                super.handleMessage(msg);
            };
        };
        public void refresh(){
            handler.sendMessage(new Message());
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null when the bill has no products. getChildrenCount then reports 0, so no
            // child view is requested for that bill.
            if (mChilds.get(groupPosition).getProductEntities() != null && mChilds.get(groupPosition).getProductEntities().size() > 0) {
                return mChilds.get(groupPosition).getProductEntities().get(childPosition);
            }
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            if (mChilds.get(groupPosition).getProductEntities() != null) {
                count = mChilds.get(groupPosition).getProductEntities().size();
            }
            return count;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            ChildHolder holder;
            // Recycled rows keep their ChildHolder in the view tag, so findViewById runs only
            // once, when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_receive_bill_child_count_sign_item,
                                                                    null);
                holder = new ChildHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }



            final BillEntity bill = mChilds.get(groupPosition);
            final ProductEntity product = (ProductEntity) getChild(groupPosition, childPosition);

            holder.update(product);
            // Listeners are attached again on every bind, so a recycled row's clicks use the
            // current group, child, bill and product rather than those of the row it last showed.
            holder.setListener(groupPosition,childPosition,bill,product);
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
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return mChilds == null ? 0 : mChilds.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_bill_group_item_sign, null);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            BillEntity bill = mChilds.get(groupPosition);
            holder.update(bill);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows themselves cannot be selected. Clicks are handled only by the confirm-count and
            // box-code text views inside each row.
            return false;
        }

        class GroupHolder {

            private TextView tvBillNo;
            private TextView tvDate;
            private TextView tvOrgan;

            public GroupHolder(View v) {
                tvBillNo = (TextView) v.findViewById(R.id.tvBillNo);
                tvDate = (TextView) v.findViewById(R.id.tvDate);
                tvOrgan = (TextView) v.findViewById(R.id.tvOrgan);
            }

            public void update(BillEntity bill) {
                tvBillNo.setText(bill.getBillNo());
                tvDate.setText(StringHelper.startString(bill.getDate(), 10));
                tvOrgan.setText(bill.getFromOrgName());
            }
        }

        class ChildHolder {
            private TextView tvProductName;
            private TextView tvProductSpec;
            private TextView tv_product_no;
            private TextView tv_confirm_count;
            private TextView tvViewBoxCode;
            private TextView tvCount;
            private TextView tvProductWeight;
            private View convertView;

            public ChildHolder(View v) {
                convertView = v;
                tvProductName = (TextView) v.findViewById(R.id.tvProductName);
                tv_confirm_count = (TextView) v.findViewById(R.id.tv_confirm_count);
                tvProductSpec = (TextView) v.findViewById(R.id.tvProductSpec);
                tvViewBoxCode = (TextView) v.findViewById(R.id.tvViewBoxCode);
                tvProductWeight = (TextView) v.findViewById(R.id.tvProductWeight);
                tvCount = (TextView) v.findViewById(R.id.tvCount);
                tv_product_no = (TextView) v.findViewById(R.id.tv_product_no);
                tvProductWeight = (TextView) v.findViewById(R.id.tvProductWeight);
            }

            public void update(ProductEntity product) {
                tvProductName.setText(product.getProductName());
                tvProductSpec.setText(product.getProductSpec());
                tv_product_no.setText(product.getProductNo());
                // The confirmed count and the planned count are shown side by side as text, and
                // the user can change only the confirmed count.
                tv_confirm_count.setText(product.getConfirmCount());
                tvCount.setText(product.getProductCount());
                tvProductWeight.setText(product.getCartonWeight());
            }


            public void setListener(final int groupPosition,final int childPosition,final BillEntity bill,final ProductEntity product) {
                tv_confirm_count.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        groupP=groupPosition;
                        childP=childPosition;                        
                        // Reads the count before the dialog opens, so the dialog starts from the
                        // number of codes currently stored locally for this bill, user and
                        // product.
                        int count = CodeService.getIdcodeCountByBillNo(ConfirmReceiveActivity.this, bill.getBillNo(), getUserName(), product.getProductNo());
                        showConfirmDialog(count);
						
                    }
                });

                tvViewBoxCode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A fresh Bundle is built here, separate from the activity's bundle field.
                        // The detail screen receives the bill number, the product's code count,
                        // and the product's id, name and spec.
                        Bundle bundle = new Bundle();
                        bundle.putString("PARAM_BILLNO", bill.getBillNo());
                        bundle.putString("PARAM_REAL_COUNT", product.getIdcodeCount());
                        bundle.putString("PARAM_PRODUCTID", product.getProductId());
                        bundle.putString("PARAM_PRODUCTNAME", product.getProductName());
                        bundle.putString("PARAM_SPEC", product.getProductSpec());
                        openActivity(mContext, ReceivingCodeDetailActivity.class, bundle, false);
                    }
                });

            }
        }
    }

}
