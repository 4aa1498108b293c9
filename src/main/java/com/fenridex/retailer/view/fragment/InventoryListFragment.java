/*
 * Loads the user's stock-check bills from the server into a pull-to-refresh list and lets the user
 * ask for a recount of some of them. A load runs when the view is created, on a pull, when the
 * page becomes visible, and after a successful recount request. Each load runs a BaseRunnable on a
 * shared executor; its result comes back through mHandler to showData, which builds BillEntity
 * rows and marks which ones may be recounted. Tapping a row's icon reveals its recount link, and
 * tapping the link opens an AppealDialog. The dialog's callback then posts the entered reason for
 * the bill last tapped, held in billEntity.
 */
package com.fenridex.retailer.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.dialog.AppealDialog;
import com.fenridex.retailer.suppport.entity.BillEntity;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AppealDialog.OnDialogClickListener so the recount dialog can hand the entered text
 * back to onDialogClick.
 */
public class InventoryListFragment extends Fragment implements AppealDialog.OnDialogClickListener {
    RecyclerView recyclerView;
    BillDetailAdapter billDetailAdapter;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    View rootView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Inflated without a parent and given to the adapter as its empty view, which shows whenever
     * setNewData receives an empty list, for example after an error code.
     */
    View layout_empty;
    /**
     * Row last tapped in the list; every child click sets it and onDialogClick reads it later, so
     * the recount goes to whichever bill opened the dialog.
     */
    BillEntity billEntity;

    public InventoryListFragment() {
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InventoryListFragment.
     */
    public static InventoryListFragment newInstance(String param1, String param2) {
        InventoryListFragment fragment = new InventoryListFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_inventory_list, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Reloads whenever the page becomes visible, but only once onCreateView has set rootView,
     * because getList and mHandler need the adapter and refresh layout built by initView; the
     * first load comes from initView itself.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && rootView !=null){
              getList();
        }

    }



    private void initView(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layout_empty = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        billDetailAdapter = new BillDetailAdapter(R.layout.item_inventory_list);
        billDetailAdapter.setEmptyView(layout_empty);
        recyclerView.setAdapter(billDetailAdapter);

        // Child clicks fire only for views registered with addOnClickListener in convert, which
        // happens only for rows flagged for recount.
        billDetailAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                billEntity =  (BillEntity) adapter.getItem(position);
                switch (view.getId()){
                    case R.id.tv_inventory:
                        AppealDialog dialog = new AppealDialog(getActivity(), InventoryListFragment.this);
                        dialog.show();
                        dialog.getEtCode().setHint("请输入申请重盘原因");
                       break;

                    case R.id.iv_inventory:
                        // Setting showButton swaps the icon for the underlined recount link when
                        // notifyDataSetChanged rebinds the rows; the flag lives on the entity, so
                        // a reload, which builds fresh entities, hides the link again.
                        billEntity.setShowButton(true);
                        billDetailAdapter.notifyDataSetChanged();
                        break;

                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              getList();
            }
        });
        // Initial load; the progress dialog stays up until mHandler receives the result.
        getList();


    }

    /**
     * Created on the thread that builds the fragment and passed to BaseRunnable, so the UI work
     * below runs on that thread. Every message, whatever its code, closes the progress dialog and
     * stops the refresh spinner. Code 0 carries a String[] whose index 1 is the JSON array of
     * bills; -1 and -2 empty the list; -9 carries a String shown as a toast.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case -9:
                    MyDialog.showToast(getActivity(), (String) msg.obj);
                    break;
                case -2:
                case -1:
                    showData(null);
                    break;
                case 0: {
                    String[] s = (String[]) msg.obj;
                    showData(s[1]);
                }
                break;
            }
            return false;
        }
    });

    @Override
    public void onDialogClick(View view, String code) {
        // The recount is sent for the row whose link opened the dialog, with the dialog's text as
        // the remark.
        reApplayStock(billEntity.getBillNo(),code);
    }

    private void  getList(){
        Map<String, String> params = MyApp.getUserParams();

        BaseRunnable baseRunnable = new BaseRunnable(getActivity(),
                mHandler);
        baseRunnable.setTargetUrl("queryStockCheckListAction.do");
        baseRunnable.setParams(params);
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        // Runs off the calling thread, so the list has not changed when getList returns; the
        // outcome arrives later in mHandler.
        ThreadUtils.getExecutorInstance().execute(baseRunnable);
    }

    /**
     * Builds one BillEntity per JSON object from billNo, planDate, billType and status, then
     * replaces the adapter's data; null or empty input yields an empty list and the empty view. At
     * most two bills are offered a recount: the first bill, and the first bill whose type differs
     * from it, each only if its status is the completed value. For example, types [X, X, Y, Y]
     * with every bill completed flag rows 0 and 2.
     */
    private void showData(String s) {
        List<BillEntity> billEntities = new ArrayList<>();
        if (!StringHelper.isNullOrEmpty(s)) {
            JSONArray array = JSONHelper.getJSONArray(s);

            for (int i = 0; i < array.length(); i++) {
                JSONObject o = null;
                try {
                    o = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BillEntity billEntity = new BillEntity();
                billEntity.setBillNo(JSONHelper.getString(o, "billNo"));
                billEntity.setDate(JSONHelper.getString(o, "planDate"));
                billEntity.setInventoryType(JSONHelper.getString(o, "billType"));
                billEntity.setBillStatus(JSONHelper.getString(o, "status"));

                billEntities.add(billEntity);
            }
        }
        // The first bill's type is the reference for the second pass; with no bills it stays
        // empty.
        String inventoryType = "";
        if(billEntities.size()>0){
            inventoryType = billEntities.get(0).getInventoryType();
            if("已完成".equals(billEntities.get(0).getBillStatus())){
                billEntities.get(0).setReInventory(true);
            }
        }
           // billEntityList holds the same objects as billEntities, so the flag set on its first
           // entry shows in the list given to the adapter.
           List<BillEntity> billEntityList = new ArrayList<>();

            for(BillEntity billEntity : billEntities){
             if(!billEntity.getInventoryType().equals(inventoryType)){
               billEntityList.add(billEntity);
            }
            }
        if(billEntityList.size()>0){
            if("已完成".equals(billEntityList.get(0).getBillStatus())){
               billEntityList.get(0).setReInventory(true);
            }
        }

        // Only billEntities is displayed; the filtered list serves only to pick the second flagged
        // row.
        billDetailAdapter.setNewData(billEntities);
    }

    /**
     * Posts the recount directly with OkHttpUtils instead of through BaseRunnable, sending the
     * login name, stored password and device IMEI along with billNo, and the reason as remark.
     * onBefore and onAfter wrap the call with the progress dialog. Return code "0" reloads the
     * list so the new status shows; any other code toasts the server's message, and a response
     * that fails to parse is only logged.
     */
    private void reApplayStock(String billNo, String res){
        OkHttpUtils.post()
                .url("https://app.example/RTCI/phone/reApplyStockCheckAction.do")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("billNo", billNo)
                .addParams("remark",res)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        // A failed request leaves the list unchanged, and only this toast reports
                        // it.
                        MyDialog.showToast(getActivity(), "网络异常，申请重盘提交失败");

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            BaseData data = new Gson().fromJson(response, BaseData.class);
                            if ("0".equals(data.getReturnCode())) {
                                getList();

                            } else {
                                MyDialog.showToast(getActivity(), data.getReturnMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(getActivity(),"","正在获取数据...");

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }
                });
    }


    /**
     * Binds one BillEntity per row of item_inventory_list; getItem(position) in the click listener
     * returns these same objects, so flags set there affect binding.
     */
    class BillDetailAdapter extends BaseQuickAdapter<BillEntity, BaseViewHolder> {

        public BillDetailAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, BillEntity item) {
            helper.setText(R.id.tv_bill_no, item.getBillNo())
                    .setText(R.id.tv_bill_type, item.getInventoryType())
                    .setText(R.id.tv_bill_date, StringHelper.startString(item.getDate(), 10));

            TextView tv = helper.getView(R.id.tv_bill_status);
            tv.setText(item.getBillStatus());
            // Completed bills use the normal text color; any other status, including null, is
            // shown in red.
            if ("已完成".equals(item.getBillStatus())) {
                tv.setTextColor(getResources().getColor(R.color.c_text_color));
            } else {
                tv.setTextColor(getResources().getColor(R.color.c_red));
            }

            // setGone(id, true) shows a view and false hides it, so a recount row shows exactly
            // one of the link (showButton true) or the icon (showButton false), and both are
            // registered for child clicks. Rows without the flag hide both views.
            if (item.isReInventory()) {
                helper.setText(R.id.tv_inventory, Html.fromHtml("<u>申请重盘</u>"));
                helper.setGone(R.id.tv_inventory, item.isShowButton());
                helper.setGone(R.id.iv_inventory, !item.isShowButton());
                helper.addOnClickListener(R.id.tv_inventory,R.id.iv_inventory);
            } else {
                helper.setGone(R.id.tv_inventory, false);
                helper.setGone(R.id.iv_inventory, false);

            }


        }

    }


}
