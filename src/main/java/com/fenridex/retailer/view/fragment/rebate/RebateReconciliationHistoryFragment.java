/*
 * Shows a paged list of rebate reconciliation records for a start/end date range, with
 * pull-to-refresh, load-more and per-row fold and remark actions. getList sends the user params
 * plus the two dates to the server on a background executor, and the BaseRunnable reports back
 * through mHandler. On success, showData parses the JSON and either replaces or appends the
 * adapter's rows, depending on isLoadMore. Picking a date or pulling down resets to the first page
 * via onRefreshBegin, while onLoadMoreRequested advances pageNo. Row taps flip a per-item fold
 * flag or open a remark dialog, and each tap rebinds the row.
 */
package com.fenridex.retailer.view.fragment.rebate;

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
import com.fenridex.retailer.suppport.common.NumberThousandHelper;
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

public class RebateReconciliationHistoryFragment extends AppBaseFragment implements PtrHandler, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    RecyclerView recyclerView;
    IntegralAdapter integralAdapter;
    PtrFrameLayout ptrFrameLayout;
    Bundle bundle;
    private TextView tv_start, tv_end;
    String startDate, endDate;
    /**
     * Chooses which date the shared mDateSetListener writes; onClick sets it just before opening
     * the picker.
     */
    boolean isStart = true;

    /**
     * pageNo is reset to 0 on refresh and incremented on load-more; pageSize is the row count a
     * response must reach for load-more to stay enabled.
     */
    int  pageSize = 10, pageNo = 0;
    /**
     * Read by showData: true appends the response to the list, false replaces the list.
     */
    boolean isLoadMore = false;
    List<RebateCheckListBean> rebateCheckListBeans = new ArrayList<>();


    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so it gets 1 added, and both parts are zero-padded to two
            // digits; for example, month index 2 and day 5 become "03" and "05".
            String monthLen, doyLen;
            monthLen = String.valueOf(monthOfYear + 1);
            doyLen = String.valueOf(dayOfMonth);
            String month = monthLen.length() == 1 ? "0" + monthLen : monthLen + "";
            String doy = doyLen.length() == 1 ? "0" + doyLen : doyLen + "";
            if (isStart) {
                startDate = year + "-" + month + "-" + doy;
                tv_start.setText(startDate);
            } else {
                endDate = year + "-" + month + "-" + doy;
                tv_end.setText(endDate);
            }
            // Any date change restarts from the first page, so rows from the old range are
            // replaced rather than appended.
            onRefreshBegin(ptrFrameLayout);
        }
    };

    public RebateReconciliationHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings go into the arguments bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static RebateReconciliationHistoryFragment newInstance(String param1, String param2) {
        RebateReconciliationHistoryFragment fragment = new RebateReconciliationHistoryFragment();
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
        View v = inflater.inflate(R.layout.fragment_rebate_reconciliation_history, container, false);
        initWeight(v);
        return v;
    }

    /**
     * Sets the default range from DateTimeHelper.getLastMonth() to today in yyyy-MM-dd, wires the
     * refresh header and adapter, and then starts the first fetch.
     */
    private void initWeight(View view) {
        bundle = new Bundle();
        View empty = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty, null);
        tv_start = view.findViewById(R.id.tv_start);
        tv_end = view.findViewById(R.id.tv_end);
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
        MaterialHeader header = new MaterialHeader(getActivity());
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setHeaderView(header);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager1);
        integralAdapter = new IntegralAdapter(R.layout.item_reabate_reconciliation_history_list);
        integralAdapter.setOnItemChildClickListener(this);
        // The inflated empty layout is what shows when the list is cleared, for example after an
        // error code in mHandler.
        integralAdapter.setEmptyView(empty);
        recyclerView.setAdapter(integralAdapter);
        integralAdapter.setNewData(rebateCheckListBeans);
        // The first fetch runs with pageNo 0 and isLoadMore false, so its result replaces the
        // empty starting list.
        getList();
    }

    @Override
    public void onClick(View view) {
        // Both date labels open the same picker; only isStart, set first, decides which date the
        // chosen value goes to.
        switch (view.getId()) {
            case R.id.tv_start:
                isStart = true;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
            case R.id.tv_end:
                isStart = false;
                MyDialog.showDatePickerDialog(getActivity(), mDateSetListener).show();
                break;
        }
    }

    //加载更多
    @Override
    public void onLoadMoreRequested() {
        // The page number moves forward before the request, and isLoadMore makes showData append
        // the result.
        pageNo++;
        isLoadMore = true;
        getList();
    }

    @Override
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
        // Lets a pull start only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    // 下拉刷新
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        pageNo = 0;
        isLoadMore = false;
        getList();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter holds RebateCheckListBean rows, so the cast matches what convert binds.
        RebateCheckListBean rebateCheckListBean = (RebateCheckListBean) adapter.getItem(position);
        switch (view.getId()) {
            case R.id.iv_fold:
                // Only the model flag is flipped here; convert reads isGone to pick the arrow icon
                // and hide or show the detail block.
                rebateCheckListBean.setGone(!rebateCheckListBean.isGone());
                break;
            case R.id.tv_state:
                // Only statuses 2, 3 and 4 carry a remark to show
                if ("2".equals(rebateCheckListBean.getCheckStatusId()) || "3".equals(rebateCheckListBean.getCheckStatusId()) || "4".equals(rebateCheckListBean.getCheckStatusId())) {
                    ReminderDialog dialog = new ReminderDialog(getActivity());
                    dialog.setInfo(rebateCheckListBean.getRemark());
                    dialog.show();
                }
                break;
        }
        // Rebinding the row applies the toggled fold state; it runs for both click targets.
        adapter.notifyItemChanged(position);
    }

    //获取数据
    private void getList() {
        // checkStatusId is always sent as "1", along with the current startDate and endDate.
        Map<String, String> params = MyApp.getUserParams();
        params.put("checkStatusId", "1");
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        // The runnable reports its outcome to mHandler; the progress dialog shown next is
        // dismissed there for every message code.
        BaseRunnable runnable = new BaseRunnable(getActivity(), mHandler);
        runnable.setTargetUrl("queryRebateCheckListAction.do");
        runnable.setParams(params);
        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    //显示数据
    private void showData(String json) {
        // Gson turns the JSON array into beans through a TypeToken, because a generic List type
        // cannot be passed as a plain class.
        Gson gson = new Gson();
        List<RebateCheckListBean> rewardBeans = gson.fromJson(json, new TypeToken<List<RebateCheckListBean>>() {
        }.getType());

        // The load-more path must call loadMoreComplete and the refresh path refreshComplete, or
        // the adapter footer or the pull header stays in its loading state.
        if (isLoadMore) {
            integralAdapter.addData(rewardBeans);
            integralAdapter.loadMoreComplete();
        } else {
            ptrFrameLayout.refreshComplete();
            integralAdapter.setNewData(rewardBeans);
        }
        // A full page keeps load-more on; for example, 10 rows with pageSize 10 allow another
        // page, while 7 rows or a null result mark the end.
        if (rewardBeans != null && rewardBeans.size() >= pageSize) {
            integralAdapter.setEnableLoadMore(true);
        } else {
            integralAdapter.setEnableLoadMore(false);
        }
    }

    //接收子线程发送来的消息
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            // The refresh header is ended for every outcome, including errors, so the spinner
            // never stays open.
            ptrFrameLayout.refreshComplete();
            switch (msg.what) {
                case 0:
                    // For code 0, obj is a String array whose second entry holds the JSON list.
                    String[] result = (String[]) msg.obj;
                    //返回正确结果
                    showData(result[1]);
                    break;
                case -1:
                case -2:
                    // Codes -1 and -2 clear the list, which makes the adapter show its empty view.
                    integralAdapter.setNewData(null);
                    integralAdapter.notifyDataSetChanged();
                    break;
                case -9:
                    // Code -9 carries a message string in obj, shown as a toast; the current rows
                    // stay as they are.
                    MyDialog.showToast(getActivity(), (String) msg.obj);
                    break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * An inner class, so it can call the fragment's getResources for status colors.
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
            // The money field is formatted by NumberThousandHelper.num2thousand00 and suffixed
            // with the currency character.
            helper.setText(R.id.tv_money, NumberThousandHelper.num2thousand00(item.getMoney()) + "元");
            helper.setText(R.id.tv_out_in, item.getInOrOut());
            helper.setText(R.id.tv_season_end, item.getQuarter());
            helper.setText(R.id.tv_flag, item.getMark());
            helper.setText(R.id.tv_target, item.getTarget());
            helper.setText(R.id.tv_sucess, item.getAchievement());
            helper.setText(R.id.tv_rebate_rate, item.getRebateRate());
            helper.setText(R.id.tv_id, item.getId());

            helper.setText(R.id.tv_type, item.getRebatePolicy());
            // Rows whose field name equals this exact label hide the extra name/value line; any
            // other name is shown followed by a colon.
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
            helper.setText(R.id.tv_state, item.getCheckStatus());
            TextView tvState = helper.getView(R.id.tv_state);
            // Statuses 2, 3 and 4 are underlined and colored blue to mark them as tappable; every
            // other status uses the normal text color.
            if ("2".equals(item.getCheckStatusId()) || "3".equals(item.getCheckStatusId()) || "4".equals(item.getCheckStatusId())) {
                tvState.setText(Html.fromHtml("<u>" + item.getCheckStatus() + "</u>"));
                tvState.setTextColor(getResources().getColor(R.color.c_blue1));
            } else {
                tvState.setText(item.getCheckStatus());
                tvState.setTextColor(getResources().getColor(R.color.color_common_text));
            }


            ImageView ivFold = helper.getView(R.id.iv_fold);
            LinearLayout layout = helper.getView(R.id.layout_gone);
            // A collapsed row shows the down arrow and hides the detail block; an expanded row
            // shows the up arrow and the block.
            if (item.isGone()) {
                ivFold.setImageResource(R.drawable.icon_rebate_arrow_down);
                layout.setVisibility(View.GONE);
            } else {
                ivFold.setImageResource(R.drawable.icon_rebate_arrow_up);
                layout.setVisibility(View.VISIBLE);
            }
            // Registers both views so their taps reach onItemChildClick with the row position.
            helper.addOnClickListener(R.id.iv_fold);
            helper.addOnClickListener(R.id.tv_state);
        }
    }
}
