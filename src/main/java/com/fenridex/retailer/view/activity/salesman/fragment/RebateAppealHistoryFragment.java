/*
 * Lists rebate check records for a chosen date range, fetched from the
 * queryAppealedRebateCheckListAction.do endpoint, with pull-to-refresh, load-more and a foldable
 * detail section on each row. initWeight sets a default range and starts the first fetch. getList
 * runs a BaseRunnable on a background executor, and the result comes back through mHandler, which
 * passes the JSON to showData. showData appends the parsed rows to rebateCheckListBeans and
 * decides whether load-more stays on. pageNo, isLoadMore, the two dates and the list are shared by
 * these steps, so a refresh resets them before fetching again.
 */
package com.fenridex.retailer.view.activity.salesman.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenridex.retailer.suppport.dialog.ReminderDialog;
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
 * Use the {@link RebateAppealHistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 申诉记录
 */
public class RebateAppealHistoryFragment extends AppBaseFragment implements PtrHandler, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener {
    RecyclerView recyclerView;
    PtrFrameLayout ptrFrameLayout;
    IntegralAdapter integralAdapter;
    /**
     * Dates in yyyy-MM-dd form, sent as startDate and endDate with every request and shown in
     * tv_start and tv_end.
     */
    String endDate, startDate;
    private TextView tv_end, tv_start;
    Bundle bundle;
    /**
     * Chooses which of the two dates mDateSetListener writes. onClick sets it just before opening
     * the picker.
     */
    boolean isStart = true;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Page length: showData keeps load-more on only when a response has at least this many rows.
     */
    int pageSize = 10;
    int pageNo = 0;
    /**
     * Tells showData whether to finish the load-more footer or the pull-to-refresh header.
     */
    boolean isLoadMore = false;
    /**
     * Holds every row loaded so far. It is handed to the adapter in initWeight, cleared on refresh
     * and appended to by showData.
     */
    List<RebateCheckListBean> rebateCheckListBeans = new ArrayList<>();

    public RebateAppealHistoryFragment() {
        // Required empty public constructor
    }
    /**
     * Receives the picked date, writes it to the field chosen by isStart, then reloads the list
     * from the first page.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @SuppressLint("SetTextI18n")
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String month, day;
            // The picker's month is zero-based, so one is added. For example, monthOfYear 2 and
            // dayOfMonth 5 become "03" and "05" after padding.
            int m = monthOfYear + 1;
            if (String.valueOf(m).length() == 1) {
                month = "0" + m;
            } else {
                month = "" + m;
            }
            if (String.valueOf(dayOfMonth).length() == 1) {
                day = "0" + dayOfMonth;
            } else {
                day = "" + dayOfMonth;
            }
            if (isStart) {
                startDate = year + "-" + month + "-" + day;
                tv_start.setText(startDate);
            } else {
                endDate = year + "-" + month + "-" + day;

                tv_end.setText(endDate);
            }

            // Called directly rather than through the pull gesture, so the list is cleared and
            // fetched again with the new range.
            onRefreshBegin(ptrFrameLayout);
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RebateAppealHistoryFragment.
     */
    public static RebateAppealHistoryFragment newInstance(String param1, String param2) {
        RebateAppealHistoryFragment fragment = new RebateAppealHistoryFragment();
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

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rebate_appeal_history, container, false);
        // Builds the views and starts the first fetch before the view is returned.
        initWeight(view);
        return view;

    }

    private void initWeight(View view) {
        bundle = new Bundle();
        // Inflated with no parent because the adapter places it when the list is empty.
        View viewEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty, null);
        tv_start = view.findViewById(R.id.tv_start);
        tv_end = view.findViewById(R.id.tv_end);
        // The default range runs from the value of DateTimeHelper.getLastMonth to today, both
        // shown in the date labels.
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);

        // Taps on either date label go to onClick, which opens the date picker.
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        ptrFrameLayout = view.findViewById(R.id.ptrFrameLayout);
        ptrFrameLayout.setPtrHandler(this);
        ptrFrameLayout.setPullToRefresh(true);
        MaterialHeader header = new MaterialHeader(getActivity());
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setHeaderView(header);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        integralAdapter = new IntegralAdapter(R.layout.item_reabate_reconciliation_history_list_sales);
        // Row taps on the fold icon and the status text arrive in onItemChildClick, because
        // convert registers those two child views.
        integralAdapter.setOnItemChildClickListener(this);
        integralAdapter.setEmptyView(viewEmpty);
        recyclerView.setAdapter(integralAdapter);
        integralAdapter.setNewData(rebateCheckListBeans);
        // Initial load: pageNo is 0 and isLoadMore is false, so showData will close the refresh
        // header.
        getList();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start:
                isStart = true;
                // isStart is set before the picker opens so the chosen date lands in the right
                // field.
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
            case R.id.tv_end:
                isStart = false;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Moves to the next page and marks the request as a load-more, so showData appends rows
        // and completes the footer.
        pageNo++;
        isLoadMore = true;
        getList();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Allows the pull gesture only when PtrDefaultHandler reports that the content can be
        // pulled down.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Resets paging and empties the list before fetching, so the new response replaces the old
        // rows instead of adding to them.
        pageNo = 0;
        isLoadMore = false;
        rebateCheckListBeans.clear();
        // Tells the adapter the list is empty so it does not keep showing rows that were just
        // cleared.
        integralAdapter.notifyDataSetChanged();
        getList();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        RebateCheckListBean bean = (RebateCheckListBean) adapter.getItem(position);
        switch (view.getId()) {
            case R.id.iv_fold:
                //折叠
                bean.setGone(!bean.isGone());
                break;
            case R.id.tv_state:
                //审核结果详情
                if ("2".equals(bean.getCheckStatusId())
                        || "3".equals(bean.getCheckStatusId())
                        || "4".equals(bean.getCheckStatusId())) {
                    ReminderDialog reminderDialog = new ReminderDialog(getActivity());
                    reminderDialog.setInfo(bean.getRemark());
                    reminderDialog.show();
                }

                break;
        }
        // Rebinds the tapped row so a changed fold state appears at once.
        adapter.notifyItemChanged(position);
    }

    private void getList() {
        // Request parameters are the user params from MyApp plus a fixed checkStatusId of "1" and
        // the current date range.
        Map<String, String> params = MyApp.getUserParams();
        params.put("checkStatusId", "1");
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        BaseRunnable baseRunnable = new BaseRunnable(getActivity(), mHandler);
        baseRunnable.setTargetUrl("queryAppealedRebateCheckListAction.do");
        baseRunnable.setParams(params);
        baseRunnable.setSales(true);
        // The progress dialog is closed in mHandler whatever result code comes back.
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        // Runs on a background executor, and the BaseRunnable reports back through mHandler.
        ThreadUtils.getExecutorInstance().execute(baseRunnable);
    }

    private void showData(String json) {
        List<RebateCheckListBean> integralBeans = new Gson().fromJson(json, new TypeToken<List<RebateCheckListBean>>() {
        }.getType());
        // A null parse result adds nothing, but the header or footer is still completed and
        // load-more is turned off.
        if (integralBeans != null) {
            rebateCheckListBeans.addAll(integralBeans);
        }

        // Only the indicator that started this request is completed: the footer for load-more, the
        // header for a refresh or initial load.
        if (isLoadMore) {
            integralAdapter.loadMoreComplete();
        } else {
            ptrFrameLayout.refreshComplete();
        }

        integralAdapter.notifyDataSetChanged();

        // A full page suggests more rows may exist. For example, 10 rows keep load-more on, while
        // 7 rows or a null result turn it off.
        if (integralBeans != null && integralBeans.size() >= pageSize) {

            integralAdapter.setEnableLoadMore(true);

        } else {

            integralAdapter.setEnableLoadMore(false);
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the handler's thread after each request, clearing the progress dialog and
            // the refresh header before acting on the result code.
            MyDialog.dismissProgressDialog();
            ptrFrameLayout.refreshComplete();
            switch (msg.what) {
                case 0:
                    // On success the payload is a String array whose second element holds the JSON
                    // list.
                    String[] obj = (String[]) msg.obj;
                    showData(obj[1]);
                    break;
                case -2:
                case -1:
                    //刷新
                    integralAdapter.notifyDataSetChanged();
                    break;
                // For result -9 the payload is a message string shown as a toast.
                case -9:
                    MyDialog.showToast(getActivity(), (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    /**
     * Binds one RebateCheckListBean to a row, including its status styling and fold state.
     */
    class IntegralAdapter extends BaseQuickAdapter<RebateCheckListBean, BaseViewHolder> {


        public IntegralAdapter(int layoutResId) {
            super(layoutResId);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void convert(BaseViewHolder helper, RebateCheckListBean bean) {

            helper.setText(R.id.tv_bd, bean.getBdName())
                    .setText(R.id.tv_bd_warehouse, bean.getBdWName())
                    .setText(R.id.tv_code, "返利编号：" + bean.getRebateCode())
                    .setText(R.id.tv_money, bean.getMoney() + "元")
                    .setText(R.id.tv_out_in, bean.getInOrOut())
                    .setText(R.id.tv_season_end, bean.getQuarter())
                    .setText(R.id.tv_flag, bean.getMark())
                    .setText(R.id.tv_target, bean.getTarget())
                    .setText(R.id.tv_sucess, bean.getAchievement())
                    .setText(R.id.tv_rebate_rate, bean.getRebateRate())
                    .setText(R.id.tv_id, bean.getId())
                    .setText(R.id.tv_type, bean.getRebatePolicy())
                    .setText(R.id.tv_field_name, bean.getFieldName() + "：")
                    .setText(R.id.tv_field_value, bean.getFieldValue())
                    .setText(R.id.tv_rebate_condition, bean.getRebateCondition())
                    .setText(R.id.tv_produt_limit, bean.getProductQualified())
                    .setText(R.id.tv_other_qualified, bean.getOtherQualified())
                    .setText(R.id.tv_appraisal_consume, bean.getAppraisalConsume())
                    .setText(R.id.tv_appeal_content, bean.getRemark())
                    .setText(R.id.tv_state, bean.getCheckStatus());
            TextView tv_state = helper.getView(R.id.tv_state);
            // Statuses 2, 3 and 4 are drawn underlined and blue to mark them as tappable. Other
            // statuses use the plain colour, and the else branch resets recycled rows.
            if ("2".equals(bean.getCheckStatusId()) || "3".equals(bean.getCheckStatusId()) || "4".equals(bean.getCheckStatusId())) {
                // statuses with details are underlined and clickable
                tv_state.setText(Html.fromHtml("<u>" + bean.getCheckStatus() + "</u>"));
                tv_state.setTextColor(getResources().getColor(R.color.c_blue1));
            } else {
                tv_state.setText(bean.getCheckStatus());
                tv_state.setTextColor(getResources().getColor(R.color.color_common_text));
            }
            ImageView iv_fold = helper.getView(R.id.iv_fold);
            LinearLayout layout_gone = helper.getView(R.id.layout_gone);
            // isGone true hides the detail section and shows the down arrow, and false shows the
            // section with the up arrow. Both branches run so a recycled row never keeps a stale
            // state.
            if (bean.isGone()) {
                iv_fold.setImageResource(R.drawable.icon_rebate_arrow_down);
                layout_gone.setVisibility(View.GONE);
            } else {
                iv_fold.setImageResource(R.drawable.icon_rebate_arrow_up);
                layout_gone.setVisibility(View.VISIBLE);
            }

            // Registers the two child views whose taps go to onItemChildClick with this row's
            // position.
            helper.addOnClickListener(R.id.iv_fold, R.id.tv_state);

        }
    }
}
