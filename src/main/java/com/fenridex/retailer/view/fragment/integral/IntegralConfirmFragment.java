/*
 * Shows a pull-to-refresh, load-more list of point deduction applications queried from the server
 * with statusId 2, and lets the user confirm an eligible one. Requests run as BaseRunnable jobs on
 * a shared executor and report back through Handler messages. List replies go straight to handler,
 * while confirm replies pass through confirmHandler, which raises isConfirm for one synchronous
 * dispatch so handler shows a toast and reloads instead of rendering. isLoadMore is set by the
 * load-more and refresh paths and read by showData to append or replace rows. The chosen applyId
 * is kept in a field between the row button tap and the dialog callback.
 */
package com.fenridex.retailer.view.fragment.integral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenridex.retailer.AppBaseFragment;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.NumberThousandHelper;
import com.fenridex.retailer.suppport.dialog.AppealDialog;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.ExchangeDetailActivity;
import com.fenridex.retailer.view.activity.entity.IntegralListBean;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.ThreadUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pull-to-refresh handler, adapter click and load-more listener, and dialog
 * callback, so all UI events land in the methods below.
 */
public class IntegralConfirmFragment extends AppBaseFragment implements PtrHandler, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener, AppealDialog.OnDialogClickListener {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    RecyclerView recyclerView;
    IntegralAdapter integralAdapter;

    private String mParam1;
    private String mParam2;
    PtrFrameLayout ptrFrameLayout;

    /**
     * A reply with at least this many rows keeps load-more enabled, and a shorter one turns it
     * off.
     */
    int pageSize = 10;
    /**
     * Incremented on each load-more request and reset to 0 by a refresh or after a confirm reply.
     */
    int pageNo = 0;
    /**
     * Tells showData to append (true) or replace (false); the initial load from initWidght runs
     * with its default false.
     */
    boolean isLoadMore = false;
    /**
     * Called on each pull-to-refresh so the host can reload its usable point total; it must be set
     * before the user can refresh, since onRefreshBegin calls it without a null check.
     */
    OnGetUsablePointListener onGetUsablePointListener;
    public OnGetUsablePointListener onGetUsablePointListener() {
        return onGetUsablePointListener;
    }

    public void setOnGetUsablePointListener(OnGetUsablePointListener onGetUsablePointListener) {
        this.onGetUsablePointListener = onGetUsablePointListener;
    }

    /**
     * Bound to the adapter before the first reply arrives; a non-load-more reply replaces it
     * through setNewData.
     */
    List<IntegralListBean> integralBeanList = new ArrayList<>();

    public IntegralConfirmFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment IntegralConfirmFragment.
     */
    public static IntegralConfirmFragment newInstance(String param1, String param2) {
        IntegralConfirmFragment fragment = new IntegralConfirmFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment is built through newInstance; the no-arg
        // constructor leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_integral_confirm, container, false);
        initWidght(view);
        return view;
    }

    private void initWidght(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        // Inflated without a parent because it is handed to the adapter as its empty view.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty, null);
        ptrFrameLayout = view.findViewById(R.id.ptrFrameLayout);
        // The fragment itself decides when a pull may start and what a refresh does.
        ptrFrameLayout.setPtrHandler(this);
        ptrFrameLayout.setPullToRefresh(true);
        final MaterialHeader header = new MaterialHeader(getActivity());
        // The header is registered both as a UI handler and as the header view so it follows the
        // pull progress.
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setHeaderView(header);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        integralAdapter = new IntegralAdapter(R.layout.item_integral_history);
        integralAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(integralAdapter);
        integralAdapter.setOnItemChildClickListener(this);
        integralAdapter.setOnItemClickListener(this);
        // Shows the initially empty list until getList's reply arrives through handler.
        integralAdapter.setNewData(integralBeanList);
        getList();
    }

    @Override
    public void onLoadMoreRequested() {
        // Set isLoadMore before the request so showData appends the reply instead of replacing the
        // list.
        pageNo++;
        isLoadMore = true;
        getList();
    }

    @Override
    public void onClick(View view) {

    }

    class IntegralAdapter extends BaseQuickAdapter<IntegralListBean, BaseViewHolder>{
        /**
         * @param layoutResId The layout resource id of each item.
         */
        public IntegralAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, IntegralListBean item) {
            helper.setText(R.id.tv_integral,item.getPoint());
            helper.setText(R.id.tv_date,"日期:"+item.getApplyDate());
            helper.setText(R.id.tv_type,item.getType());
            helper.setText(R.id.tv_bd,item.getOrganName());
            helper.setText(R.id.tv_bd_warehouse,item.getWarehouseName());

            TextView tvMoney = helper.getView(R.id.tv_money);
            LinearLayout layoutMoney = helper.getView(R.id.layout_money);
            TextView tvBill = helper.getView(R.id.tv_bill);
            LinearLayout layoutBill = helper.getView(R.id.layout_bill);

            // Type 2 rows show the cash amount, formatted by num2thousand00 with the yuan sign
            // appended, and every other type shows the bill number. Both layouts are set on each
            // bind because recycled views keep the previous row's visibility.
            if ("2".equals(item.getTypeId())){
                tvMoney.setText(NumberThousandHelper.num2thousand00(item.getMoney()) + "元");
                layoutMoney.setVisibility(View.VISIBLE);
                layoutBill.setVisibility(View.GONE);
            }else {
                tvBill.setText(item.getBillNo());
                layoutMoney.setVisibility(View.GONE);
                layoutBill.setVisibility(View.VISIBLE);
            }

            TextView tvStates = helper.getView(R.id.tv_states);
            tvStates.setText(item.getStatus());
            helper.setText(R.id.tv_bill_no,item.getApplyId());
            TextView tvConfirm = helper.getView(R.id.tv_confirm);
            // The confirm button is visible only for rows with status 3 and type 2; every other
            // combination hides it.
            if ("3".equals(item.getStatusId())){
                if ("2".equals(item.getTypeId())){
                    tvConfirm.setVisibility(View.VISIBLE);
                }else {
                    tvConfirm.setVisibility(View.GONE);
                }

            }else {
                tvConfirm.setVisibility(View.GONE);
            }
            // Status 0 is drawn in red, any other status in the normal text colour.
            if ("0".equals(item.getStatusId())){
                tvStates.setTextColor(getResources().getColor(R.color.c_red));
            }else {
                tvStates.setTextColor(getResources().getColor(R.color.color_common_text));
            }

            // Registering the child click routes taps on the confirm button to onItemChildClick
            // rather than onItemClick.
            helper.addOnClickListener(R.id.tv_confirm);

            ImageView imageView = helper.getView(R.id.iv_detail);
            // The detail arrow matches onItemClick, which opens a detail screen only for type 2.
            if ("2".equals(item.getTypeId())){

                imageView.setVisibility(View.VISIBLE);
            }else {
                imageView.setVisibility(View.GONE);
            }



        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
        // Allows a pull only when the list content is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // Resetting both fields makes showData replace the list and call refreshComplete to end
        // the pull animation.
        pageNo = 0;
        isLoadMore = false;
        getList();
        onGetUsablePointListener().OnGetUsablePoint();
    }



    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.tv_confirm){

            IntegralListBean listBean = (IntegralListBean) adapter.getItem(position);
            // Kept in a field because onDialogClick receives no row or position.
            applyId = listBean.getApplyId();
            AppealDialog dialog = new AppealDialog(getActivity(), this);
            // The dialog message names this row's warehouse, point amount and cash amount.
            dialog.setInfo(String.format("向%s使用%s积分，兑换%s元现金。",listBean.getWarehouseName(),listBean.getPoint(),listBean.getMoney()));
            dialog.show();
        }

    }

    @Override
    public void onDialogClick(View view, String s) {
        // Confirms whichever row last opened the dialog; the view and string passed in are not
        // checked.
        confirm(applyId);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        IntegralListBean listBean = (IntegralListBean) adapter.getItem(position);
        // Taps on rows of any other type do nothing.
        if ("2".equals(listBean.getTypeId())){
            Intent intent = new Intent(getActivity(), ExchangeDetailActivity.class);
            intent.putExtra("applyId",listBean.getApplyId());
            startActivity(intent);
        }

    }

    boolean isConfirm = false;
    String applyId = "";

    private void getList(){
        // Clears the flag so the list reply is rendered rather than treated as a confirm result.
        isConfirm = false;
        Map<String, String> params = MyApp.getUserParams();
        // Every list request carries the user parameters from MyApp plus the fixed statusId 2
        // filter.
        params.put("statusId","2");
        // The reply is delivered through handler on the thread that created the fragment.
        BaseRunnable baseRunnable = new BaseRunnable(getActivity(), handler);
        baseRunnable.setTargetUrl("queryPointPaymentDeductionListAction.do");
        baseRunnable.setParams(params);
        ThreadUtils.getExecutorInstance().execute(baseRunnable);
    }

    private void showData(String data){
        // Gson returns null for a null string, which is what handler's failure branch passes in.
        List<IntegralListBean> list = new Gson().fromJson(data,new TypeToken<List<IntegralListBean>>(){}.getType());

        if (isLoadMore){
            integralAdapter.addData(list);
            integralAdapter.loadMoreComplete();
        }else {
            ptrFrameLayout.refreshComplete();
            integralAdapter.setNewData(list);
        }
        // Example: a reply of 10 rows keeps load-more on, while 7 rows or a null list turn it off.
        if (list != null && list.size() >= pageSize) {
            integralAdapter.setEnableLoadMore(true);
        } else {
            integralAdapter.setEnableLoadMore(false);
        }
    }

    private void confirm(String applkyId){
        // The response goes through confirmHandler so the handler treats it as a confirm result.
        MyDialog.showProgressDialog(getActivity(),"","正在获取数据，请稍候……");
        Map<String, String> params = MyApp.getUserParams();
        params.put("applyId",applkyId);
        BaseRunnable baseRunnable = new BaseRunnable(getActivity(), confirmHandler);
        baseRunnable.setTargetUrl("confirmPointPaymentDeductionAction.do");
        baseRunnable.setParams(params);
        ThreadUtils.getExecutorInstance().execute(baseRunnable);
    }

    /**
     * One handler serves both the list query and the confirm request, and the isConfirm flag tells
     * it which reply it has. The flag is true only while confirmHandler passes a confirm reply on.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both calls run for every reply, so a list reply ends the pull animation and a
            // confirm reply closes the progress dialog whatever the result.
            ptrFrameLayout.refreshComplete();
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    // On success obj is a string array: index 0 is the message shown after a
                    // confirm, and index 1 is the JSON list.
                    String[] datas = (String[]) msg.obj;
                    if (isConfirm){

                        MyDialog.showToast(getActivity(), datas[0]);

                        // After a confirm the list is fetched again from page 0 and replaces the
                        // current rows.
                        pageNo = 0;
                        isLoadMore = false;
                        getList();
                    }else {
                        showData(datas[1]);
                    }
                  break;

                // Any code other than 0 and -9: a failed confirm still toasts its message and
                // reloads, and a failed list load passes null to showData, which turns load-more
                // off.
                default:
                    if (isConfirm){

                        String[] info = (String[]) msg.obj;

                        MyDialog.showToast(getActivity(), info[0]);

                        pageNo = 0;
                        isLoadMore = false;
                        getList();
                    }else {

                        showData(null);
                    }

                  break;

                // Code -9 carries a plain string rather than an array and is only shown as a
                // toast.
                case -9:
                    MyDialog.showToast(getActivity(), (String) msg.obj);
                    break;
            }

            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // here since the Handler is not subclassed.
            return false;
        }
    });

    private Handler confirmHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // dispatchMessage runs handler's callback synchronously on this thread, so the flag is
            // true for exactly that call and is cleared before any other message is processed.
            isConfirm = true;
            handler.dispatchMessage(msg);
            isConfirm = false;
            // True marks the message as handled, so this Handler's own handleMessage is skipped.
            return true;
        }
    });
}
