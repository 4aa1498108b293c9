/*
 * Shows the user's complaints in a searchable, pull-to-refresh list and opens a detail screen for
 * a tapped row. getList sends the user parameters to the complaint list endpoint on a background
 * executor, and handleMessage on the main thread passes the reply to showData, which parses the
 * JSON into complaintList and rebuilds the filtered complaintListSearch. complaintListSearch is
 * the list handed to the adapter, so each update clears and refills it in place and then calls
 * notifyDataSetChanged. A fetch runs on every onResume and every swipe, while typing in the search
 * box only re-filters the last fetched data.
 */
package com.fenridex.retailer.view.activity.complaint;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.runnable.BaseRunnableComplaint;
import com.fenridex.retailer.view.activity.complaint.bean.ComplaintListData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ComplaintListActivity extends AppBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    EditText etSearch;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    Button btn_add;

    /**
     * complaintList holds the full last response; complaintListSearch holds only the rows matching
     * the search text, and it is what the list shows and what click positions index.
     */
    List<ComplaintListData.ReturnDataBean> complaintList = new ArrayList<>();
    List<ComplaintListData.ReturnDataBean> complaintListSearch = new ArrayList<>();
    ComplaintListAdapter complaintListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_complaint_list);
    }

    @Override
    protected void initView() {
        setHeader("投诉列表", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        // Inflated without a parent; the adapter shows it whenever complaintListSearch is empty.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
        etSearch = (EditText) findViewById(R.id.etSearch);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        btn_add = findViewById(R.id.btn_add);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        complaintListAdapter = new ComplaintListAdapter(R.layout.item_complaint_list);
        complaintListAdapter.setEmptyView(emptyView);
        complaintListAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(complaintListAdapter);
        // The adapter receives complaintListSearch itself, so later clear and add calls on that
        // list change what is displayed once notifyDataSetChanged runs.
        complaintListAdapter.setNewData(complaintListSearch);

        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refetches without the progress dialog; handleMessage stops the spinner.
                getList();
            }
        });

    }

    class ComplaintListAdapter extends BaseQuickAdapter<ComplaintListData.ReturnDataBean, BaseViewHolder> {

        public ComplaintListAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, ComplaintListData.ReturnDataBean item) {
            helper.setText(R.id.tv_complaint_no, item.getId());

            // Only the first product is shown, as name/spec/total quantity, e.g. "Tea/500g/3";
            // with no products the text is blanked so a recycled row keeps no stale text.
            if (item.getProducts().size() == 0)
                helper.setText(R.id.tv_scp_name, "");
            else
                helper.setText(R.id.tv_scp_name, String.format("%s/%s/%s", item.getProducts().get(0).getProductName(), item.getProducts().get(0).getSpecMode(), item.getTotalQuantity()));

            ImageView iv_state = helper.getView(R.id.iv_state);
            // The status text picks the icon; a status matching none of these branches leaves
            // whatever image the recycled view already had.
            if ("未处理".equals(item.getStatus())) {
                iv_state.setImageResource(R.drawable.icon_complaint_undeal);
            } else if ("处理中".equals(item.getStatus())) {
                iv_state.setImageResource(R.drawable.icon_complaint_dealing);
            } else if ("已处理".equals(item.getStatus()) || "处理完成".equals(item.getStatus())) {
                iv_state.setImageResource(R.drawable.icon_complaint_dealed);
            }

            helper.setText(R.id.tv_source, item.getSourceOfGoodsName());
            helper.setText(R.id.tv_date, item.getComplaintDate());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on first display and on return from the add or detail screens, so the list
        // is refetched each time; handleMessage dismisses this dialog.
        MyDialog.showProgressDialog(this, "", "正在获取数据...");
        getList();
    }

    @Override
    protected void setListener() {
        btn_add.setOnClickListener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A row is kept if its id contains the text or, failing that, its first product's
                // name does. E.g. search "12": id "A120" is kept, id "B7" whose first product is
                // "X12" is kept, id "B7" with no products is dropped. An empty search is contained
                // in every id, so all rows come back.
                complaintListSearch.clear();
                String search = editable.toString().trim();
                for (ComplaintListData.ReturnDataBean result : complaintList) {
                    if (!result.getId().contains(search)) {
                        if (result.getProducts().size() == 0 || !result.getProducts().get(0).getProductName().contains(search))
                            continue;
                        else
                            complaintListSearch.add(result);
                    } else {
                        complaintListSearch.add(result);
                    }
                }
                complaintListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // btn_add is the only view registered with this listener in setListener, so only that case
        // acts.
        switch (view.getId()) {
            case R.id.btn_add:
                openActivity(ComplaintListActivity.this, ComplaintAddActivity.class, false);
                break;
            default:
                break;

        }
    }

    private void getList() {

        Map<String, String> map = MyApp.getUserParams();

        // The runnable is given the handler, and handleMessage below reads the messages it
        // receives.
        BaseRunnableComplaint runnableComplaint = new BaseRunnableComplaint(this, handler);
        runnableComplaint.setTargetUrl("qr/complaint/list");
        runnableComplaint.setParams(map);
        // The request runs on the shared executor so the main thread is not blocked while waiting
        // for the server.
        ThreadUtils.getExecutorInstance().execute(runnableComplaint);
    }

    private void showData(String data) {
        complaintList.clear();
        complaintListSearch.clear();

        // Empty or null data leaves both lists empty, so the empty view appears.
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            List<ComplaintListData.ReturnDataBean> list = gson.fromJson(data, new TypeToken<List<ComplaintListData.ReturnDataBean>>() {
            }.getType());
            complaintList.addAll(list);
        }

        // The current search text is reapplied with the same rule as afterTextChanged, so a
        // refresh keeps the user's filter instead of showing every row.
        String search = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(search)) {
            complaintListSearch.addAll(complaintList);
        } else {
            for (ComplaintListData.ReturnDataBean result : complaintList) {
                if (!result.getId().contains(search)) {
                    if (result.getProducts().size() == 0 || !result.getProducts().get(0).getProductName().contains(search))
                        continue;
                    else
                        complaintListSearch.add(result);
                } else {
                    complaintListSearch.add(result);
                }
            }
        }
        complaintListAdapter.notifyDataSetChanged();
    }

    // 0: success with the response in obj[1]; -9: server error message; anything else clears the list
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The spinner and the dialog are cleared first, so they stop for every outcome,
            // including errors.
            swipeRefreshLayout.setRefreshing(false);
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    // On success obj is a String array whose second element holds the JSON array
                    // of complaints.
                    String[] strResult = (String[]) msg.obj;
                    showData(strResult[1]);
                    break;
                case -9:
                    // An error only shows the message and keeps the rows already displayed, unlike
                    // the default case, which empties the list.
                    MyDialog.showToast(ComplaintListActivity.this, (String) msg.obj);
                    break;
                default:
                    complaintList.clear();
                    complaintListSearch.clear();
                    complaintListAdapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(this, ComplaintDetailActivity.class);
        // position indexes complaintListSearch, the filtered list, not complaintList; the row's id
        // and status go to the detail screen.
        intent.putExtra("id", complaintListSearch.get(position).getId());
        intent.putExtra("status", complaintListSearch.get(position).getStatus());
        startActivity(intent);
    }
}
