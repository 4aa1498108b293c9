/*
 * Lists messages of one type fetched from queryOrganAfficheAction.do and lets the user open each
 * one. initParams takes the type and an optional title from the intent, with type 4 as the
 * default. initView builds a CommonAdapter over mDataList and calls download, whose BaseRunnable
 * reports to mHandler; showData then turns the returned JSON array into one map per message.
 * Clicking a row opens MessageDetailActivity with the content. An unread row is marked read in the
 * list at once and then on the server through setMessageRead, which sets the app's unread count to
 * 0 when the server accepts the call.
 */
package com.fenridex.retailer.view.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.AWorker;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class MessageCenterActivity extends AppBaseActivity {

    public static final String PARAM_TYPE = "PARAM_TYPE";
    public static final String PARAM_TITLE = "PARAM_TITLE";
    /**
     * Sent as the type parameter; type 5 is handled as announcements when a row is opened.
     */
    protected String param_type = "4";  //消息类型
    protected String param_title;  //页面标题

    private BaseAdapter adapter;
    private ListView lvData;

    /**
     * One map per message, keyed id, type, title, date, content and isRead; the adapter and the
     * click listener both read it by position.
     */
    private List<Map<String, String>> mDataList = new ArrayList<Map<String, String>>();

    private BaseRunnable mBaseRunnable;//基础线程

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            // Code 0 carries a String[] of toast text and the JSON array; -1 and -2 carry a
            // String[] whose first entry is toasted and leave the current list unchanged; -9
            // carries a plain string.
            switch (msg.what) {
                case 0: { // 请求成功
                    String[] s = (String[]) msg.obj;
                    MyDialog.showToast(getBaseContext(), s[0]);
                    showData(s[1]);
                    break;
                }
                case -1:
                case -2:
                    String[] msg1 = (String[]) msg.obj;
                    MyDialog.showToast(getBaseContext(), msg1[0]);
                    break;
                case -9:
                    String message = (String) msg.obj;
                    MyDialog.showToast(getApplicationContext(), message);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initParams();

        setLayout(R.layout.activity_message_center);
    }

    @Override
    public void onClick(View v) {
    }

    protected void initParams() {
        Intent intent = getIntent();
        // With no intent, the type keeps its initial value 4 and the title stays null.
        if (intent == null)
            return;
        param_title = intent.getStringExtra(PARAM_TITLE);
        param_type = intent.getStringExtra(PARAM_TYPE);
        // A missing or empty type extra also falls back to 4.
        if (StringHelper.isNullOrEmpty(param_type)) {
            param_type = "4";
        }
    }

    @Override
    protected void initView() {
        String title = getStringById(R.string.menu_item_message_center);
        // The intent title replaces the default banner text only when it is non-empty.
        if (!StringHelper.isNullOrEmpty(param_title)) {
            title = param_title;
        }
        setHeader(title, true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

        lvData = listViewInit(R.id.lvData);
        lvData.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> item = mDataList.get(position);
                Bundle bundle = new Bundle();
                // Only announcements (type 5) pass a title to the detail screen; other types pass
                // just the content.
                if ("5".equals(param_type)) {  //公告
                    bundle.putString("title", "公告详情");
                }
                bundle.putString("content", item.get("content"));  //content
                openActivity(MessageCenterActivity.this, MessageDetailActivity.class, bundle, false);

                //未读时标记为已读
                if (!"1".equals(item.get("isRead"))) {
                    item.put("isRead", "1");
                    adapter.notifyDataSetChanged();

                    //设置为已读,如果成功，更新未读消息数
                    setMessageRead(item.get("id"));
                }
            }
        });
        adapter = new CommonAdapter<Map<String, String>>(this, mDataList, R.layout.activity_message_center_item) {
            @Override
            public void convert(ViewHolder holder, Map<String, String> item) {
                holder.setText(R.id.tvType, item.get("type"));
                holder.setText(R.id.tvTitle, item.get("title"));
                holder.setText(R.id.tvDate, item.get("date"));
                holder.setText(R.id.tvContent, item.get("content"));

                //已读
                TextView tv = (TextView) holder.getView(R.id.tvType);
                // Read rows get the blue login-style background and text, unread rows the red
                // ones.
                if ("1".equals(item.get("isRead"))) {
                    tv.setBackgroundResource(R.drawable.edittext_shape_login);
                    tv.setTextColor(getResources().getColor(R.color.color_button_blue));
                } else {
                    tv.setBackgroundResource(R.drawable.edittext_shape_red);
                    tv.setTextColor(getResources().getColor(R.color.c_red));
                }
            }
        };
        lvData.setAdapter(adapter);

        download();

    }

    @Override
    protected void setListener() {
    }

    /**
     * 取得数据
     */
    private void download() {
        Map<String, String> params = MyApp.getUserParams();
        params.put("type", param_type);
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("queryOrganAfficheAction.do");
        mBaseRunnable.setParams(params);
        MyDialog.showProgressDialog(this, "", "正在加载列表……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * 展示数据
     *
     * @param jsonData 返回的JSON数组
     */
    private void showData(String jsonData) {
        mDataList.clear();
        // A null or empty response leaves the list cleared.
        if (!StringHelper.isNullOrEmpty(jsonData)) {
            JSONArray arrays = JSONHelper.getJSONArray(jsonData);
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject item = JSONHelper.getJSONObject(arrays, i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", JSONHelper.getString(item, "id"));
                map.put("type", JSONHelper.getString(item, "type"));
                map.put("title", JSONHelper.getString(item, "title"));
                // The server's publishDate is stored under the key date, which is the key convert
                // reads.
                map.put("date", JSONHelper.getString(item, "publishDate"));
                map.put("content", JSONHelper.getString(item, "content"));
                map.put("isRead", JSONHelper.getString(item, "isRead"));
                mDataList.add(map);
            }
        }

        //更新
        adapter.notifyDataSetChanged();
    }

    private void setMessageRead(String id) {
        // The id is copied into a final StringBuilder so the anonymous AWorker can read it in
        // doInBackground.
        final StringBuilder itemId = new StringBuilder();
        itemId.append(id);
        AWorker aWorker = new AWorker(this) {
            private static final String Id_Read = "Id_Read";

            @Override
            protected Object doInBackground(Object... params) {
                Map<String, String> params1 = MyApp.getUserParams();
                params1.put("id", itemId.toString());
                post(Id_Read, "dealReadOrganAfficheAction.do", params1);
                return null;
            }

            @Override
            protected void onResult(String tag, int statusCode, String message, Object result, String allData, Object tagData) {
                // Only a successful reply to this request's tag changes the count, and it sets it
                // to 0 rather than lowering it by one.
                if (Id_Read.equals(tag) && statusCode == 0) {  //请求成功
                    MyApp.setUnreadMessageCount(0);
                }
            }
        };
        // Runs with network required, no disconnect tip and no progress dialog, so the user sees
        // nothing of this call.
        aWorker.setNeedNetwork(true);
        aWorker.setShowNetworkDisconnectTips(false);
        aWorker.setShowProgressDialogTips(false);
        aWorker.execute();
    }
}
