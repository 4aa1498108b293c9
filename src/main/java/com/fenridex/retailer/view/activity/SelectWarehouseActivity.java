/*
 * Loads the warehouses for an organ id and type from the server, lets the user filter them by code
 * or name, and returns the tapped warehouse's code, id and name to the caller. setListener starts
 * the request on a worker executor. mHandler takes the reply, closes the progress dialog, and on
 * success parses the JSON into mDataList and copies it into mTempDataList, the list the adapter
 * shows. Typing rebuilds mTempDataList from mDataList.
 */
package com.fenridex.retailer.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.entity.WarehouseBean;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectWarehouseActivity extends AppBaseActivity {
    private List<WarehouseBean.ReturnDataBean> mDataList = new ArrayList<>();
    private List<WarehouseBean.ReturnDataBean> mTempDataList = new ArrayList<>();
    private ListView lvData;
    private EditText etFilter;
    private Bundle mBundle;
    private MyAdapter mAdapter;
    /**
     * Both come from the "organId" and "type" intent extras and are only read when the request
     * parameters are built. The type may be absent.
     */
    String organId;
    String warehouseType;

    public static final String PRODUCT_NO = "product_no";
    public static final String PRODUCT_NAME = "product_name";

    @Override
    protected void initView() {
        mBundle = getIntent().getExtras();
        organId = getIntent().getStringExtra("organId");
        warehouseType = getIntent().getStringExtra("type");
        setHeader("选择仓库", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        etFilter = editTextInit(R.id.etFilter);
        lvData = listViewInit(R.id.lvData);
        mAdapter = new MyAdapter(this, mTempDataList, R.layout.activity_fiter_condition_item);
        lvData.setAdapter(mAdapter);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the filtered list, so the warehouse returned is the row
                // actually shown.
                Intent intent = new Intent();
                intent.putExtra("warehouseCode", mTempDataList.get(i).getWarehouseCode());
                intent.putExtra("warehouseId", mTempDataList.get(i).getWarehouseId());
                intent.putExtra("warehouseName", mTempDataList.get(i).getWarehouseName());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Unlike product selection there is no selection state here. A warehouse stays
                // only if its code or name contains the text, and empty text keeps every one.
                mTempDataList.clear();
                for (WarehouseBean.ReturnDataBean item : mDataList) {
                    if (item.getWarehouseCode().contains(editable.toString()) || item.getWarehouseName().contains(editable.toString())) {
                        mTempDataList.add(item);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void setListener() {
        // This starts the single load of the list. Results come back through mHandler.
        getList();
    }

    private void getList() {
        Map<String, String> params = MyApp.getUserParams();
        params.put("organId", organId);
        // With no "type" extra, or an empty one, type "3" is sent instead.
        if(TextUtils.isEmpty(warehouseType)){
            params.put("type","3");
        }else {
            params.put("type",warehouseType);
        }

        // The runnable gets this activity and mHandler, and runs on the shared executor from
        // ThreadUtils. The reply codes are handled in mHandler below.
        BaseRunnable runnable = new BaseRunnable(this, mHandler);
        runnable.setTargetUrl("queryWarehouseAction.do");
        runnable.setParams(params);
        // The progress dialog is shown before the request starts, and mHandler dismisses it for
        // every message, whatever the outcome.
        MyDialog.showProgressDialog(SelectWarehouseActivity.this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    /**
     * The JSON must be an array of ReturnDataBean. It is appended to both lists rather than
     * replacing them, and the shown list receives all entries regardless of any filter text
     * already typed.
     */
    private void showData(String json) {
        Gson gson = new Gson();
        List<WarehouseBean.ReturnDataBean> mList = gson.fromJson(json, new TypeToken<List<WarehouseBean.ReturnDataBean>>() {
        }.getType());
        mDataList.addAll(mList);
        mTempDataList.addAll(mDataList);
        mAdapter.notifyDataSetChanged();
    }

    class MyAdapter extends CommonAdapter<WarehouseBean.ReturnDataBean> {

        public MyAdapter(Context context, List<WarehouseBean.ReturnDataBean> beanList, int layoutId) {
            super(context, beanList, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, WarehouseBean.ReturnDataBean bean) {
            holder.setText(R.id.tvIdOrNo, bean.getWarehouseCode());
            holder.setText(R.id.tvName, bean.getWarehouseName());
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_select_warehouse);
    }

    /**
     * The Handler is created with a Callback while the activity is built, so it uses the looper of
     * the thread that creates the activity, and the UI work below runs there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            MyDialog.dismissProgressDialog();
            switch (message.what) {
                // Code 0 carries a String[] whose index 1 is the JSON. Code -9 carries a plain
                // message String. Codes -1 and -2 carry a String[] whose index 0 is the message.
                // Any other code only closes the dialog.
                case 0:
                    String[] map_success = (String[]) message.obj;
                    showData(map_success[1]);
                    break;
                case -9:
                    MyDialog.showToast(SelectWarehouseActivity.this, (String) message.obj);
                    break;
                case -1:
                case -2:
                    String[] map_fail = (String[]) message.obj;
                    MyDialog.showToast(SelectWarehouseActivity.this, map_fail[0]);
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which this
            // plain Handler leaves empty.
            return false;
        }
    });
}
