/*
 * Shows a salesman's rebate statements for a chosen start and end date. The user can fold rows,
 * tick rows and confirm the ticked ones in one request, or file a text appeal for a single row.
 * Each server call goes through getList, confirm or appeal: each sets isGetList, builds a
 * parameter map and runs a BaseRunnable on a shared executor that reports to mHandler. mHandler
 * reads isGetList to tell list JSON for showData from the outcome of a confirm or appeal, and
 * after an outcome it reloads through onRefreshBegin. Pull-to-refresh, date changes and finished
 * actions clear and reload the list, while load-more appends to it.
 */
package com.fenridex.retailer.view.activity.salesman.fragment;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 返利（返利申诉）
 */
public class RebateAppealListFragment extends AppBaseFragment implements PtrHandler, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener, AppealDialog.OnDialogClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Tells the shared date listener which field the picker edits: true for tv_start, false for
     * tv_end. onClick sets it just before the picker opens.
     */
    boolean isStart = true;
    Button btn_reset;
    Button btn_comfirm;
    private String mParam1;
    private String mParam2;
    PtrFrameLayout ptrFrameLayout;
    RecyclerView recyclerView;
    IntegralAdapter integralAdapter;
    /**
     * Threshold for load-more: showData leaves loading more enabled only when a reply has at least
     * this many rows.
     */
    int pageSize = 10;
    /**
     * Reset to 0 by onRefreshBegin and incremented by onLoadMoreRequested before it fetches again.
     */
    int pageNo = 0;
    /**
     * Decides whether showData finishes a load-more or a pull-to-refresh. Only onLoadMoreRequested
     * sets it true, and onRefreshBegin clears it.
     */
    boolean isLoadMore = false;
    /**
     * Rows shown by the adapter. The code changes this list in place and then calls
     * notifyDataSetChanged or notifyItemChanged to redraw.
     */
    List<RebateCheckListBean> rebateCheckListBeans = new ArrayList<>();
    Bundle bundle;
    String startDate;
    String endDate;

    /**
     * Only one value is held, so mHandler reads each reply by whichever request set this field
     * last.
     */
    int isGetList = 1; //1列表 2确认 3申诉
    private TextView tv_start;
    private TextView tv_end;
    CheckBox cbSelectAll;
    /**
     * Id of the row whose child view was clicked last. onDialogClick appeals this id, and
     * onItemChildClick sets it before it opens the appeal dialog.
     */
    String rebateId = "";

    /**
     * Stores both strings in the argument bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static RebateAppealListFragment newInstance(String param1, String param2) {
        RebateAppealListFragment fragment = new RebateAppealListFragment();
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
        View view = inflater.inflate(R.layout.fragment_rebate_appeal_list, container, false);
        initWeight(view);
        return view;
    }

    /**
     * Binds views and listeners, sets the default date range, wires pull-to-refresh and the
     * adapter, then starts the first list request.
     */
    private void initWeight(View view) {
        bundle = new Bundle();
        View empty = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty, null);
        btn_reset = view.findViewById(R.id.btn_reset);
        btn_comfirm = view.findViewById(R.id.btn_comfirm);
        cbSelectAll = view.findViewById(R.id.cbSelectAll);
        btn_comfirm.setOnClickListener(this);
        btn_reset.setOnClickListener(this);

        tv_start = view.findViewById(R.id.tv_start);
        tv_end = view.findViewById(R.id.tv_end);
        // The default range ends today, formatted as yyyy-MM-dd; the start comes from
        // DateTimeHelper.getLastMonth.
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);
        ptrFrameLayout = view.findViewById(R.id.ptrFrameLayout);
        ptrFrameLayout.setPtrHandler(this);
        ptrFrameLayout.setPullToRefresh(true);
        MaterialHeader materialHeader = new MaterialHeader(getActivity());
        ptrFrameLayout.addPtrUIHandler(materialHeader);
        ptrFrameLayout.setHeaderView(materialHeader);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        integralAdapter = new IntegralAdapter(R.layout.item_reabate_reconciliation_list_sales);
        integralAdapter.setOnItemChildClickListener(this);
        integralAdapter.setEmptyView(empty);
        recyclerView.setAdapter(integralAdapter);
        integralAdapter.setNewData(rebateCheckListBeans);
        // Ticking or unticking select-all applies the same state to every loaded row.
        cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setConfirm(isChecked);
            }
        });
        // The first fetch runs as soon as the view is built, with isLoadMore still false, so
        // showData ends it as a refresh.
        getList();
    }

    @Override
    public void onLoadMoreRequested() {
        // isLoadMore must be true before getList so that showData calls loadMoreComplete instead
        // of refreshComplete.
        pageNo++;
        isLoadMore = true;
        getList();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Refresh is allowed only when the content cannot scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        //刷新
        rebateCheckListBeans.clear();
        // Because the list is emptied first, the next showData fills it afresh rather than
        // appending to stale rows.
        integralAdapter.notifyDataSetChanged();
        pageNo = 0;
        isLoadMore = false;
        getList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_comfirm:
                confirm();
                break;
            case R.id.btn_reset:
                // setChecked(false) fires the checkbox listener only when the box was ticked, so
                // the explicit setConfirm(false) clears rows ticked one by one even when
                // select-all was never used.
                cbSelectAll.setChecked(false);
                setConfirm(false);
                break;
            case R.id.tv_end:
                isStart = false;
                // The same listener serves both fields; isStart, set just above, tells it which
                // date to replace.
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
            case R.id.tv_start:
                isStart = true;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
        }
    }

    private void setConfirm(boolean isConfirm) {
        // Marks every loaded row, not just visible ones, so confirm later collects all of their
        // ids.
        for (int i = 0; i < rebateCheckListBeans.size(); i++) {
            rebateCheckListBeans.get(i).setConfirm(isConfirm);
        }
        integralAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        RebateCheckListBean itemData = (RebateCheckListBean) adapter.getItem(position);
        // Set for every child click, not only appeal, so it always names the row last touched.
        rebateId = itemData.getId();
        switch (view.getId()) {
            case R.id.iv_fold:
                // Flips the fold state; convert then shows or hides the detail layout from this
                // flag.
                itemData.setGone(!itemData.isGone());
                break;
            case R.id.layout_appeal:
                AppealDialog appealDialog = new AppealDialog(getActivity(), this);
                appealDialog.show();
                break;
            case R.id.layout_confirm:
                itemData.setConfirm(!itemData.isConfirm());
                break;
        }
        // Redraws only the clicked row so its arrow and tick icons reflect the flags just changed.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDialogClick(View view, String content) {
        // The appeal targets rebateId, the row whose appeal layout opened this dialog.
        appeal(rebateId, content);
    }

    /**
     * Binds one RebateCheckListBean per row and registers the clickable children that
     * onItemChildClick handles.
     */
    class IntegralAdapter extends BaseQuickAdapter<RebateCheckListBean, BaseViewHolder> {
        public IntegralAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, RebateCheckListBean item) {
            helper.setText(R.id.tv_bd, item.getBdName())
                    .setText(R.id.tv_bd_warehouse, item.getBdWName())
                    .setText(R.id.tv_code, "返利编号：" + item.getRebateCode())
                    .setText(R.id.tv_money, item.getMoney() + "元")
                    .setText(R.id.tv_out_in, item.getInOrOut())
                    .setText(R.id.tv_season_end, item.getQuarter())
                    .setText(R.id.tv_flag, item.getMark())
                    .setText(R.id.tv_target, item.getTarget())
                    .setText(R.id.tv_sucess, item.getAchievement())
                    .setText(R.id.tv_rebate_rate, item.getRebateRate())
                    .setText(R.id.tv_id, item.getId())
                    .setText(R.id.tv_type, item.getRebatePolicy())
                    .setText(R.id.tv_field_name, item.getFieldName() + "：")
                    .setText(R.id.tv_field_value, item.getFieldValue())
                    .setText(R.id.tv_rebate_condition, item.getRebateCondition())
                    .setText(R.id.tv_produt_limit, item.getProductQualified())
                    .setText(R.id.tv_other_qualified, item.getOtherQualified())
                    .setText(R.id.tv_appraisal_consume, item.getAppraisalConsume())
                    .setText(R.id.tv_appeal_content, item.getRemark());

            ImageView iv_confirm = helper.getView(R.id.iv_confirm);
            ImageView iv_appeal = helper.getView(R.id.iv_appeal);
            ImageView iv_fold = helper.getView(R.id.iv_fold);
            LinearLayout layout_gone = helper.getView(R.id.layout_gone);

            // isGone true collapses the detail block and shows the down arrow; false expands it
            // with the up arrow.
            if (item.isGone()) {
                iv_fold.setImageResource(R.drawable.icon_rebate_arrow_down);
                layout_gone.setVisibility(View.GONE);
            } else {
                iv_fold.setImageResource(R.drawable.icon_rebate_arrow_up);
                layout_gone.setVisibility(View.VISIBLE);
            }

            // The appeal and confirm markers reuse the same checked and unchecked icons, driven by
            // isAppeal and isConfirm.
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
            // Without these registrations the fold, appeal and confirm taps would never reach
            // onItemChildClick.
            helper.addOnClickListener(R.id.iv_fold, R.id.layout_appeal, R.id.layout_confirm);
        }
    }

    /**
     * 请求结果的handler
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every reply, whatever its code, closes the progress dialog and stops the refresh
            // spinner, so neither stays up after a failure.
            MyDialog.dismissProgressDialog();
            ptrFrameLayout.refreshComplete();
            // Code 0 carries a String array on success, -1 and -2 carry a String array whose first
            // entry is the message, and -9 carries a plain String message.
            switch (msg.what) {
                case 0:
                    String[] data = (String[]) msg.obj;
                    if (isGetList == 1) {
                        // The second element of the reply array holds the list JSON.
                        showData(data[1]);
                    } else if (isGetList == 2) {
                        MyDialog.showToast(getActivity(), "已确认");
                        // After a successful confirm the list is cleared and fetched again, so the
                        // tick state comes fresh from the server.
                        onRefreshBegin(ptrFrameLayout);
                    } else if (isGetList == 3) {
                        MyDialog.showToast(getActivity(), "已申诉");
                        onRefreshBegin(ptrFrameLayout);
                    }
                    break;
                case -1:
                case -2:
                    String[] empty = (String[]) msg.obj;
                    if (isGetList == 1) {
                        // A failed list request leaves an empty list, which brings up the empty
                        // view.
                        rebateCheckListBeans.clear();
                        integralAdapter.notifyDataSetChanged();
                    } else if (isGetList == 2) {
                        MyDialog.showToast(getActivity(), empty[0]);
                        // The server message is shown and the list is reloaded even when the
                        // confirm fails.
                        onRefreshBegin(ptrFrameLayout);
                    } else if (isGetList == 3) {
                        MyDialog.showToast(getActivity(), empty[0]);
                        onRefreshBegin(ptrFrameLayout);
                    }
                    break;
                case -9:
                    MyDialog.showToast(getActivity(), (String) msg.obj);
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run after this callback.
            return false;
        }
    });

    private void getList() {
        // Marks the request as a list fetch before it is sent, so mHandler passes the reply to
        // showData.
        isGetList = 1;
        Map<String, String> map = MyApp.getUserParams();
        // The query is always filtered by status 2 plus the current start and end dates.
        map.put("checkStatusId", "2");
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        BaseRunnable runnable = new BaseRunnable(getActivity(), mHandler);
        runnable.setTargetUrl("queryAppealedRebateCheckListAction.do");
        runnable.setParams(map);
        runnable.setSales(true);
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    /**
     * json绑定数据
     *
     * @param json 输入json字符串
     */
    private void showData(String json) {
        // Gson parses the JSON array into beans; a null result adds nothing but still ends the
        // refresh or load-more.
        List<RebateCheckListBean> list = new Gson().fromJson(json, new TypeToken<List<RebateCheckListBean>>() {
        }.getType());
        if (list != null) {
            rebateCheckListBeans.addAll(list);
        }
        integralAdapter.notifyDataSetChanged();
        if (isLoadMore) {
            integralAdapter.loadMoreComplete();
        } else {
            ptrFrameLayout.refreshComplete();
        }

        // For example, 10 rows with pageSize 10 keeps load-more on, while 7 rows turns it off as
        // the last page.
        if (list != null && list.size() >= pageSize) {
            integralAdapter.setEnableLoadMore(true);
        } else {
            integralAdapter.setEnableLoadMore(false);
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            // The picker month is zero-based and is padded to two digits, so month index 2 becomes
            // 03 and day 5 becomes 05.
            String month = String.valueOf(i1 + 1);
            if (String.valueOf(i1 + 1).length() == 1) {
                month = "0" + month;
            }
            String day = String.valueOf(i2);
            if (String.valueOf(i2).length() == 1) {
                day = "0" + day;
            }
            if (isStart) {
                startDate = i + "-" + month + "-" + day;
                tv_start.setText(startDate);
            } else {
                endDate = i + "-" + month + "-" + day;
                tv_end.setText(endDate);
            }
            // Any date change reloads the list from an empty state with the new range.
            onRefreshBegin(ptrFrameLayout);
        }
    };


    private void confirm() {
        // Only ticked rows are sent, their ids joined with a trailing comma like "7,9,".
        String ids = "";
        for (int i = 0; i < rebateCheckListBeans.size(); i++) {
            if (rebateCheckListBeans.get(i).isConfirm()) {
                ids += rebateCheckListBeans.get(i).getId() + ",";
            }
        }
        // When nothing is ticked the user is told to pick a statement and no request is sent,
        // leaving isGetList unchanged.
        if (TextUtils.isEmpty(ids)) {
            MyDialog.showToast(getActivity(), "请选择对账单");
            return;
        }
        // Set only once a request will be sent, so mHandler shows the confirm outcome and then
        // reloads.
        isGetList = 2;
        Map<String, String> map = MyApp.getUserParams();
        map.put("id", ids);
        BaseRunnable runnable = new BaseRunnable(getActivity(), mHandler);
        runnable.setTargetUrl("confirmAppealedRebateCheckAction.do");
        runnable.setParams(map);
        runnable.setSales(true);
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    private void appeal(String id, String remark) {
        // Marks the request as an appeal so mHandler shows the matching toast and reloads
        // afterwards.
        isGetList = 3;
        Map<String, String> map = MyApp.getUserParams();
        map.put("id", id);
        // The text typed in the AppealDialog is sent as remark, together with the id of the single
        // row.
        map.put("remark", remark);
        BaseRunnable runnable = new BaseRunnable(getActivity(), mHandler);
        runnable.setTargetUrl("confirmAppealedRebateCheckAction.do");
        runnable.setParams(map);
        runnable.setSales(true);
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

}
