/*
 * Lets the user pick one or more counties and returns them to the caller. initView takes a city
 * id, an area id and any earlier county ids from the intent, binds the list and calls region.
 * region fetches the counties for that city and area, and a successful response fills the list
 * with the earlier choices preselected. Tapping a row toggles it, and confirm packs the selected
 * ids and names into comma-joined extras before finishing.
 */
package com.fenridex.retailer.view.activity.salesman;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.bean.CountyData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class SelectCountyActivity extends AppBaseActivity {
    private ListView lvData;
    private MyAdapter mAdapter;
    private Button btn_confirm;

    /**
     * The same list object is used by the adapter for the screen's whole life; the response
     * handler refills it rather than swapping it.
     */
    private List<CountyData.DataBean> mDataList = new ArrayList<>();
    String countyName = "";
    /**
     * Seeded from the "countyId" extra to mark earlier choices, then replaced by confirm with the
     * new joined ids.
     */
    String countyId = "";
    String cityId = "";
    String areaId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_select_county);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:

                confirm();

                break;

        }
    }

    /**
     * Appends id and name with a trailing comma for every selected row, then drops the final
     * comma: rows "5" and "9" yield "5,9". An empty selection returns empty strings under both
     * keys.
     */
    private void confirm() {
        StringBuffer iiCodes = new StringBuffer();
        StringBuffer iiNames = new StringBuffer();

        for (CountyData.DataBean entity : mDataList) {
            if (entity.isSelect()) {
                iiCodes.append(entity.getId()).append(",");
                iiNames.append(entity.getName()).append(",");
            }
        }

        countyId = iiCodes.toString();
        countyName = iiNames.toString();
        if (countyId.length() > 1) {
            countyId = countyId.substring(0, countyId.length() - 1);
        }
        if (countyName.length() > 1) {
            countyName = countyName.substring(0, countyName.length() - 1);
        }

        Intent intent = new Intent();
        intent.putExtra("countyId", countyId);
        intent.putExtra("countyName", countyName);
        // -1 is Activity.RESULT_OK; the caller reads "countyId" and "countyName".
        setResult(-1, intent);
        finish();
    }


    @Override
    protected void initView() {
        setHeader(getStringById(R.string.title_select_county), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

        cityId = getIntent().getStringExtra("cityId");
        areaId = getIntent().getStringExtra("areaId");
        // cityId and areaId become the request parameters; countyId is only used to preselect rows
        // once data arrives.
        countyId = getIntent().getStringExtra("countyId");

        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        lvData = listViewInit(R.id.lvData);

        // The adapter wraps mDataList directly, so the response handler only refills the list and
        // notifies.
        mAdapter = new MyAdapter(this, mDataList, R.layout.item_fiter_condition_area);
        lvData.setAdapter(mAdapter);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped row, then redraws the whole list so its check icon and colour
                // update.
                mDataList.get(position).setSelect(!mDataList.get(position).isSelect());
                mAdapter.notifyDataSetChanged();
            }
        });

        region();
    }

    @Override
    protected void setListener() {
        btn_confirm.setOnClickListener(this);
    }

    /**
     * GETs the counties for cityId and areaId, sending the access token as a header; onBefore and
     * onAfter open and close a progress dialog around the call.
     */
    private void region() {
        OkHttpUtils
                .get()
                .url("https://portal.example/RTCI//api/scp/county")
                .addHeader("accessToken", MyApp.getUser_2().getAccessToken())
                .addParams("cityId", cityId)
                .addParams("areaId", areaId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed call is logged and reported, and confirm is disabled so the
                        // previous choice is not replaced by an empty one.
                        e.printStackTrace();
                        MyDialog.showToast(SelectCountyActivity.this, "获取数据失败，请稍后重试");
                        btn_confirm.setEnabled(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        // Emptied before parsing so a second response does not add rows twice;
                        // when the code is not 200 or data is null the list ends up empty.
                        mDataList.clear();
                        CountyData countyData = new Gson().fromJson(response, CountyData.class);
                        if (200 == countyData.getCode() && countyData.getData() != null) {
                            mDataList.addAll(countyData.getData());

                            // mark the previously chosen counties as selected
                            String[] iiCodes = countyId.split(",");
                            // Nested match of rows against the earlier ids, breaking at the first
                            // hit: "4,6" marks rows "4" and "6" as selected.
                            for (CountyData.DataBean entity : mDataList) {
                                for (int j = 0; j < iiCodes.length; j++) {
                                    if (iiCodes[j].equals(entity.getId())) {
                                        entity.setSelect(true);
                                        break;
                                    }
                                }
                            }
                        }
                        // Called whatever the status, so the view always reflects mDataList, even
                        // when it is empty.
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(SelectCountyActivity.this, "", "正在获取数据，请稍候……");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }
                });
    }

    class MyAdapter extends CommonAdapter<CountyData.DataBean> {
        public MyAdapter(Context context, List<CountyData.DataBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, CountyData.DataBean item) {
            ImageView iv_select = holder.getView(R.id.iv_select);
            TextView tvName = holder.getView(R.id.tvName);
            // Sets icon visibility and text colour in both cases so a recycled row shows only its
            // own entry's state.
            if (item.isSelect()) {
                iv_select.setVisibility(View.VISIBLE);
                tvName.setTextColor(getResources().getColor(R.color.c_blue1));
            } else {
                iv_select.setVisibility(View.GONE);
                tvName.setTextColor(getResources().getColor(R.color.c_text_color));
            }
            tvName.setText(item.getName());
        }
    }
}
