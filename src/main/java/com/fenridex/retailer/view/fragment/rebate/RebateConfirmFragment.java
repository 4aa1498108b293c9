/*
 * Lists rebate requests returned by queryRebateListAction.do with statusId "2" in a
 * pull-to-refresh RecyclerView, and each row can fold open to show its per-type details in a
 * nested list. Tapping a row opens ExchangeDetailActivity. Tapping a row's confirm button asks for
 * confirmation through AppealDialog, then posts that row's applyId to confirmRebateAction.do. Both
 * requests run on a background executor and both replies end in handler. List replies arrive
 * directly; confirm replies arrive through confirmHandler, which raises isConfirm around the
 * dispatch so handler shows the message and reloads instead of rendering rows. isLoadMore decides
 * whether showData replaces or appends rows.
 */
package com.fenridex.retailer.view.fragment.rebate;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.fenridex.retailer.view.activity.entity.RebateQequestDetailBean;
import com.fenridex.retailer.view.activity.entity.RebateRequestListBean;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.ThreadUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RebateConfirmFragment extends AppBaseFragment implements PtrHandler, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, AppealDialog.OnDialogClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    RecyclerView recyclerView;
    PtrFrameLayout ptrFrameLayout;

    /**
     * Threshold in showData: a page with at least this many rows turns load-more on, and a shorter
     * page turns it off.
     */
    int pageSize = 10;
    /**
     * Incremented by onLoadMoreRequested and reset to 0 by pull-to-refresh and after every confirm
     * reply.
     */
    int pageNo = 0;
    /**
     * Read by showData: true appends the reply to the adapter, false replaces the whole list.
     */
    boolean isLoadMore = false;
    IntegralAdapter integralAdapter;
    /**
     * Starts empty and is handed to the adapter before the first request, so the empty view shows
     * until data arrives.
     */
    List<RebateRequestListBean> integralBeanList = new ArrayList<>();
    boolean isConfirm = false;
    /**
     * Holds the applyId of the last row whose confirm button was tapped, because the dialog
     * callback does not pass the row back.
     */
    String applyId = "";

    public RebateConfirmFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RebateConfirmFragment.
     */
    public static RebateConfirmFragment newInstance(String param1, String param2) {
        RebateConfirmFragment fragment = new RebateConfirmFragment();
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
        View view = inflater.inflate(R.layout.fragment_rebate_confirm, container, false);
        // Setup here also fires the first list request, so the list loads as soon as the view is
        // created.
        initWidght(view);
        return view;
    }

    private void initWidght(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Inflated with a null root and used as the adapter's empty view, shown whenever the
        // adapter holds no rows.
        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty, null);

        ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptrFrameLayout);
        ptrFrameLayout.setPtrHandler(this);
        ptrFrameLayout.setPullToRefresh(true);

        // The same MaterialHeader is both the header view and a UI handler, so it receives the
        // pull and refresh state changes it draws.
        MaterialHeader header = new MaterialHeader(getActivity());
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setHeaderView(header);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        integralAdapter = new IntegralAdapter(R.layout.item_reabate_confirm);
        integralAdapter.setEmptyView(view1);
        recyclerView.setAdapter(integralAdapter);
        integralAdapter.setOnItemChildClickListener(this);
        integralAdapter.setOnItemClickListener(this);
        integralAdapter.setNewData(integralBeanList);
        getList();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadMoreRequested() {
        // Moves to the next page and marks the request as a load-more, so showData appends the
        // reply rather than replacing the list.
        pageNo++;
        isLoadMore = true;
        getList();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Allows a pull only when PtrDefaultHandler finds the content cannot scroll further up,
        // i.e. the list is at its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A refresh starts from the first page and clears isLoadMore, so showData replaces the
        // list.
        pageNo = 0;
        isLoadMore = false;
        getList();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        RebateRequestListBean rebateRequestListBean = (RebateRequestListBean) adapter.getItem(position);
        switch (view.getId()) {
            case R.id.iv_fold:
                // Flips the row's fold flag; notifyItemChanged rebinds the row, and convert then
                // hides or shows layout_gone and swaps the arrow icon.
                rebateRequestListBean.setFold(!rebateRequestListBean.isFold());
                adapter.notifyItemChanged(position);
                break;
            case R.id.tv_confirm:
                // Kept in a field because onDialogClick only receives a view and a username;
                // confirm later reads it from here.
                applyId = rebateRequestListBean.getApplyId();
                AppealDialog appealDialog = new AppealDialog(getActivity(), this);
                appealDialog.setInfo(String.format("确认%s的返利已到账", rebateRequestListBean.getRebateCode()));
                appealDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        RebateRequestListBean rebateRequestListBean = (RebateRequestListBean) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), ExchangeDetailActivity.class);
        // The detail screen receives the row's applyId plus a "from" tag naming this fragment.
        intent.putExtra("applyId",rebateRequestListBean.getApplyId());
        intent.putExtra("from","RebateConfirmFragment");
        startActivity(intent);
    }

    @Override
    public void onDialogClick(View view, String username) {
        // Runs when the dialog reports a click, submitting the applyId saved in onItemChildClick.
        confirm(applyId);
    }

    /**
     * Requests the list with statusId "2" and the user parameters from MyApp.getUserParams; the
     * reply goes to handler.
     */
    private void getList() {
        // isConfirm is true only while confirmHandler passes a confirm reply on.
        isConfirm =false;

        Map<String, String> params = MyApp.getUserParams();
        params.put("statusId", "2");

        BaseRunnable baseRunnable = new BaseRunnable(getActivity(), handler);
        baseRunnable.setTargetUrl("queryRebateListAction.do");
        baseRunnable.setParams(params);
        ThreadUtils.getExecutorInstance().execute(baseRunnable);
    }

    /**
     * Binds one rebate request row, including its nested detail list and the confirm button, whose
     * visibility comes from the details.
     */
    class IntegralAdapter extends BaseQuickAdapter<RebateRequestListBean, BaseViewHolder> {
        public IntegralAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, RebateRequestListBean item) {

            // Money is formatted by NumberThousandHelper.num2thousand00 with "元" appended, and the
            // other fields are copied as plain text.
            helper
                    .setText(R.id.tv_integral, NumberThousandHelper.num2thousand00(item.getMoney()) + "元")
                    .setText(R.id.tv_type, item.getRebateType())
                    .setText(R.id.tv_bd, item.getBdName())
                    .setText(R.id.tv_bd_warehouse, item.getBdWName())
                    .setText(R.id.tv_code, item.getRebateCode())
                    .setText(R.id.tv_account_code, item.getRebateId())
                    .setText(R.id.tv_apply_id,item.getApplyId())
            ;
            TextView tv_states = (TextView) helper.getView(R.id.tv_states);
            tv_states.setText(item.getStatus());
            // Rows with statusId "0" show their status text in red; all other statuses use the
            // normal text color.
            if("0".equals(item.getStatusId())){
                tv_states.setTextColor(getResources().getColor(R.color.c_red));
            }else{
                tv_states.setTextColor(getResources().getColor(R.color.color_common_text));
            }
            // Registers child clicks, so taps on these two views reach onItemChildClick with the
            // row's position.
            helper.addOnClickListener(R.id.tv_confirm, R.id.iv_fold);

            // A new layout manager and DetailAdapter are built on every bind, so a recycled row
            // always shows the current item's details.
            RecyclerView recyclerView = ((RecyclerView) helper.getView(R.id.recyclerView));
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            DetailAdapter detailAdapter = new DetailAdapter(R.layout.layout_rebate_request_detail);
            detailAdapter.setNewData(item.getDetails());
            recyclerView.setAdapter(detailAdapter);

            ImageView iv_fold = ((ImageView) helper.getView(R.id.iv_fold));
            LinearLayout layout_gone = (LinearLayout) helper.getView(R.id.layout_gone);
            if (item.isFold()) {
                iv_fold.setImageResource(R.drawable.icon_rebate_arrow_down);
                layout_gone.setVisibility(View.GONE);
            } else {
                iv_fold.setImageResource(R.drawable.icon_rebate_arrow_up);
                layout_gone.setVisibility(View.VISIBLE);
            }
            TextView tv_confirm = (TextView) helper.getView(R.id.tv_confirm);

            boolean hasCash = false;
            boolean isCashToken = false;
            boolean hasOther = false;
            boolean isOtherToken = false;


            // the confirm button depends on which detail types exist and have status "3"
            List<RebateQequestDetailBean> details = item.getDetails();
            // Only detail types "1" and "2" are examined; status "3" on a type sets its matching
            // Token flag.
            for (RebateQequestDetailBean bean : details) {
                if ("1".equals(bean.getRebateTypeId())) {
                    hasCash = true;
                    if ("3".equals(bean.getStatusId())) {
                        isCashToken = true;
                    }
                }
                if("2".equals(bean.getRebateTypeId())){
                    if("3".equals(bean.getStatusId())){
                        isOtherToken = true;
                    }
                    hasOther = true;
                }
            }
            // isOtherToken is only ever set together with hasOther, so the button shows when any
            // type "2" detail has status "3", or when there is no type "2" detail and a type "1"
            // detail has status "3". For example, [type 1 status 3, type 2 status 1] hides it,
            // while [type 1 status 3] alone shows it.
            if(isOtherToken&&hasOther){
                tv_confirm.setVisibility(View.VISIBLE);
            }else if(isOtherToken&&!hasCash){
                tv_confirm.setVisibility(View.VISIBLE);
            }else if(!hasOther&&isCashToken){
                tv_confirm.setVisibility(View.VISIBLE);
            }else{
                tv_confirm.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every reply first stops the refresh animation and closes the progress dialog. what 0 carries
     * a String[] holding a message in rs[0] and JSON in rs[1]. what -9 carries a plain String. Any
     * other code carries a String[] when coming from a confirm.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            ptrFrameLayout.refreshComplete();
            MyDialog.dismissProgressDialog();
            String[] rs;
            switch (message.what) {
                case 0:
                    rs = (String[]) message.obj;
                    // After a confirm, success or failure, the message is shown and the list
                    // reloads from page 0.
                    if (isConfirm) {
                        // rs[0] is shown as a toast; getList runs next and clears isConfirm again
                        // before the new request starts.
                        MyDialog.showToast(getActivity(),rs[0]);
                        pageNo = 0;
                        isLoadMore = false;
                        getList();
                    } else {
                        // rs[1] holds the JSON list of RebateRequestListBean parsed in showData.
                        showData(rs[1]);
                    }
                    break;
                default:
                    if (isConfirm) {
                        rs = (String[]) message.obj;
                        MyDialog.showToast(getActivity(),rs[0]);
                        pageNo = 0;
                        isLoadMore = false;
                        getList();
                    } else {
                        // A failed list request empties the adapter, so the empty view shows.
                        integralAdapter.setNewData(null);
                        integralAdapter.notifyDataSetChanged();
                    }
                    break;
                // Only a toast; no reload follows, even when the message came from a confirm.
                case -9:
                    MyDialog.showToast(getActivity(),(String) message.obj);
                    break;
            }
            return false;
        }
    });

    /**
     * Marks messages as confirm replies. dispatchMessage runs handler's callback synchronously on
     * this thread, so isConfirm is true only for that call. Returning true stops any further
     * handling of the message here.
     */
    private Handler confirmHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            isConfirm = true;
            handler.dispatchMessage(message);
            isConfirm = false;
            return true;
        }
    });

    /**
     * Binds one detail line showing type, formatted money and status; the bill number row appears
     * only for rebateTypeId "3".
     */
    class DetailAdapter extends BaseQuickAdapter<RebateQequestDetailBean, BaseViewHolder> {
        public DetailAdapter(int layoutResId, @Nullable List<RebateQequestDetailBean> data) {
            super(layoutResId, data);
        }

        public DetailAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, RebateQequestDetailBean item) {
            helper.setText(R.id.tv_pattern, item.getRebateType());
            helper.setText(R.id.tv_money, NumberThousandHelper.num2thousand00(item.getMoney()) + "元");
            helper.setText(R.id.tv_pattern_state, item.getStatus());
            LinearLayout layout_bill_no = (LinearLayout) helper.getView(R.id.layout_bill_no);
            if ("3".equals(item.getRebateTypeId())) {
                layout_bill_no.setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_bill_no,item.getBillNo());
            }else{
                layout_bill_no.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses the JSON and either appends with loadMoreComplete or replaces the list, depending on
     * isLoadMore.
     */
    private void showData(String data){
        List<RebateRequestListBean> list = new Gson().fromJson(data, new TypeToken<List<RebateRequestListBean>>() {
        }.getType());
        if (isLoadMore) {
            integralAdapter.addData(list);
            integralAdapter.loadMoreComplete();
        } else {
            ptrFrameLayout.refreshComplete();
            integralAdapter.setNewData(list);
        }
        // With pageSize 10, a reply of 10 rows enables load-more, while 7 rows or a null list
        // disables it.
        if (list != null && list.size() >= pageSize) {
            integralAdapter.setEnableLoadMore(true);
        } else {
            integralAdapter.setEnableLoadMore(false);
        }
    }
    /**
     * Shows a progress dialog, then posts applyId to confirmRebateAction.do on the shared
     * executor.
     */
    private void confirm(String applyId) {
        // The response goes through confirmHandler so the handler treats it as a confirm result.
        // Closed by the handler when any response arrives.
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        Map<String,String> params = MyApp.getUserParams();
        params.put("applyId",applyId);
        BaseRunnable baseRunnable = new BaseRunnable(getActivity(), confirmHandler);
        baseRunnable.setTargetUrl("confirmRebateAction.do");
        baseRunnable.setParams(params);
        ThreadUtils.getExecutorInstance().execute(baseRunnable);
    }
}
