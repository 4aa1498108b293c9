/*
 * Loads the detail of one application, given by the "applyId" extra, and shows its confirmation
 * message and its images. getDetail shows a progress dialog, adds applyId to the user parameters
 * and runs a BaseRunnable on a shared executor. The endpoint depends on whether the "from" extra
 * is empty. The result comes back as a message to detailHandler, which dismisses the dialog and
 * branches on msg.what. initView reads "from" before calling getDetail, since the endpoint choice
 * depends on it.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.bean.QueryBonusExchangeDetailBean;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.ThreadUtils;

import java.util.List;
import java.util.Map;

/**
 * 兑换、凭证 详情
 */
public class ExchangeDetailActivity extends AppBaseActivity {

    RecyclerView recyclerView;
    TextView tv_confirm_info;
    String from;
    /**
     * Created during field initialisation on the main thread, so its callback runs on the main
     * thread and may touch views.
     */
    private Handler detailHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    // For what 0, obj is a String array whose element 1 is a JSON array of detail
                    // beans; only the first bean is shown.
                    String[] values = (String[]) msg.obj;
                    List<QueryBonusExchangeDetailBean> returnData = new Gson().fromJson(values[1], new TypeToken<List<QueryBonusExchangeDetailBean>>() {
                    }.getType());
                    // An empty array leaves the screen blank with no message.
                    if (returnData.size() > 0) {
                        tv_confirm_info.setText(returnData.get(0).getConfirmMsg());
                        ExchangeDetailAdapter exchangeDetailAdapter = new ExchangeDetailAdapter(R.layout.item_content_image);
                        exchangeDetailAdapter.setNewData(returnData.get(0).getPicUrls());
                        recyclerView.setLayoutManager(new LinearLayoutManager(ExchangeDetailActivity.this));
                        recyclerView.setAdapter(exchangeDetailAdapter);
                    }
                    break;

                case -9:
                    // For what -9, obj is a plain String rather than an array.
                    String value2 = (String) msg.obj;
                    MyDialog.showToast(ExchangeDetailActivity.this, value2);
                    break;

                default:
                    // Every other code carries a String array with the message at index 0.
                    String[] values3 = (String[]) msg.obj;
                    MyDialog.showToast(ExchangeDetailActivity.this, values3[0]);
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run; it is not overridden
            // here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_exchange_detail);
    }

    @Override
    protected void initView() {
        from = getIntent().getStringExtra("from");
        setHeader("确认、凭证详情", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tv_confirm_info = (TextView) findViewById(R.id.tv_confirm_info);
        getDetail(getIntent().getStringExtra("applyId"));
    }

    private void getDetail(String applyId) {
        MyDialog.showProgressDialog(this, "", "正在获取数据，请稍候……");
        Map<String, String> params = MyApp.getUserParams();
        params.put("applyId", applyId);
        BaseRunnable rb = new BaseRunnable(this, detailHandler);
        // A null or empty "from" loads a bonus exchange detail; any other value loads a rebate
        // detail.
        if (TextUtils.isEmpty(from)) {
            rb.setTargetUrl("queryBonusExchangeDetailAction.do");
        } else {
            rb.setTargetUrl("queryRebateDetailAction.do");
        }
        rb.setParams(params);
        ThreadUtils.getExecutorInstance().execute(rb);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setListener() {

    }

    /**
     * Loads each picture URL into iv_info with Glide, tied to this activity's lifecycle.
     */
    class ExchangeDetailAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public ExchangeDetailAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView iv_info = helper.getView(R.id.iv_info);
            Glide.with(ExchangeDetailActivity.this).load(item).into(iv_info);
        }
    }

}
