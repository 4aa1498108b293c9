/*
 * Lets the user pick one or more areas within a region and returns them to the caller. initView
 * reads the region id and earlier area ids from the intent, binds the list and calls region.
 * region POSTs the login name, password and IMEI with the region id, and a successful reply fills
 * the list with the earlier areas preselected. Taps toggle rows, and confirm returns the joined
 * ids and names.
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
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.fenridex.retailer.view.activity.salesman.bean.RegionData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class SelectLargeAreaActivity extends AppBaseActivity {
    private ListView lvData;
    private MyAdapter mAdapter;
    private Button btn_confirm;

    /**
     * Shared with the adapter; the response handler clears and refills this same list.
     */
    private List<RegionData.ReturnDataBean> mDataList = new ArrayList<>();
    String areaName = "";
    /**
     * Holds the earlier area ids from the intent for preselection, then the new joined ids after
     * confirm.
     */
    String areaId = "";
    String regionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_select_large_area);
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
     * Joins the ids and names of all selected rows with commas and cuts the last comma: areas "2"
     * and "8" give "2,8". An empty selection yields empty strings.
     */
    private void confirm() {
        StringBuffer iiCodes = new StringBuffer();
        StringBuffer iiNames = new StringBuffer();

        for (RegionData.ReturnDataBean entity : mDataList) {
            if (entity.isSelect()) {
                iiCodes.append(entity.getId()).append(",");
                iiNames.append(entity.getName()).append(",");
            }
        }

        areaId = iiCodes.toString();
        areaName = iiNames.toString();
        if (areaId.length() > 1) {
            areaId = areaId.substring(0, areaId.length() - 1);
        }
        if (areaName.length() > 1) {
            areaName = areaName.substring(0, areaName.length() - 1);
        }

        Intent intent = new Intent();
        intent.putExtra("areaId", areaId);
        intent.putExtra("areaName", areaName);
        // -1 is Activity.RESULT_OK; the caller reads "areaId" and "areaName".
        setResult(-1, intent);
        finish();
    }


    @Override
    protected void initView() {
        setHeader(getStringById(R.string.title_select_area), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

        // regionId is the only request parameter; areaId is only matched against the reply to
        // preselect rows.
        regionId = getIntent().getStringExtra("regionId");
        areaId = getIntent().getStringExtra("areaId");

        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        lvData = listViewInit(R.id.lvData);

        // The adapter wraps mDataList, so refilling it and notifying is enough to update the
        // screen.
        mAdapter = new MyAdapter(this, mDataList, R.layout.item_fiter_condition_area);
        lvData.setAdapter(mAdapter);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped row and redraws so its icon and colour match.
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
     * Unlike the token-header requests of the other pickers, this one sends the stored login name,
     * password and IMEI as form parameters with regionId. A progress dialog is shown in onBefore
     * and closed in onAfter.
     */
    private void region() {
        OkHttpUtils
                .post()
                .url("https://reward.example//api/rtci/area")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("regionId", regionId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed call is logged and reported, and confirm is disabled so the
                        // previous choice is not replaced by an empty one.
                        e.printStackTrace();
                        MyDialog.showToast(SelectLargeAreaActivity.this, "获取数据失败，请稍后重试");
                        btn_confirm.setEnabled(false);
                    }

                    @Override
                    public void onResponse(String result) {
                        // Clearing first keeps repeated replies from stacking rows.
                        mDataList.clear();
                        Gson gson = new Gson();
                        // The reply is parsed twice: once as BaseData to read the return code, and
                        // again as RegionData for the rows only when that code parses to 0. Any
                        // other code, or a null RegionData or row list, leaves the list empty.
                        BaseData baseData = gson.fromJson(result, BaseData.class);
                        if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                            RegionData regionData = gson.fromJson(result, RegionData.class);
                            if(regionData!=null&& regionData.getReturnData()!=null){
                                mDataList.addAll(regionData.getReturnData());

                                // mark the previously chosen areas as selected
                                String[] iiCodes = areaId.split(",");
                                // Compares each row with every earlier id, breaking at the first
                                // match: "1,5" preselects rows "1" and "5".
                                for (RegionData.ReturnDataBean entity : mDataList) {
                                    for (int j = 0; j < iiCodes.length; j++) {
                                        if (iiCodes[j].equals(entity.getId())) {
                                            entity.setSelect(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Runs for every reply, so a rejected one shows an empty list.
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(SelectLargeAreaActivity.this, "", "正在获取数据，请稍候……");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }
                });
    }

    class MyAdapter extends CommonAdapter<RegionData.ReturnDataBean> {
        public MyAdapter(Context context, List<RegionData.ReturnDataBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, RegionData.ReturnDataBean item) {
            ImageView iv_select = holder.getView(R.id.iv_select);
            TextView tvName = holder.getView(R.id.tvName);
            // Sets visibility and colour in both branches so a recycled row view shows only its
            // current area's state.
            if(item.isSelect()){
                iv_select.setVisibility(View.VISIBLE);
                tvName.setTextColor(getResources().getColor(R.color.c_blue1));
            }else{
                iv_select.setVisibility(View.GONE);
                tvName.setTextColor(getResources().getColor(R.color.c_text_color));
            }
            tvName.setText(item.getName());
        }
    }
}
