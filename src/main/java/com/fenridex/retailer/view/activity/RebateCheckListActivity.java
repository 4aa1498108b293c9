/*
 * Lets the user pick one rebate statement from a paged server list and returns the picked item's
 * id and amount to the calling screen. Pages are fetched by a BaseRunnable on a background
 * executor. It posts its outcome to mHandler, which runs on the thread that created the activity
 * and updates the lists there. Two lists are kept: mDataList holds every row loaded, and
 * mTempDataList holds the rows matching the filter text and is the list the adapter shows. The
 * filter is matched against each row's id, bdName and bdWName. Each row can fold or unfold its
 * detail section through a flag stored on its bean.
 */
package com.fenridex.retailer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.NumberThousandHelper;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.bean.RebateCheckListBean;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.ThreadUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//选择返利对账单
public class RebateCheckListActivity extends AppBaseActivity implements PtrHandler, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    RecyclerView recyclerView;
    PtrFrameLayout ptrFrameLayout;

    private RebateCheckListAdapter rebateCheckListAdapter;
    /**
     * Paging here is zero-based. The first request asks for page 0, and a page of fewer than 10
     * rows ends load-more.
     */
    int pageSize = 10;
    int pageNo = 0;
    boolean isLoadMore = false;
    private Bundle mBundle;

    /**
     * Both lists hold the same bean objects. A bean's fold flag is therefore shared however the
     * list is filtered.
     */
    private List<RebateCheckListBean> mDataList = new ArrayList<>();
    /**
     * The adapter is bound to this list, so adapter positions index this list and not mDataList.
     */
    private List<RebateCheckListBean> mTempDataList = new ArrayList<>();
    private EditText etFilter;
    String organId;
    String warehouseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_rebate_check_list);
    }

    @Override
    protected void initView() {
        mBundle = getIntent().getExtras();
        organId = getIntent().getStringExtra("organId");
        warehouseType = getIntent().getStringExtra("type");
        setHeader("选择返利对账单", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        // The empty view is inflated without a parent and handed to the adapter, which shows it
        // whenever the filtered list has no rows.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
        etFilter = editTextInit(R.id.etFilter);
        ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptrFrameLayout);
        ptrFrameLayout.setPtrHandler(this);
        ptrFrameLayout.setPullToRefresh(true);
        // The MaterialHeader is registered both as a UI handler and as the header view, so it
        // receives the pull progress it animates.
        MaterialHeader header = new MaterialHeader(this);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setHeaderView(header);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        rebateCheckListAdapter = new RebateCheckListAdapter(R.layout.item_reabate_check_list);
        rebateCheckListAdapter.setNewData(mTempDataList);
        rebateCheckListAdapter.setOnItemClickListener(this);
        rebateCheckListAdapter.setOnItemChildClickListener(this);
        rebateCheckListAdapter.setEmptyView(view);
        rebateCheckListAdapter.setOnLoadMoreListener(this);
        rebateCheckListAdapter.setEnableLoadMore(true);
        recyclerView.setAdapter(rebateCheckListAdapter);

        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filtered list is rebuilt from all loaded rows on every edit. An empty filter
                // matches every row, because contains("") is true. For example, typing "12" keeps
                // the rows whose id, bdName or bdWName contains "12".
                mTempDataList.clear();
                for (RebateCheckListBean bean : mDataList) {
                    if (bean.getId().contains(s.toString())
                            || bean.getBdName().contains(s.toString())
                            || bean.getBdWName().contains(s.toString())) {
                        mTempDataList.add(bean);
                    }
                }
                rebateCheckListAdapter.notifyDataSetChanged();
            }
        });

    }

    class RebateCheckListAdapter extends BaseQuickAdapter<RebateCheckListBean, BaseViewHolder> {
        public RebateCheckListAdapter(int layoutResId) {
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

            ImageView img_fold = helper.getView(R.id.iv_fold);
            LinearLayout gone = helper.getView(R.id.layout_gone);

            // The fold state lives on the bean, so it survives view recycling and is re-applied on
            // every bind.
            if (item.isGone()) {
                img_fold.setImageResource(R.drawable.icon_rebate_arrow_down);
                gone.setVisibility(View.GONE);
            } else {
                img_fold.setImageResource(R.drawable.icon_rebate_arrow_up);
                gone.setVisibility(View.VISIBLE);
            }
            // Registering the fold icon as a child view routes its taps to onItemChildClick
            // instead of onItemClick.
            helper.addOnClickListener(R.id.iv_fold);

        }
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        switch (view.getId()) {
            case R.id.iv_fold:
                // getItem reads from the filtered list. The bean it returns is the same object
                // held in mDataList, so the toggled state stays if the filter changes later.
                RebateCheckListBean bean = (RebateCheckListBean) adapter.getItem(position);
                bean.setGone(!bean.isGone());
                // Only this row is re-bound, which redraws its arrow and detail section without
                // refreshing the whole list.
                adapter.notifyItemChanged(position);
                break;
        }

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent();
        // position indexes mTempDataList, so with a filter active the extras still come from the
        // row that was tapped.
        intent.putExtra("applyId", mTempDataList.get(position).getId());
        intent.putExtra("rebateCode", mTempDataList.get(position).getId());
        intent.putExtra("money", mTempDataList.get(position).getMoney());
        // Returning RESULT_OK with the extras and finishing right away ends the screen after a
        // single pick.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void setListener() {
        // setListener starts the first fetch, for page 0 in refresh mode.
        getList();
    }

    @Override
    public void onLoadMoreRequested() {
        // pageNo is advanced before the fetch. The handler steps it back on error codes -1, -2 and
        // -9.
        pageNo++;
        isLoadMore = true;
        getList();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A refresh restarts at page 0 and empties both lists, so stale rows disappear before the
        // reply arrives.
        pageNo = 0;
        isLoadMore = false;
        mDataList.clear();
        mTempDataList.clear();
        rebateCheckListAdapter.notifyDataSetChanged();
        getList();
    }

    /**
     * Each fetch sends the user parameters, a fixed checkStatusId and the current page and size.
     * The progress dialog shown here is dismissed by the handler once any reply comes back.
     */
    private void getList() {
        Map<String, String> map = MyApp.getUserParams();
        map.put("checkStatusId", "3");
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(pageSize));

        BaseRunnable runnable = new BaseRunnable(this, mHandler);
        runnable.setTargetUrl("queryRebateCheckListAction.do");
        runnable.setParams(map);
        MyDialog.showProgressDialog(this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    /**
     * Created without an explicit Looper, this Handler binds to the thread that builds the
     * activity, so the callback can touch views even though the request runs on an executor
     * thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog and the refresh header are released first, for every message code, before
            // the code is examined.
            MyDialog.dismissProgressDialog();
            ptrFrameLayout.refreshComplete();
            switch (msg.what) {
                // For codes -1 and -2 during load-more, the page is stepped back and the loaded
                // rows are kept. During a refresh both lists are emptied, so the empty view shows.
                case -1:
                case -2:
                    if (isLoadMore) {
                        pageNo--;
                        rebateCheckListAdapter.loadMoreComplete();
                        break;
                    }
                    mDataList.clear();
                    mTempDataList.clear();
                    rebateCheckListAdapter.notifyDataSetChanged();
                    break;
                // For -9 the message object is shown as a toast. During a refresh the lists are
                // left as they are, and onRefreshBegin has already emptied them.
                case -9:// 显示错误信息
                    if (isLoadMore) {
                        pageNo--;
                        rebateCheckListAdapter.loadMoreComplete();
                    }
                    MyDialog.showToast(RebateCheckListActivity.this, (String) msg.obj);
                    break;
                case 0:// 显示数据
                    // The message object is read as a String array, and its second element is
                    // taken as the JSON list of rows.
                    String[] data = (String[]) msg.obj;
                    showData(data[1]);
                    break;
            }
            return false;
        }
    });


    /**
     * Only the new page is filtered and appended, because mTempDataList already holds the matches
     * from earlier pages. For example, with the filter "A" and a page of 10 rows of which 3 match,
     * mDataList grows by 10 and mTempDataList by 3.
     */
    private void showData(String data) {
        Gson gson = new Gson();
        List<RebateCheckListBean> list = gson.fromJson(data, new TypeToken<List<RebateCheckListBean>>() {
        }.getType());
        if (null != list) {
            mDataList.addAll(list);
            String filter = etFilter.getText().toString();
            for (RebateCheckListBean bean : list) {
                if (bean.getId().contains(filter)
                        || bean.getBdName().contains(filter)
                        || bean.getBdWName().contains(filter)) {
                    mTempDataList.add(bean);
                }
            }
        }
        rebateCheckListAdapter.notifyDataSetChanged();

        // The spinner that started this fetch is stopped.
        if (isLoadMore) {
            rebateCheckListAdapter.loadMoreComplete();
        } else {
            ptrFrameLayout.refreshComplete();
        }
        // A full page of 10 or more rows keeps load-more on. A shorter page or an unparsable reply
        // turns it off.
        if (null != list && list.size() >= pageSize) {
            rebateCheckListAdapter.setEnableLoadMore(true);
        } else {
            rebateCheckListAdapter.setEnableLoadMore(false);
        }
    }

}
