/*
 * Bottom dialog that collects filter criteria for a customer list and hands them to a listener
 * when the user confirms. Region, customer-type and tier chips toggle in three grids, and their
 * selections are turned into comma-joined strings. Area, city and county are picked in that order
 * through separate activities, and crops through a fourth. Each pick comes back in
 * onActivityResult and clears the levels below it. All criteria live in string fields, so onResume
 * can redraw them, reset can clear them, and confirm can pass them on in one call.
 */
package com.fenridex.retailer.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.ScrollGridLayoutManager;
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.fenridex.retailer.view.activity.salesman.SalesCustomerAdminActivity;
import com.fenridex.retailer.view.activity.salesman.SelectCityActivity;
import com.fenridex.retailer.view.activity.salesman.SelectCountyActivity;
import com.fenridex.retailer.view.activity.salesman.SelectCropsActivity;
import com.fenridex.retailer.view.activity.salesman.SelectLargeAreaActivity;
import com.fenridex.retailer.view.activity.salesman.bean.ParamData;
import com.fenridex.retailer.view.activity.salesman.bean.RegionData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.DateTimeHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Needs setOnFilterCustomerListener to be called before the confirm button is tapped, because
 * confirm calls the listener without checking it.
 */
public class FilterCustomerFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle keys under which newInstance stores its two strings; onCreate reads them back from
     * the arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private LinearLayout layout_area, layout_county, layout_city, layout_mimi, layout_crops;
    private RecyclerView rv_large_area, rv_customer_type, rv_leval;
    private Button btn_reset, btn_confirm;
    private TextView tv_city, tv_area, tv_county, tv_start, tv_end, tv_crops, tv_unuse, tv_use;
    private ImageView iv_closed;
    private EditText et_target_from, et_target_to;

    /**
     * Chosen location ids and display names, kept in pairs. Only the ids go to the listener; the
     * names are shown in the text views and redrawn in onResume.
     */
    private String countyName = "";
    private String countyId = "";
    private String cityName = "";
    private String cityId = "";
    private String regionId = "";
    private String regionName = "";
    private String areaId = "";
    private String areaName = "";
    /**
     * Comma-joined codes of the selected customer-type chips, rebuilt by getCustomerType on every
     * tap.
     */
    private String customerType = "";
    /**
     * Comma-joined names (not ids) of the selected tier chips, rebuilt by getTier.
     */
    private String tier = "";
    //可用状态(1启用;2停用)
    private String usableStatus = "";
    /**
     * Cooperation start and end months from showDate, formatted "yyyy-MM", or empty if no month
     * was picked.
     */
    private String coopStartTime = "";
    private String coopEndTime = "";
    private String crops = "";
    private String cropsName = "";
    /**
     * Trimmed raw text of the two annual-target boxes. They are not parsed or range-checked here,
     * so any text reaches the listener as typed.
     */
    private String annualTargetFrom = "";
    private String annualTargetTo = "";

    public void setOnFilterCustomerListener(OnFilterCustomerListener onFilterCustomerListener) {
        this.onFilterCustomerListener = onFilterCustomerListener;
    }

    /**
     * Receives the final criteria in confirm; it is never null-checked, so it must be set first.
     */
    OnFilterCustomerListener onFilterCustomerListener;

    /**
     * Factory that stores both strings as fragment arguments, so they survive re-creation and are
     * read back in onCreate.
     */
    public static FilterCustomerFragment newInstance(String param1, String param2) {
        FilterCustomerFragment fragment = new FilterCustomerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style has to be set before the dialog is built, which happens after onCreate, so it
        // is applied before anything else.
        setStyle(STYLE_NO_TITLE, R.style.Dialog);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_filer_customer, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Integer division runs first, so the height is nine tenths rounded down to whole tenths;
        // for example, a 1920 px screen gives 1920 / 10 = 192, times 9 = 1728 px. The window fills
        // the width and sits on the bottom edge.
        int h = CommonHelper.getScreenHeight(getActivity()) / 10 * 9;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, h);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Binds views and click handlers and sets up the three chip grids. Each grid's adapter is
     * given a list that belongs to the fragment. Chip taps flip the item's select flag and then
     * rebuild the matching comma-joined field, so the fields always follow the flags.
     */
    private void initView(View view) {
        iv_closed = view.findViewById(R.id.iv_closed);
        iv_closed.setOnClickListener(this);

        rv_large_area = view.findViewById(R.id.rv_large_area);
        rv_customer_type = view.findViewById(R.id.rv_customer_type);
        rv_leval = view.findViewById(R.id.rv_leval);
        btn_reset = view.findViewById(R.id.btn_reset);
        btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_reset.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        layout_area = view.findViewById(R.id.layout_area);
        layout_area.setOnClickListener(this);
        layout_county = view.findViewById(R.id.layout_county);
        layout_county.setOnClickListener(this);
        layout_city = view.findViewById(R.id.layout_city);
        layout_city.setOnClickListener(this);
        tv_city = view.findViewById(R.id.tv_city);
        tv_area = view.findViewById(R.id.tv_area);
        tv_county = view.findViewById(R.id.tv_county);

        layout_mimi = view.findViewById(R.id.layout_mimi);
        tv_start = view.findViewById(R.id.tv_start);
        tv_end = view.findViewById(R.id.tv_end);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);

        et_target_from = view.findViewById(R.id.et_target_from);
        et_target_to = view.findViewById(R.id.et_target_to);

        layout_crops = view.findViewById(R.id.layout_crops);
        layout_crops.setOnClickListener(this);
        tv_crops = view.findViewById(R.id.tv_crops);

        tv_unuse = view.findViewById(R.id.tv_unuse);
        tv_unuse.setOnClickListener(this);
        tv_use = view.findViewById(R.id.tv_use);
        tv_use.setOnClickListener(this);

        // The region grid shows regionList in three columns. Nested scrolling is off so that the
        // grid scrolls with the outer dialog content and not on its own.
        regionFilterAdapter = new FilterAdapter(R.layout.item_filter_large_area);
        rv_large_area.setLayoutManager(new ScrollGridLayoutManager(getActivity(), 3));
        rv_large_area.setNestedScrollingEnabled(false);
        rv_large_area.setAdapter(regionFilterAdapter);
        regionFilterAdapter.setNewData(regionList);
        // Tapping a region chip toggles it, so several regions can be chosen at once. Area, city
        // and county are cleared because they were picked under the previous region set.
        regionFilterAdapter.setOnItemClickListener((adapter, view1, position) -> {
            RegionData.ReturnDataBean temp = regionList.get(position);
            temp.setSelect(!temp.isSelect());
            regionFilterAdapter.notifyDataSetChanged();
            getRegionInfo();

            areaId = "";
            areaName = "";
            tv_area.setText(areaName);

            cityId = "";
            cityName = "";
            tv_city.setText(cityName);

            countyId = "";
            countyName = "";
            tv_county.setText(countyName);
        });

        // Customer-type chips use FilterCropsAdapter. A tap flips the item and recomputes
        // customerType from every selected code.
        filterCustomerTypeAdapter = new FilterCropsAdapter(R.layout.item_filter_large_area);
        rv_customer_type.setLayoutManager(new ScrollGridLayoutManager(getActivity(), 3));
        rv_customer_type.setNestedScrollingEnabled(false);
        rv_customer_type.setAdapter(filterCustomerTypeAdapter);
        filterCustomerTypeAdapter.setNewData(customerTypeBeanList);
        filterCustomerTypeAdapter.setOnItemClickListener((adapter, view12, position) -> {
            ParamData.ReturnDataBean.DataBean temp = customerTypeBeanList.get(position);
            temp.setSelect(!temp.isSelect());
            filterCustomerTypeAdapter.notifyDataSetChanged();
            getCustomerType();
        });

        // Tier chips; a tap flips the item and recomputes tier from the selected names.
        filterTierAdapter = new FilterTierAdapter(R.layout.item_filter_large_area);
        rv_leval.setLayoutManager(new ScrollGridLayoutManager(getActivity(), 3));
        rv_leval.setNestedScrollingEnabled(false);
        rv_leval.setAdapter(filterTierAdapter);
        filterTierAdapter.setNewData(tierBeanList);
        filterTierAdapter.setOnItemClickListener((adapter, view13, position) -> {
            ParamData.ReturnDataBean.TierBean temp = tierBeanList.get(position);
            temp.setSelect(!temp.isSelect());
            filterTierAdapter.notifyDataSetChanged();
            getTier();
        });

        // Lists are fields of the fragment instance, so when the view is rebuilt on the same
        // instance they still hold data and selections. They are fetched only when empty, which
        // keeps earlier choices. The param request is gated on the customer-type list alone.
        if (regionList.size() == 0) {
            region();
        }
        if (customerTypeBeanList.size() == 0) {
            param();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cooperation-month section is hidden when the static customerSource on
        // SalesCustomerAdminActivity is "0" or "2", and shown for any other value.
        if ("0".equals(SalesCustomerAdminActivity.customerSource) || "2".equals(SalesCustomerAdminActivity.customerSource)) {
            layout_mimi.setVisibility(View.GONE);
        } else {
            layout_mimi.setVisibility(View.VISIBLE);
        }

        // Writes the held values back into the views each time the fragment resumes, for example
        // on returning from one of the picker activities.
        tv_city.setText(cityName);
        tv_area.setText(areaName);
        tv_county.setText(countyName);
        tv_crops.setText(cropsName);

        tv_start.setText(coopStartTime);
        tv_end.setText(coopEndTime);
        et_target_from.setText(annualTargetFrom);
        et_target_to.setText(annualTargetTo);

        // "1" highlights the use button and "2" highlights the unuse button. An empty status
        // changes neither button here, so they keep whatever styling they already have.
        if ("1".equals(usableStatus)) {
            tv_use.setTextColor(getResources().getColor(R.color.c_white));
            tv_unuse.setTextColor(getResources().getColor(R.color.c_text_color));
            tv_use.setBackgroundResource(R.drawable.button_shape_green_bg);
            tv_unuse.setBackgroundResource(R.drawable.button_shape_gray);
        } else if ("2".equals(usableStatus)) {
            tv_use.setTextColor(getResources().getColor(R.color.c_text_color));
            tv_unuse.setTextColor(getResources().getColor(R.color.c_white));
            tv_use.setBackgroundResource(R.drawable.button_shape_gray);
            tv_unuse.setBackgroundResource(R.drawable.button_shape_green_bg);
        }

        // Copies each edit into annualTargetFrom as trimmed text, so the field follows the box
        // while the user types.
        et_target_from.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                annualTargetFrom = s.toString().trim();
            }
        });

        // Same as above for the upper bound, annualTargetTo.
        et_target_to.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                annualTargetTo = s.toString().trim();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click in the dialog. Confirm sends the criteria and closes; reset
        // clears but keeps the dialog open; close dismisses without calling the listener.
        switch (v.getId()) {
            case R.id.btn_confirm:
                confirm();
                dismiss();
                break;
            case R.id.btn_reset:
                reset();
                break;
            case R.id.iv_closed:
                dismiss();
                break;
            // A county can only be picked after a city. The current city, area and county ids are
            // passed so the picker can scope its list and mark the current choice. The result
            // comes back under request code 3.
            case R.id.layout_county:
                if (TextUtils.isEmpty(cityId)) {
                    MyDialog.showToast(getActivity(), "请选择城市");
                    return;
                }
                Intent intent3 = new Intent(getActivity(), SelectCountyActivity.class);
                intent3.putExtra("cityId", cityId);
                intent3.putExtra("areaId", areaId);
                intent3.putExtra("countyId", countyId);
                startActivityForResult(intent3, 3);
                break;
            // A city needs an area; request code 4.
            case R.id.layout_city:
                if (TextUtils.isEmpty(areaId)) {
                    MyDialog.showToast(getActivity(), "请选择地区");
                    return;
                }
                Intent intent4 = new Intent(getActivity(), SelectCityActivity.class);
                intent4.putExtra("areaId", areaId);
                intent4.putExtra("cityId", cityId);
                startActivityForResult(intent4, 4);
                break;
            // An area needs at least one region chip. regionId may hold several comma-joined ids,
            // for example "2,5". Request code 1.
            case R.id.layout_area:
                if (TextUtils.isEmpty(regionId)) {
                    MyDialog.showToast(getActivity(), "请选择大区");
                    return;
                }
                Intent intent = new Intent(getActivity(), SelectLargeAreaActivity.class);
                intent.putExtra("regionId", regionId);
                intent.putExtra("areaId", areaId);

                startActivityForResult(intent, 1);
                break;
            // The crops picker gets the full crop list loaded by param and the current crops
            // value, and returns under request code 2. With no crops loaded yet it shows a toast
            // and opens nothing.
            case R.id.layout_crops:
                if (cropsList.size() == 0) {
                    MyDialog.showToast(getActivity(), "暂无作物信息");
                    return;
                }
                Intent intent2 = new Intent(getActivity(), SelectCropsActivity.class);
                intent2.putExtra("cropsList", (Serializable) cropsList);
                intent2.putExtra("crops", crops);
                startActivityForResult(intent2, 2);
                break;
            // Both month pickers share showDate; the flag chooses whether the result fills the end
            // or the start field.
            case R.id.tv_end:
                showDate(false);
                break;
            case R.id.tv_start:
                showDate(true);
                break;
            // Sets the usable status to "1" and draws the use button as selected and the unuse
            // button as plain. The unuse branch below does the mirror for "2".
            case R.id.tv_use:
                usableStatus = "1";
                tv_use.setTextColor(getResources().getColor(R.color.c_white));
                tv_unuse.setTextColor(getResources().getColor(R.color.c_text_color));
                tv_use.setBackgroundResource(R.drawable.button_shape_green_bg);
                tv_unuse.setBackgroundResource(R.drawable.button_shape_gray);
                break;
            case R.id.tv_unuse:
                usableStatus = "2";
                tv_use.setTextColor(getResources().getColor(R.color.c_text_color));
                tv_unuse.setTextColor(getResources().getColor(R.color.c_white));
                tv_use.setBackgroundResource(R.drawable.button_shape_gray);
                tv_unuse.setBackgroundResource(R.drawable.button_shape_green_bg);
                break;
        }
    }

    /**
     * Applies a picker's result only when it returns RESULT_OK, so a cancelled picker leaves every
     * field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A new area makes the previous city and county invalid, so both are cleared in
                // the fields and the views.
                case 1:
                    areaName = data.getStringExtra("areaName");
                    areaId = data.getStringExtra("areaId");
                    tv_area.setText(areaName);

                    countyId = "";
                    countyName = "";
                    tv_county.setText(countyName);

                    cityName = "";
                    cityId = "";
                    tv_city.setText(cityName);
                    break;
                // Crops result: comma-style codes in crops and a display string in cropsName, both
                // as returned by the picker.
                case 2:
                    cropsName = data.getStringExtra("cropsName");
                    crops = data.getStringExtra("crops");
                    tv_crops.setText(cropsName);
                    break;
                // County is the lowest level, so nothing below it needs clearing.
                case 3:
                    countyName = data.getStringExtra("countyName");
                    countyId = data.getStringExtra("countyId");
                    tv_county.setText(countyName);
                    break;
                // A new city clears only the county; the area stays, because the city was chosen
                // inside it.
                case 4:
                    cityName = data.getStringExtra("cityName");
                    cityId = data.getStringExtra("cityId");
                    tv_city.setText(cityName);

                    countyId = "";
                    countyName = "";
                    tv_county.setText(countyName);
                    break;
            }
        }
    }

    /**
     * Clears every criterion and its view, and greys both status buttons. It then fetches both
     * chip sources again, so the old chip lists are replaced by freshly loaded items. The dialog
     * stays open and the listener is not told until confirm.
     */
    private void reset() {
        cityId = "";
        cityName = "";
        countyId = "";
        countyName = "";
        regionId = "";
        regionName = "";
        areaId = "";
        areaName = "";
        customerType = "";
        tier = "";
        usableStatus = "";
        coopStartTime = "";
        coopEndTime = "";
        crops = "";
        cropsName = "";
        annualTargetFrom = "";
        annualTargetTo = "";

        tv_city.setText(cityName);
        tv_area.setText(areaName);
        tv_county.setText(countyName);
        tv_crops.setText(cropsName);

        tv_start.setText(coopStartTime);
        tv_end.setText(coopEndTime);
        et_target_from.setText(annualTargetFrom);
        et_target_to.setText(annualTargetTo);

        tv_use.setTextColor(getResources().getColor(R.color.c_text_color));
        tv_unuse.setTextColor(getResources().getColor(R.color.c_text_color));
        tv_use.setBackgroundResource(R.drawable.button_shape_gray);
        tv_unuse.setBackgroundResource(R.drawable.button_shape_gray);
        region();
        param();
    }

    /**
     * Reads the edit boxes once more so the latest text is used even if a watcher did not run. It
     * then passes only ids, codes and raw strings to the listener; region, area, city, county and
     * crop display names are not passed.
     */
    private void confirm() {

        annualTargetFrom = et_target_from.getText().toString().trim();
        annualTargetTo = et_target_to.getText().toString().trim();

        onFilterCustomerListener.onFilterCustomerConfirm(regionId, areaId, cityId, countyId, customerType, tier, usableStatus, coopStartTime, coopEndTime, crops, annualTargetFrom, annualTargetTo);
    }

    /**
     * Joins the ids and names of the selected regions with commas, then drops the trailing comma.
     * For example, selected ids 2 and 5 give "2,5," and then "2,5"; a single id 7 gives "7"; no
     * selection leaves both strings empty.
     */
    private void getRegionInfo() {

        StringBuffer sb = new StringBuffer();
        StringBuffer sc = new StringBuffer();

        for (RegionData.ReturnDataBean item : regionList) {
            if (item.isSelect()) {
                sb.append(item.getId());
                sb.append(",");


                sc.append(item.getName());
                sc.append(",");
            }
        }
        regionId = sb.toString();
        regionName = sc.toString();
        if (regionId.length() > 1) {
            regionId = regionId.substring(0, regionId.length() - 1);
        }
        if (regionName.length() > 1) {
            regionName = regionName.substring(0, regionName.length() - 1);
        }
    }

    /**
     * Same joining as getRegionInfo, but it uses each selected item's code; for example, codes 3
     * and 13 give "3,13".
     */
    private void getCustomerType() {

        StringBuffer sb = new StringBuffer();

        for (ParamData.ReturnDataBean.DataBean item : customerTypeBeanList) {
            if (item.isSelect()) {
                sb.append(item.getCode());
                sb.append(",");

            }
        }
        customerType = sb.toString();
        if (customerType.length() > 1) {
            customerType = customerType.substring(0, customerType.length() - 1);
        }
    }

    /**
     * Builds tier from item names rather than ids, so the listener receives tier names joined with
     * commas.
     */
    private void getTier() {

        StringBuffer sb = new StringBuffer();

        for (ParamData.ReturnDataBean.TierBean item : tierBeanList) {
            if (item.isSelect()) {
                sb.append(item.getName());
                sb.append(",");

            }
        }
        tier = sb.toString();
        if (tier.length() > 1) {
            tier = tier.substring(0, tier.length() - 1);
        }
    }

    /**
     * Callback for the confirmed criteria. Every argument is a string, empty when nothing was
     * chosen for it, and multi-selections arrive comma-joined.
     */
    public interface OnFilterCustomerListener {
        void onFilterCustomerConfirm(String regionId, String areaId, String cityId, String countyId, String customerType, String tier, String usableStatus, String coopStartTime, String coopEndTime, String crops, String annualTargetFrom, String annualTargetTo);
    }

    /**
     * Backing data for the chip grids. Each list is handed to its adapter in initView, refilled in
     * place by region or param, and followed by a redraw.
     */
    private List<RegionData.ReturnDataBean> regionList = new ArrayList<>();
    private List<ParamData.ReturnDataBean.TierBean> tierBeanList = new ArrayList<>();
    private List<ParamData.ReturnDataBean.DataBean> customerTypeBeanList = new ArrayList<>();
    /**
     * Crop options are not shown as chips; the list is only forwarded to SelectCropsActivity.
     */
    private List<ParamData.ReturnDataBean.DataBean> cropsList = new ArrayList<>();
    FilterAdapter regionFilterAdapter;
    FilterCropsAdapter filterCustomerTypeAdapter;
    FilterTierAdapter filterTierAdapter;

    /**
     * Posts the device IMEI and the stored login name and password to the region endpoint, showing
     * a progress dialog until the request finishes. The response refills regionList.
     */
    private void region() {

        OkHttpUtils.post().url("https://server.example//api/rtci/region")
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
                    public void onResponse(String response) {
                        // The list is cleared before the return code is checked, so a non-zero
                        // code or a missing payload leaves the region grid empty.
                        regionList.clear();
                        BaseData baseData = new Gson().fromJson(response, BaseData.class);
                        // The body is parsed twice: first as BaseData to read the return code,
                        // then as RegionData for the items.
                        if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                            RegionData regionData = new Gson().fromJson(response, RegionData.class);
                            if (regionData != null && regionData.getReturnData() != null) {
                                regionList.addAll(regionData.getReturnData());
                            }
                        }

                        regionFilterAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }
                });
    }

    /**
     * Same request pattern as region, against the customer parameter endpoint. One response fills
     * tiers, crops and customer types.
     */
    private void param() {

        OkHttpUtils.post().url("https://server.example//api/rtci/customer/param")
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
                    public void onResponse(String response) {
                        // All three lists are emptied up front, so a failed return code clears
                        // every chip grid as well as the crop list.
                        tierBeanList.clear();
                        customerTypeBeanList.clear();
                        cropsList.clear();
                        BaseData baseData = new Gson().fromJson(response, BaseData.class);
                        if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                            ParamData paramData = new Gson().fromJson(response, ParamData.class);
                            if (paramData != null && paramData.getReturnData() != null) {
                                tierBeanList.addAll(paramData.getReturnData().getTier());
                                cropsList.addAll(paramData.getReturnData().getCrops());
                                // Customer types come from the server only when customerSource is
                                // neither "0" nor "2"; those two values use the fixed local lists
                                // built by getScpCustomerType and getScpQueryType. Tiers and crops
                                // always come from the response.
                                if ("0".equals(SalesCustomerAdminActivity.customerSource)) {
                                    customerTypeBeanList.addAll(getScpCustomerType());
                                } else if ("2".equals(SalesCustomerAdminActivity.customerSource)) {
                                    customerTypeBeanList.addAll(getScpQueryType());
                                } else {
                                    customerTypeBeanList.addAll(paramData.getReturnData().getCustomerType());
                                }
                            }
                        }
                        // The crop list gets no redraw because no grid shows it.
                        filterCustomerTypeAdapter.notifyDataSetChanged();
                        filterTierAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据，请稍候……");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }
                });
    }

    /**
     * Region chip adapter: shows the name and draws the selected or plain style from the item's
     * select flag. Taps are handled in initView, not here.
     */
    public class FilterAdapter extends BaseQuickAdapter<RegionData.ReturnDataBean, BaseViewHolder> {

        public FilterAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, RegionData.ReturnDataBean kindsItem) {

            TextView tv_name = baseViewHolder.getView(R.id.tv_name);

            tv_name.setText(kindsItem.getName());
            // The style is set in both branches because views are recycled; a chip reused from a
            // selected item would otherwise keep the green background.
            if (kindsItem.isSelect()) {
                tv_name.setBackgroundResource(R.drawable.button_shape_green_bg);
                tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                tv_name.setBackgroundResource(R.drawable.button_shape_gray);
                tv_name.setTextColor(mContext.getResources().getColor(R.color.c_text_color));
            }
        }
    }

    /**
     * Despite its name, this adapter draws the customer-type chips; the binding is the same as
     * FilterAdapter's, for DataBean items.
     */
    public class FilterCropsAdapter extends BaseQuickAdapter<ParamData.ReturnDataBean.DataBean, BaseViewHolder> {

        public FilterCropsAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, ParamData.ReturnDataBean.DataBean kindsItem) {

            TextView tv_name = baseViewHolder.getView(R.id.tv_name);

            tv_name.setText(kindsItem.getName());
            if (kindsItem.isSelect()) {
                tv_name.setBackgroundResource(R.drawable.button_shape_green_bg);
                tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                tv_name.setBackgroundResource(R.drawable.button_shape_gray);
                tv_name.setTextColor(mContext.getResources().getColor(R.color.c_text_color));
            }
        }
    }

    /**
     * Tier chip adapter, with the same selected and plain styling as the other two.
     */
    public class FilterTierAdapter extends BaseQuickAdapter<ParamData.ReturnDataBean.TierBean, BaseViewHolder> {

        public FilterTierAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, ParamData.ReturnDataBean.TierBean kindsItem) {

            TextView tv_name = baseViewHolder.getView(R.id.tv_name);

            tv_name.setText(kindsItem.getName());
            if (kindsItem.isSelect()) {
                tv_name.setBackgroundResource(R.drawable.button_shape_green_bg);
                tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                tv_name.setBackgroundResource(R.drawable.button_shape_gray);
                tv_name.setTextColor(mContext.getResources().getColor(R.color.c_text_color));
            }
        }
    }

    /**
     * Opens a month picker; true writes coopStartTime and tv_start, false writes coopEndTime and
     * tv_end. The picked date is formatted as a four-digit year, a dash and a two-digit month.
     */
    private void showDate(boolean b) {

        // The type array turns on only the first two columns, year and month. The range ends at
        // the current moment, so future months cannot be chosen, and the start bound is left to
        // the library default. Taps outside the picker do not close it, and both pickers use the
        // same title text.
        new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                if (b) {
                    coopStartTime = DateTimeHelper.formatDate("yyyy-MM", date);
                    tv_start.setText(coopStartTime);
                } else {
                    coopEndTime = DateTimeHelper.formatDate("yyyy-MM", date);
                    tv_end.setText(coopEndTime);
                }
            }
        }).setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(18)
                .setTitleSize(18)
                .setTitleText("合作起始时间")
                .setOutSideCancelable(false)
                .isCyclic(false)
                .setRangDate(null, Calendar.getInstance())
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(true)
                .build()
                .show();
    }

    /**
     * Fixed customer-type entries, all starting unselected, used in place of the server's list
     * when customerSource is "0". A new list is built on every call, so earlier selections are not
     * carried over.
     */
    private List<ParamData.ReturnDataBean.DataBean> getScpCustomerType() {
        List<ParamData.ReturnDataBean.DataBean> customerTypeBeanList = new ArrayList<>();
        customerTypeBeanList.add(new ParamData.ReturnDataBean.DataBean("3", "零售商", false));
        customerTypeBeanList.add(new ParamData.ReturnDataBean.DataBean("4", "合作社", false));
        customerTypeBeanList.add(new ParamData.ReturnDataBean.DataBean("5", "大农户", false));
        customerTypeBeanList.add(new ParamData.ReturnDataBean.DataBean("13", "政府采购", false));
        customerTypeBeanList.add(new ParamData.ReturnDataBean.DataBean("6", "其他", false));
        return customerTypeBeanList;
    }

    /**
     * Two fixed unselected entries used as the customer types when customerSource is "2".
     */
    private List<ParamData.ReturnDataBean.DataBean> getScpQueryType() {
        List<ParamData.ReturnDataBean.DataBean> customerTypeBeanList = new ArrayList<>();
        customerTypeBeanList.add(new ParamData.ReturnDataBean.DataBean("10", "SCP", false));
        customerTypeBeanList.add(new ParamData.ReturnDataBean.DataBean("11", "CP", false));
        return customerTypeBeanList;
    }
}
