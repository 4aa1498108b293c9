/*
 * Shows a pull-to-refresh list of notices fetched from the server, and tapping a row opens a
 * detail screen with that notice's title and content. initView builds the list and its adapter,
 * ties the refresh gesture to queryOrganAfficheAction, then starts that query and a separate
 * request that marks notices as read. The query runs a BaseRunnable on a shared executor, and its
 * result comes back as a Message to handlerBannerNotice. That handler closes the progress dialog,
 * stops the refresh spinner and refills noticeList, the list it shares with the adapter.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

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
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.bean.NoticeData;
import com.fenridex.retailer.view.activity.more.MessageDetailActivity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class NoticeListActivity extends AppBaseActivity {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    NoticeListAdapter noticeListAdapter;
    /**
     * Backing list for the adapter: the handler clears it and refills it on every query result,
     * then hands it to setNewData.
     */
    List<NoticeData.ReturnDataBean> noticeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_notice_list);
    }

    @Override
    protected void initView() {
        setHeader("消息", true, 0, R.drawable.ic_left_arrow,  false, 0, 0, null);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty,null);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        noticeListAdapter = new NoticeListAdapter(R.layout.item_notice);
        noticeListAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(noticeListAdapter);

        // noticeList is still empty here, so this adds no rows; real data arrives later through
        // the handler.
        noticeListAdapter.addData(noticeList);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryOrganAfficheAction();
            }
        });

        // Both requests are started together on first display; the read-mark request does not wait
        // for the query to finish.
        queryOrganAfficheAction();
        updAfficeToReadAction();
    }

    private void queryOrganAfficheAction() {
        MyDialog.showProgressDialog(this, "", "正在获取数据，请稍候……");

        Map<String, String> urlParams = MyApp.getUserParams();
        urlParams.put("queryMode", "1");

        // The runnable reports back by sending a Message to this handler, with what set to 0 for
        // data or -9 for an error text.
        BaseRunnable runnable = new BaseRunnable(this, handlerBannerNotice);
        runnable.setTargetUrl("queryOrganAfficheAction.do");
        runnable.setParams(urlParams);
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    private void updAfficeToReadAction() {
        // The response body is not used, and a failure only prints a stack trace, so the screen
        // shows no sign of whether the notices were marked as read.
        OkHttpUtils
                .post()
                .url("https://retail-service.example/RTCI/phone/updAfficeToReadAction.do")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onResponse(String response) {

                    }
                });
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it binds to that
     * looper and its callback can touch views safely.
     */
    private Handler handlerBannerNotice = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The list is emptied before the result is checked, so an error result or any other
            // what value leaves an empty list and shows the empty view.
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            noticeList.clear();
            noticeListAdapter.notifyDataSetChanged();
            switch (msg.what) {
                case 0:
                    // The cast means a success message must carry a String array, with the notice
                    // JSON array at index 1.
                    String[] str = (String[]) msg.obj;
                    Gson gson = new Gson();
                    List<NoticeData.ReturnDataBean> notices = gson.fromJson(str[1], new TypeToken<List<NoticeData.ReturnDataBean>>() {
                    }.getType());
                    noticeList.addAll(notices);
                    // Passes the same list the handler just filled, so the adapter and noticeList
                    // hold identical data until the next refresh.
                    noticeListAdapter.setNewData(noticeList );
                    break;

                case -9:
                    MyDialog.showToast(NoticeListActivity.this, (String) msg.obj);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    class NoticeListAdapter extends BaseQuickAdapter<NoticeData.ReturnDataBean, BaseViewHolder> {
        public NoticeListAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, NoticeData.ReturnDataBean item) {
            helper.setText(R.id.tv_title, item.getTitle());
            helper.setText(R.id.tv_date, StringHelper.startString(item.getPublishDate(), 10));
            helper.setText(R.id.tv_content, item.getContent());

            // A new listener is set on every bind, which replaces the old one on a recycled row,
            // so a tap always opens the item currently shown there.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("content", item.getContent());
                    bundle.putString("title", item.getTitle());
                    openActivity(NoticeListActivity.this, MessageDetailActivity.class,
                            bundle, false);
                }
            });
        }


    }
}
