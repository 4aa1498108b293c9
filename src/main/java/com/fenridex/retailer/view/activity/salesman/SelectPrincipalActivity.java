/*
 * Shows a list of entries passed in by the caller under the "ssPr" extra and hands the tapped
 * entry's code and name back as the activity result. initView reads the list from the intent and
 * binds it to the ListView through MyAdapter. The item click listener builds the result Intent,
 * sets RESULT_OK and finishes. The confirm button is routed to onClick, which handles no view ids.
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

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.bean.QuerySsPrData;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择主体 页面
 */
public class SelectPrincipalActivity extends AppBaseActivity {


    private Button btn_confirm;
    private ListView lvData;
    /**
     * Starts empty but is replaced in initView by the list from the intent, so the adapter and the
     * click listener both index the same list.
     */
    private List<QuerySsPrData.ReturnDataBean> mDataList = new ArrayList<>();
    private SelectPrincipalActivity.MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_select_principal);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected void initView() {
        setHeader(getStringById(R.string.title_select_principal), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        // Unchecked cast: the caller must put a serializable List of ReturnDataBean under "ssPr".
        mDataList = (List<QuerySsPrData.ReturnDataBean>) getIntent().getSerializableExtra("ssPr");

        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        lvData = listViewInit(R.id.lvData);
        mAdapter = new SelectPrincipalActivity.MyAdapter(this, mDataList,
                R.layout.item_fiter_condition_area);
        lvData.setAdapter(mAdapter);
        // The position indexes mDataList, the list the adapter was built with, so the tapped row
        // and the returned entry match.
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                intent.putExtra("code", mDataList.get(position).getCode());
                intent.putExtra("name", mDataList.get(position).getName());
                // The caller reads the "code" and "name" extras in its onActivityResult once this
                // activity finishes.
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }


    @Override
    protected void setListener() {
        btn_confirm.setOnClickListener(this);

    }


    class MyAdapter extends CommonAdapter<QuerySsPrData.ReturnDataBean> {

        public MyAdapter(Context context, List<QuerySsPrData.ReturnDataBean> mDatas,
                         int layoutId) {
            super(context, mDatas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final QuerySsPrData.ReturnDataBean item) {

            // The row layout carries a selection icon; it is hidden because a tap returns at once
            // rather than marking a choice.
            ImageView iv_select = holder.getView(R.id.iv_select);
            iv_select.setVisibility(View.GONE);
            TextView tvName = holder.getView(R.id.tvName);
            tvName.setText(item.getName());

        }
    }

}
