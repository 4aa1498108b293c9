/*
 * Shows a caller-supplied list of crops and lets the user tick some of them, with no network call.
 * initView takes the list, the earlier crop codes and a "from" marker from the intent, and marks
 * rows whose code was passed in before the adapter is built. When "from" is "detail" a third crop
 * cannot be ticked. confirm returns the selected codes and names as comma-joined strings.
 */
package com.fenridex.retailer.view.activity.salesman;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.bean.ParamData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectCropsActivity extends AppBaseActivity {
    private ListView lvData;
    private MyAdapter mAdapter;
    private Button btn_confirm;

    /**
     * Replaced in initView by the list from the intent, so this empty list is only a default.
     */
    private List<ParamData.ReturnDataBean.DataBean> mDataList = new ArrayList<>();
    String cropsName = "";
    String crops = "";
    String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_select_crops);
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
     * Joins codes, not ids, with commas and trims the last one: codes "A1" and "B2" give "A1,B2".
     * Nothing selected returns empty strings.
     */
    private void confirm() {
        StringBuffer iiCodes = new StringBuffer();
        StringBuffer iiNames = new StringBuffer();

        for (ParamData.ReturnDataBean.DataBean entity : mDataList) {
            if (entity.isSelect()) {
                iiCodes.append(entity.getCode()).append(",");
                iiNames.append(entity.getName()).append(",");
            }
        }

        crops = iiCodes.toString();
        cropsName = iiNames.toString();
        if (crops.length() > 1) {
            crops = crops.substring(0, crops.length() - 1);
        }
        if (cropsName.length() > 1) {
            cropsName = cropsName.substring(0, cropsName.length() - 1);
        }

        Intent intent = new Intent();
        intent.putExtra("crops", crops);
        intent.putExtra("cropsName", cropsName);
        // -1 is Activity.RESULT_OK; results go under "crops" and "cropsName".
        setResult(-1, intent);
        finish();
    }


    @Override
    protected void initView() {
        setHeader(getStringById(R.string.title_select_crops), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

        crops = getIntent().getStringExtra("crops");
        // This must run before the adapter is built below, or the adapter would keep the empty
        // default list.
        mDataList = (List<ParamData.ReturnDataBean.DataBean>) getIntent().getSerializableExtra("cropsList");
        from = getIntent().getStringExtra("from");
        // Preselection runs only when earlier codes were passed; each row is compared with every
        // code, stopping at the first match.
        if (!TextUtils.isEmpty(crops)) {
            String[] iiCodes = crops.split(",");
            for (ParamData.ReturnDataBean.DataBean entity : mDataList) {
                for (int j = 0; j < iiCodes.length; j++) {
                    if (iiCodes[j].equals(entity.getCode())) {
                        entity.setSelect(true);
                        break;
                    }
                }
            }
        }



        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        lvData = listViewInit(R.id.lvData);

        mAdapter = new MyAdapter(this, mDataList, R.layout.item_fiter_condition_area);
        lvData.setAdapter(mAdapter);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // k counts rows already selected before this tap.
                int k = 0;
                for (ParamData.ReturnDataBean.DataBean entity : mDataList) {
                    if (entity.isSelect()) {
                        k++;
                    }
                }
                // from the detail page at most two crops may be chosen
                if("detail".equals(from)){
                    // With two already selected, only an unselected row is blocked: with A and B
                    // ticked, tapping C shows the toast, while tapping A still clears it.
                    if(k>=2){
                        if(!mDataList.get(position).isSelect()){
                            MyDialog.showToast(SelectCropsActivity.this,"最多可以选择两个");
                            return;
                        }
                    }
                }
                // Reached for every tap not blocked above; the redraw updates the icon and colour.
                mDataList.get(position).setSelect(!mDataList.get(position).isSelect());
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void setListener() {
        btn_confirm.setOnClickListener(this);
    }

    class MyAdapter extends CommonAdapter<ParamData.ReturnDataBean.DataBean> {
        public MyAdapter(Context context, List<ParamData.ReturnDataBean.DataBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, ParamData.ReturnDataBean.DataBean item) {
            ImageView iv_select = holder.getView(R.id.iv_select);
            TextView tvName = holder.getView(R.id.tvName);
            // Both branches set the icon and colour so a reused row view shows only the current
            // entry's state.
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
