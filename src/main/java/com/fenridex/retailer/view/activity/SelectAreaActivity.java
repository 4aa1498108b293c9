/*
 * Shows the user's locally stored areas in a list filtered by the text typed above it, and returns
 * the tapped area's province, city and country codes and names as the result before finishing. The
 * full list is loaded once into mDataList. mTempDataList holds the current matches and is the list
 * the adapter displays, so filtering rewrites it in place and then notifies the adapter.
 */
package com.fenridex.retailer.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.AreaBean;
import com.fenridex.retailer.database.service.AreaService;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectAreaActivity extends AppBaseActivity {
    private ListView lvData;
    private EditText etFilter;
    private MyAdapter mAdapter;
    /**
     * mDataList keeps every loaded area. mTempDataList is the same list object handed to the
     * adapter, so it is cleared and refilled rather than reassigned.
     */
    private List<AreaBean> mDataList = new ArrayList<>();
    private List<AreaBean> mTempDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_select_area);
    }

    @Override
    protected void initView() {
        setHeader(getStringById(R.string.banner_choice_area), true, 0,
                R.drawable.ic_left_arrow, false, R.string.textview_add, 0, null);

        List<AreaBean> data = AreaService.getAreaBeanList(this, getUserName());
        mDataList.addAll(data);
        mTempDataList.addAll(mDataList);

        etFilter = editTextInit(R.id.etFilter);
        lvData = listViewInit(R.id.lvData);
        mAdapter = new MyAdapter(this, mTempDataList, R.layout.item_select_area);
        lvData.setAdapter(mAdapter);

        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Click positions refer to the filtered list, so the entry is read from
                // mTempDataList, not mDataList.
                intent.putExtra("provinceCode", mTempDataList.get(position).getProvinceCode());
                intent.putExtra("provinceName", mTempDataList.get(position).getProvinceName());
                intent.putExtra("cityCode", mTempDataList.get(position).getCityCode());
                intent.putExtra("cityName", mTempDataList.get(position).getCityName());
                intent.putExtra("countryCode", mTempDataList.get(position).getCountryCode());
                intent.putExtra("countryName", mTempDataList.get(position).getCountryName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-sensitive substring test on country code or country name. An
                // empty filter matches every area because contains("") is true. For example,
                // typing "01" keeps an area whose country code is "110101".
                mTempDataList.clear();
                for (AreaBean data : mDataList) {
                    if (data.getCountryCode().contains(s.toString())
                            || data.getCountryName().contains(s.toString())) {
                            mTempDataList.add(data);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
    }

    class MyAdapter extends CommonAdapter<AreaBean> {

        public MyAdapter(Context context, List<AreaBean> dataSource, int resLayout) {
            super(context, dataSource, resLayout);
        }

        @Override
        public void convert(ViewHolder holder, AreaBean area) {
            // Each row shows the country code and the country name, separated by two spaces.
            holder.setText(R.id.tvName, area.getCountryCode() + "  " + area.getCountryName());
        }
    }
}
