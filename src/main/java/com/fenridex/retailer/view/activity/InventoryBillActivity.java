/*
 * Lists stock-check bills fetched from the server and lets the user open a bill for counting or
 * confirm it. getList and confirmStockCheckAction both post a BaseRunnable to a shared executor
 * with mHandler as the callback, so the isConfirm flag set just before each request tells
 * handleMessage which reply it is handling. A list reply is parsed by showData into billEntities,
 * which the adapter renders and onItemChildClick indexes by position. A successful confirmation
 * clears the cached codes for that bill and reloads the list.
 */
package com.fenridex.retailer.view.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.service.CodeService;
import com.fenridex.retailer.suppport.entity.BillEntity;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盘库单据
 */
public class InventoryBillActivity extends AppBaseActivity implements BaseQuickAdapter.OnItemChildClickListener {
    RecyclerView recyclerView;
    BillDetailAdapter billDetailAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    Bundle bundle;
    /**
     * Shared by showData and onItemChildClick, because adapter positions index straight into it;
     * showData clears and refills this same instance rather than replacing it.
     */
    List<BillEntity> billEntities=new ArrayList<>();
    /**
     * True only while the last request sent was a confirmation; mHandler reads it to choose
     * between the confirm branch and the list branch of a success reply.
     */
    private boolean isConfirm=false;
    /**
     * Bill number of the pending confirmation, kept so the success branch knows which bill's
     * cached codes to delete.
     */
    String billNo="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_inventory_bill);
    }

    @Override
    protected void initView() {

        // Extras from the launching intent; onItemChildClick writes the chosen bill's fields into
        // this same Bundle, so keys from an earlier click are overwritten rather than cleared.
        bundle = getIntent().getExtras();
        setHeader("盘库", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
        billDetailAdapter = new BillDetailAdapter(R.layout.item_inventory_bill_list);
        billDetailAdapter.setEmptyView(emptyView);
        billDetailAdapter.setOnItemChildClickListener(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(billDetailAdapter);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the list, and mHandler stops the spinner when any reply
                // arrives.
                getList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching here means the list is loaded again each time the user returns to this screen,
        // including the first time it opens.
        getList();

    }

    /**
     * 获取盘点单据列表
     */
    private void getList() {
        // Resetting the flag marks the next success reply as a list reply, so the getList call
        // made after a confirmation is parsed by showData instead of being treated as another
        // confirmation.
        isConfirm=false;
        Map<String, String> params = MyApp.getUserParams();
        params.put("status", "3");
        BaseRunnable runnable = new BaseRunnable(this, mHandler);
        runnable.setTargetUrl("queryStockCheckListAction.do");
        runnable.setParams(params);
        MyDialog.showProgressDialog(this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }
    /**
     * 确认盘点单据
     */
    private void confirmStockCheckAction(String billNo) {
        // Both fields must be set before the runnable starts, since the reply is handled using
        // them.
        isConfirm=true;
        this.billNo=billNo;
        Map<String, String> params = MyApp.getUserParams();
        params.put("billNo", billNo);
        BaseRunnable runnable = new BaseRunnable(this, mHandler);
        runnable.setTargetUrl("confirmStockCheckAction.do");
        runnable.setParams(params);
        MyDialog.showProgressDialog(this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }




    /**
     * Runs on the main thread with the runnables' results; every message first dismisses the
     * progress dialog and stops the refresh spinner, whichever request produced it. Codes -1 and
     * -2 empty the list, -9 carries a message string to toast, and 0 carries a String array.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case -1:
                    showData(null);
                    break;
                case 0: {
                    String[] Result = (String[]) msg.obj;
                    if(isConfirm){
                        // On confirmation success, Result[0] is the message shown; the user's
                        // hasStockCheck flag is set to 1, the local codes cached for this bill and
                        // user are deleted, and the list is fetched again.
                        MyApp.getUser_2().setHasStockCheck("1");
                        MyDialog.showToast(InventoryBillActivity.this, Result[0]);
                        //清空缓存
                        CodeService.deleteByBillNo(InventoryBillActivity.this,billNo, getUserName());
                        getList();

                    }else {
                        // For a list reply, Result[1] holds the JSON array text of the bills.
                        showData(Result[1]);
                    }

                    break;
                }
                case -9:
                    MyDialog.showToast(InventoryBillActivity.this, (String) msg.obj);
                    break;
                case -2:
                    showData(null);
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    /**
     * 显示数据
     *
     * @param data
     */
    private void showData(String data) {
        // Clearing first means null or empty data, as sent for codes -1 and -2, leaves an empty
        // list, so the adapter shows its empty view.
        billEntities.clear();
        if (!StringHelper.isNullOrEmpty(data)) {
            JSONArray jSONArray = JSONHelper.getJSONArray(data);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = null;
                try {
                    // If an element is not an object, the exception is only logged and jSONObject
                    // stays null, yet a bill is still added for that index.
                    jSONObject = jSONArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BillEntity billEntity=new BillEntity();
                billEntity.setBillNo(JSONHelper.getString(jSONObject,"billNo"));
                billEntity.setDate(JSONHelper.getString(jSONObject,"planDate"));
                billEntity.setInventoryType(JSONHelper.getString(jSONObject,"billType"));
                billEntity.setBillStatus(JSONHelper.getString(jSONObject,"status"));
                billEntity.setQuantity(JSONHelper.getString(jSONObject,"quantity"));

                // The details field is a JSON array string that fastjson parses into DetailBean
                // objects for the nested product list.
                List<BillEntity.DetailBean> detail=  JSON.parseArray(JSONHelper.getString(jSONObject,"details"),BillEntity.DetailBean.class);
                billEntity.setDetails(detail);
                billEntities.add(billEntity);
            }
        }
        billDetailAdapter.setNewData(billEntities);

    }

    /**
     * Renders one bill per row, each with its own nested RecyclerView listing that bill's
     * products.
     */
    class BillDetailAdapter extends BaseQuickAdapter<BillEntity, BaseViewHolder> {

        public BillDetailAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, BillEntity item) {

            helper.setText(R.id.tv_bill_no, item.getBillNo());
            helper.setText(R.id.tv_bill_type, item.getInventoryType());
            helper.setText(R.id.tv_bill_date, StringHelper.startString(item.getDate(),10));
            helper.setText(R.id.tv_confirm_count, item.getQuantity());
            // setGone shows the view when the condition is true, so the confirmed count and the
            // confirm button appear only for barcode counts (条码盘点).
            helper.setGone(R.id.layout_confirm_count,"条码盘点".equals(item.getInventoryType()));
            helper.setGone(R.id.layout_confirm,"条码盘点".equals(item.getInventoryType()));
            // These child clicks are delivered to onItemChildClick with the row position.
            helper.addOnClickListener(R.id.btn_scan);
            helper.addOnClickListener(R.id.btn_confirm);

            // A new child adapter and layout manager are created on every bind, so a recycled row
            // never keeps the previous bill's products.
            BaseQuickAdapter<BillEntity.DetailBean, BaseViewHolder> childBILllAdapater = new BaseQuickAdapter<BillEntity.DetailBean, BaseViewHolder>(R.layout.item_inventory_child_product) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, BillEntity.DetailBean detailBean) {
                    holder.setText(R.id.tv_product_name,"产品名："+ detailBean.getProductName());
                    holder.setText(R.id.tv_product_spec,"规格："+ detailBean.getSpecMode());
                }
            };
            childBILllAdapater.setNewData(item.getDetails());
            RecyclerView recyclerView = helper.getView(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setAdapter(childBILllAdapater);


        }

    }


    /**
     * Left empty because all clicks on this screen arrive through the adapter's child listener.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()){
            case R.id.btn_scan:
                // position comes from the adapter and indexes billEntities directly, which holds
                // because the adapter was given this same list.
                bundle.putString("billNo",billEntities.get(position).getBillNo());
                bundle.putString("billType",billEntities.get(position).getInventoryType());
                bundle.putString("billDate",billEntities.get(position).getDate());
                bundle.putString("EXTRA_OUTORGANID",billEntities.get(position).getFromOrgId());
                // Barcode counts open CollectorNoBillActivity, and every other type opens
                // InventoryNumActivity.
                if ("条码盘点".equals(billEntities.get(position).getInventoryType())){
                    openActivity(this,CollectorNoBillActivity.class,bundle,false);
                }else {

                openActivity(InventoryBillActivity.this,InventoryNumActivity.class,bundle,false);
                }
                break;
            case R.id.btn_confirm:
                BillEntity billEntity= (BillEntity) adapter.getItem(position);
                String billNo=billEntity.getBillNo();
                DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation request is sent only after the user presses the OK
                        // button; cancel just closes the dialog.
                        confirmStockCheckAction(billNo);
                    }
                };
                DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };

                // The warning line after the blank line is exactly 17 characters (the asterisk
                // plus 16 Chinese characters), and the red span below counts back that many
                // characters from the end, so editing this text means updating that number too.
                String message =  String.format("确认盘点单据%s吗？\n\n*单据确认之后，本季度无法再次盘点",billNo);
                SpannableString info = new SpannableString(message) ;
                // 末尾 17 个字符（提醒说明）标红
                info.setSpan(new ForegroundColorSpan(Color.RED), info.length()-17, info.length(), Spannable. SPAN_EXCLUSIVE_EXCLUSIVE) ;

                MyDialog.showAlertDialogSpanString(InventoryBillActivity.this, "提示", info,
                        "确定", "取消", okClickListener, cancelClickListener);

                break;
            default:
                break;
        }
    }
}
