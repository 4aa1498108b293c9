/*
 * Shows a list of rebate statements for a date range. The user can fold entries, tick them,
 * confirm the ticked ones together or appeal a single one. Each request is built from
 * MyApp.getUserParams plus its own fields, runs as a BaseRunnable on a shared executor, and is
 * answered through mHandler on the main thread. All three request kinds share that one handler, so
 * the isGetList field records which kind was sent last and decides how a reply is handled. The
 * list rebateCheckListBeans is what the adapter shows and what select-all, reset and confirm read
 * and change. Pull-to-refresh, a picked date and a confirm or appeal reply other than -9 reload it
 * from page zero.
 */
package com.fenridex.retailer.view.fragment.rebate;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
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
import com.fenridex.retailer.view.activity.bean.RebateCheckListBean;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.ThreadUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pull-to-refresh handler, load-more listener, row child-click listener and
 * appeal-dialog listener, so all of these callbacks land in the methods below.
 */
public class RebateReconciliationFragment extends AppBaseFragment implements PtrHandler,
        BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener, AppealDialog.OnDialogClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The range sent with each list request. endDate starts as today in yyyy-MM-dd, and dates
     * picked later are built in the same pattern.
     */
    String startDate;
    String endDate;


    private TextView tv_start;

    private TextView tv_end;


    private String mParam1;
    private String mParam2;
    /**
     * Tells the shared date listener which of the two dates to update; onClick sets it just before
     * opening the picker.
     */
    boolean isStart = true;


    PtrFrameLayout ptrFrameLayout;
    RecyclerView recyclerView;
    IntegralAdapter integralAdapter;
    int pageSize = 10;
    /**
     * pageNo goes up on load-more and back to 0 on refresh.
     */
    int pageNo = 0;
    /**
     * Tells showData whether to append the reply or replace the rows.
     */
    boolean isLoadMore = false;

    Button btn_reset;
    Button btn_comfirm;
    CheckBox cbSelectAll;

    /**
     * The two values go into the arguments bundle so they survive the fragment being recreated;
     * onCreate reads them back.
     */
    public static RebateReconciliationFragment newInstance(String param1, String param2) {
        RebateReconciliationFragment fragment = new RebateReconciliationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RebateReconciliationFragment() {
        // Required empty public constructor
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
        View view = inflater.inflate(R.layout.fragment_rebate_reconciliation, container, false);
        initWeight(view);
        return view;
    }

    /**
     * Wires the views, sets the default range, attaches the adapter and then starts the first list
     * request. The dates must be set before getList runs, because getList copies them into the
     * request.
     */
    private void initWeight(View view) {
        bundle = new Bundle();
        View emptyView = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_empty, null);

        btn_reset = view.findViewById(R.id.btn_reset);
        btn_comfirm = view.findViewById(R.id.btn_comfirm);
        cbSelectAll = view.findViewById(R.id.cbSelectAll);
        btn_comfirm.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        tv_start = view.findViewById(R.id.tv_start);
        tv_end = view.findViewById(R.id.tv_end);
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd",new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        ptrFrameLayout = view.findViewById(R.id.ptrFrameLayout);
        // The fragment decides through checkCanDoRefresh whether a pull may start, and receives
        // onRefreshBegin when it does.
        ptrFrameLayout.setPtrHandler(this);
        ptrFrameLayout.setPullToRefresh(true);
        final MaterialHeader header = new MaterialHeader(getActivity());
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setHeaderView(header);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        integralAdapter = new IntegralAdapter(R.layout.item_reabate_reconciliation_list);
        integralAdapter.setOnItemChildClickListener(this);
        integralAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(integralAdapter);
        // The shared list is still empty at this point, so this adds no rows; the data arrives
        // later through showData.
        integralAdapter.addData(rebateCheckListBeans);
        // Ticking or unticking select-all sets every loaded entry's confirm flag to match.
        cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setConfirm(isChecked);
            }
        });
        getList();
    }


    @Override
    public void onLoadMoreRequested() {
        // Marks the next reply as an append, so showData adds rows instead of replacing them.
        pageNo += 1;
        isLoadMore = true;
        getList();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Lets a pull start only when the list is scrolled to its top, using the library's default
        // check.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // Clears the rows at once so old entries are not left on screen during the reload. It also
        // resets paging so the reply replaces the rows instead of being appended. Date changes and
        // confirm or appeal replies call this too.
        rebateCheckListBeans.clear();
        integralAdapter.notifyDataSetChanged();
        pageNo = 0;
        isLoadMore = false;
        getList();
    }


    Bundle bundle;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comfirm:
                confirm();
                break;
            case R.id.btn_reset:
                // Unticking select-all fires its listener only if it was ticked. The direct
                // setConfirm(false) also clears rows that were ticked one by one while select-all
                // was already off.
                cbSelectAll.setChecked(false);
                setConfirm(false);
                break;
            case R.id.tv_end:
                // Records which date the picker is for before showing it, since both pickers share
                // mDateSetListener.
                isStart = false;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
            case R.id.tv_start:
                isStart = true;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
            default:
                break;
        }
    }

    /**
     * 设置所有状态
     *
     * @param isConfirm
     */
    private void setConfirm(boolean isConfirm) {
        // Changes only the flags in the shared list and redraws every row, so the tick icons drawn
        // in convert follow.
        for (int i = 0; i < rebateCheckListBeans.size(); i++) {
            rebateCheckListBeans.get(i).setConfirm(isConfirm);
        }
        integralAdapter.notifyDataSetChanged();
    }

    String rebateId = "";

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        RebateCheckListBean bean = (RebateCheckListBean) adapter.getItem(position);
        // The id is stored on every child click. When the appeal dialog later answers through
        // onDialogClick, it therefore applies to the row that opened it.
        rebateId = bean.getId();
        switch (view.getId()) {
            case R.id.iv_fold:
                // Flips the fold state; convert then hides or shows the row's extra section and
                // swaps the arrow.
                bean.setGone(!bean.isGone());
                break;
            case R.id.layout_appeal:
                new AppealDialog(getActivity(), this).show();
                break;
            case R.id.layout_confirm:
                bean.setConfirm(!bean.isConfirm());
                break;
            default:
                break;
        }
        // Redrawing this one row is enough, since each case changes only this bean.
        adapter.notifyItemChanged(position);
    }


    @Override
    public void onDialogClick(View view, String content) {
        // content is the text typed in the appeal dialog and is sent as the remark.
        appeal(rebateId, content);
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year,
                              int month, int day) {
            // DatePicker months are zero-based, so 1 is added. Month and day are then padded to
            // two digits: month index 2 and day 5 give "03" and "05", joined as year-03-05.
            month += 1;
            String m = month + "";
            if (String.valueOf(month).length() == 1) {
                m = "0" + month;
            } else {
                m = month + "";
            }
            String d = day + "";
            if (String.valueOf(day).length() == 1) {
                d = "0" + day;
            } else {
                d = day + "";
            }

            if (isStart) {

                startDate = year + "-" + m + "-" + d;
                tv_start.setText(startDate);
            } else {
                endDate = year + "-" + m + "-" + d;
                tv_end.setText(endDate);
            }
            // Any picked date reloads the list from the first page with the new range, even when
            // only one end changed.
            onRefreshBegin(ptrFrameLayout);
        }
    };
    /**
     * Set to 1 for a list request, 2 once confirm has begun and 3 for an appeal; mHandler reads it
     * to decide what a reply means. A newer request overwrites it, so every reply is read as
     * belonging to whichever request set it last.
     */
    int isGetList = 1;


    private void getList() {
        isGetList = 1;
        Map<String, String> params = MyApp.getUserParams();
        // Each list request asks for checkStatusId 2 within the current range. The progress dialog
        // opened below is closed by mHandler when any reply arrives.
        params.put("checkStatusId", "2");
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        BaseRunnable targetRunnable = new BaseRunnable(getActivity(), mHandler);
        targetRunnable.setTargetUrl("queryRebateCheckListAction.do");
        targetRunnable.setParams(params);
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(targetRunnable);
    }

    /**
     * 解析对账单列表数据
     *
     * @param backJson
     */
    private void showData(String backJson) {
        Gson gson = new Gson();
        // The reply is a JSON array of RebateCheckListBean. TypeToken keeps the element type, so
        // Gson builds beans rather than maps.
        List<RebateCheckListBean> bindPoList = gson.fromJson(backJson, new TypeToken<List<RebateCheckListBean>>() {
        }.getType());
        // The shared list now holds only this reply's entries, and select-all, reset and confirm
        // then act on these.
        rebateCheckListBeans.clear();
        rebateCheckListBeans.addAll(bindPoList);
        if (isLoadMore) {
            integralAdapter.addData(rebateCheckListBeans);
            integralAdapter.loadMoreComplete();
        } else {
            // A fresh load ends the refresh spinner and hands the list to the adapter in place of
            // its old rows.
            ptrFrameLayout.refreshComplete();
            integralAdapter.setNewData(rebateCheckListBeans);
        }
        // Load-more is switched off after every reply, so the adapter does not ask for a further
        // page.
        integralAdapter.setEnableLoadMore(false);

    }


    /**
     * Collects the ids and money of ticked entries and asks for a remark before sending. Each id
     * is followed by a comma, so ticking ids 7 and 9 gives "7,9,". Each money value goes through
     * Double.valueOf before being summed as a BigDecimal.
     */
    private void confirm() {
        String ids = "";
        BigDecimal sumMoney = BigDecimal.ZERO;
        for (int i = 0; i < rebateCheckListBeans.size(); i++) {
            if (rebateCheckListBeans.get(i).isConfirm()) {
                ids += rebateCheckListBeans.get(i).getId() + ",";
                sumMoney = sumMoney.add(BigDecimal.valueOf(Double.valueOf(rebateCheckListBeans.get(i).getMoney())));
            }
        }
        // With nothing ticked, the user gets a prompt and no dialog or request follows.
        if (TextUtils.isEmpty(ids)) {
            MyDialog.showToast(getActivity(), "请选择对账单");
            return;
        }
        // Set before the dialog opens, so the reply that follows is treated as a confirm reply.
        isGetList = 2;
        // The anonymous listener below needs a final copy of the ids to capture.
        String finalIds = ids;
        AppealDialog dialog = new AppealDialog(getActivity(), new AppealDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view, String remark) {
                // The confirm request carries the joined id string; its reply reaches mHandler
                // with isGetList at 2.
                Map<String, String> params = MyApp.getUserParams();
                params.put("id", finalIds);
                BaseRunnable targetRunnable = new BaseRunnable(getActivity(), mHandler);
                targetRunnable.setTargetUrl("confirmRebateCheckAction.do");
                targetRunnable.setParams(params);
                MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
                ThreadUtils.getExecutorInstance().execute(targetRunnable);

            }
        });
        // The total is a decimal turned into plain text, so 100.5 plus 200 shows as "300.5" without
        // grouping or fixed decimals.
        dialog.setInfo(String.format("返利对账确认，合计金额%s元", sumMoney.toPlainString()));
        dialog.show();

    }

    /**
     * Sends one entry's id together with the remark typed in the appeal dialog. Setting isGetList
     * to 3 makes mHandler show a message and reload when the reply arrives.
     */
    private void appeal(String id, String remark) {
        isGetList = 3;
        Map<String, String> params = MyApp.getUserParams();
        params.put("id", id);
        params.put("remark", remark);
        BaseRunnable targetRunnable = new BaseRunnable(getActivity(), mHandler);
        targetRunnable.setTargetUrl("appealRebateCheckAction.do");
        targetRunnable.setParams(params);
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(targetRunnable);

    }


    /**
     * 回调函数
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            // Every reply first closes the progress dialog and ends any refresh spinner, whatever
            // its code.
            MyDialog.dismissProgressDialog();


            ptrFrameLayout.refreshComplete();
            switch (msg.what) {
                // Codes -1 and -2 are handled alike and carry a String array whose first element
                // is the message. A failed list request empties the rows; a failed confirm or
                // appeal shows the message and reloads.
                case -2:
                case -1:
                    String[] obj = (String[]) msg.obj;

                    if (isGetList == 1) {

                        rebateCheckListBeans.clear();
                        integralAdapter.notifyDataSetChanged();
                    } else if (isGetList == 2) {
                        MyDialog.showToast(getActivity(), obj[0]);
                        onRefreshBegin(ptrFrameLayout);
                    } else if (isGetList == 3) {
                        MyDialog.showToast(getActivity(), obj[0]);
                        onRefreshBegin(ptrFrameLayout);
                    }

                    break;
                // Code -9 carries a plain String and only shows it; no reload follows.
                case -9:
                    MyDialog.showToast(getActivity(), (String) msg.obj);
                    break;
                case 0:
                    // Code 0 carries a String array; for a list request, its second element is the
                    // JSON handed to showData.
                    obj = (String[]) msg.obj;
                    if (isGetList == 1) {
                        showData(obj[1]);
                    } else if (isGetList == 2) {
                        MyDialog.showToast(getActivity(), "已确认");
                        onRefreshBegin(ptrFrameLayout);
                    } else if (isGetList == 3) {
                        MyDialog.showToast(getActivity(), "已申诉");
                        onRefreshBegin(ptrFrameLayout);
                    }


                    break;


            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler built with a callback.
            return false;
        }
    });

    /**
     * Binds one RebateCheckListBean per row. The child clicks it registers are delivered to
     * onItemChildClick.
     */
    class IntegralAdapter extends BaseQuickAdapter<RebateCheckListBean, BaseViewHolder> {

        public IntegralAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, RebateCheckListBean item) {
            helper.setText(R.id.tv_bd, item.getBdName());
            helper.setText(R.id.tv_bd_warehouse, item.getBdWName());
            helper.setText(R.id.tv_code, "返利编号：" + item.getRebateCode());
            helper.setText(R.id.tv_money, NumberThousandHelper.num2thousand00(item.getMoney()) + "元");
            helper.setText(R.id.tv_out_in, item.getInOrOut());
            helper.setText(R.id.tv_season_end, item.getQuarter());
            helper.setText(R.id.tv_flag, item.getMark());
            helper.setText(R.id.tv_target, item.getTarget());
            helper.setText(R.id.tv_sucess, item.getAchievement());
            helper.setText(R.id.tv_rebate_rate, item.getRebateRate());
            helper.setText(R.id.tv_id, item.getId());
            helper.setText(R.id.tv_type, item.getRebatePolicy());
            // The name/value row is hidden when the field name equals this fixed label and shown
            // otherwise. Both branches are needed, because recycled rows may carry the other
            // visibility.
            if ("适用返利率".equals(item.getFieldName())) {
                ((LinearLayout) helper.getView(R.id.layout_field)).setVisibility(View.GONE);
            } else {
                ((LinearLayout) helper.getView(R.id.layout_field)).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_field_name, item.getFieldName() + "：");
                helper.setText(R.id.tv_field_value, item.getFieldValue());

            }
            helper.setText(R.id.tv_rebate_condition, item.getRebateCondition());
            helper.setText(R.id.tv_produt_limit, item.getProductQualified());
            helper.setText(R.id.tv_other_qualified, item.getOtherQualified());
            helper.setText(R.id.tv_appraisal_consume, NumberThousandHelper.num2thousand00(item.getAppraisalConsume()));
            helper.setText(R.id.tv_contract_approve_msg, item.getContractApproveMsg());


            ImageView iv_confirm = helper.getView(R.id.iv_confirm);
            ImageView iv_appeal = helper.getView(R.id.iv_appeal);
            ImageView iv_fold = helper.getView(R.id.iv_fold);
            LinearLayout layout_gone = helper.getView(R.id.layout_gone);

            // When isGone is true the row is collapsed: the arrow points down and the extra
            // section is hidden.
            if (item.isGone()) {
                iv_fold.setImageResource(R.drawable.icon_rebate_arrow_down);
                layout_gone.setVisibility(View.GONE);
            } else {
                iv_fold.setImageResource(R.drawable.icon_rebate_arrow_up);
                layout_gone.setVisibility(View.VISIBLE);
            }

            // Appeal and confirm flags use the same pair of checked and unchecked icons.
            if (item.isAppeal()) {
                iv_appeal.setImageResource(R.drawable.icon_rebate_checked);
            } else {
                iv_appeal.setImageResource(R.drawable.icon_rebate_checking);
            }

            if (item.isConfirm()) {
                iv_confirm.setImageResource(R.drawable.icon_rebate_checked);
            } else {
                iv_confirm.setImageResource(R.drawable.icon_rebate_checking);
            }


            // Registers the fold arrow and the appeal and confirm areas, so taps on them reach
            // onItemChildClick with this row's position.
            helper.addOnClickListener(R.id.iv_fold, R.id.layout_appeal, R.id.layout_confirm);
        }
    }









    /**
     * Shared by the adapter and the fragment: showData refills it, setConfirm and row clicks
     * change its flags, and confirm reads them. It is created with the instance, before any view
     * exists.
     */
    List<RebateCheckListBean> rebateCheckListBeans = new ArrayList<>();


}
