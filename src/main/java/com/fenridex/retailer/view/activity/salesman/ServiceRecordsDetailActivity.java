/*
 * Form for creating a service record for a dealer and posting it to the server. The dealer is
 * picked in ServiceRecordsSelectDealerActivity (request 1), which fills the customer fields and
 * orgId. Start and end dates come from date pickers, and the record type comes from a dictionary
 * loaded by queryDict. Up to three photos are picked through PictureSelector (request 2) and each
 * is uploaded at once, so local paths in imgIdsLocal and server ids in imgIds are kept slot by
 * slot. addVisitlog checks the required fields in a fixed order before posting everything, and it
 * finishes the screen when returnCode is 0.
 */
package com.fenridex.retailer.view.activity.salesman;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.GlideEngine;
import com.fenridex.retailer.view.activity.complaint.PhotoViewActivity;
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.fenridex.retailer.view.activity.salesman.bean.CommTypeData;
import com.fenridex.retailer.view.activity.salesman.bean.ServiceRecordSelectDealerData;
import com.fenridex.retailer.view.activity.salesman.bean.UploadFileData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.DateTimeHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 服务记录 页面
 */
public class ServiceRecordsDetailActivity extends AppBaseActivity {

    private TextView tv_customer_no;
    private TextView tv_customer_name;
    private TextView tv_customer_type;
    private TextView tv_customer_linkman;
    private TextView tv_customer_phone;
    private TextView tv_customer_address;
    private TextView tv_customer_detail_address;
    private TextView tv_start;
    private TextView tv_end;
    private EditText et_times;
    private TextView tv_record_type;
    private EditText et_remark;
    private Button btn_cancle;
    private Button btn_confirm;
    private RecyclerView recyclerView;
    /**
     * Its data list is imgIdsLocal itself, handed over by setNewData, so changes to that list show
     * after notifyDataSetChanged.
     */
    ImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_service_records_detail);
    }


    @Override
    protected void initView() {
        setHeader(getStringById(R.string.str_menu_item_create_service_recorde), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        tv_customer_no = (TextView) findViewById(R.id.tv_customer_no);
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        tv_customer_type = (TextView) findViewById(R.id.tv_customer_type);
        tv_customer_linkman = (TextView) findViewById(R.id.tv_customer_linkman);
        tv_customer_phone = (TextView) findViewById(R.id.tv_customer_phone);
        tv_customer_address = (TextView) findViewById(R.id.tv_customer_address);
        tv_customer_detail_address = (TextView) findViewById(R.id.tv_customer_detail_address);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        et_times = (EditText) findViewById(R.id.et_times);
        tv_record_type = (TextView) findViewById(R.id.tv_record_type);
        et_remark = (EditText) findViewById(R.id.et_remark);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        imageAdapter = new ImageAdapter(R.layout.item_iamge_complaint);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // An empty string marks the add-photo placeholder, so tapping it starts a pick for
                // that slot; a filled slot opens the stored local path in the photo viewer.
                if (TextUtils.isEmpty(imgIdsLocal.get(position))) {
                    imagePosition = position;
                    getPic();
                } else {
                    startActivity(new Intent(ServiceRecordsDetailActivity.this, PhotoViewActivity.class).putExtra("imagePath", imgIdsLocal.get(position)));
                }
            }
        });

        imageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // With three photos there is no placeholder, so one is appended before removing;
                // e.g. ["a","b","c"], delete 1 → ["a","b","c",""] → ["a","c",""].
                if (imgIdsLocal.size() == 3 && !TextUtils.isEmpty(imgIdsLocal.get(2))) {
                    imgIdsLocal.add("");
                }

                // 上传失败的图片没有对应的服务端id
                if (position < imgIds.size()) {
                    imgIds.remove(position);
                }
                // Only filled slots show the delete icon, so the position here never points at the
                // placeholder.
                imgIdsLocal.remove(position);
                imageAdapter.notifyDataSetChanged();

            }
        });

        // The grid starts with a single placeholder slot.
        imgIdsLocal.add("");
        imageAdapter.setNewData(imgIdsLocal);
        // Loads record types up front so showType usually has them ready.
        queryDict();
    }

    private void getPic() {
        // The chosen image comes back in onActivityResult under request code 2, which fills the
        // slot stored in imagePosition.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(1)// 单选
                .isCamera(true)// 是否显示拍照按钮
                .enableCrop(false)// 是否裁剪
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(2);//结果回调onActivityResult code
    }


    @Override
    protected void setListener() {
        tv_customer_no.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        tv_record_type.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_customer_no://客户id
                // Request code 1 is handled in onActivityResult, which reads the "dealerBean"
                // extra.
                openActivityForResult(ServiceRecordsDetailActivity.this, ServiceRecordsSelectDealerActivity.class, 1);
                break;
            case R.id.tv_start://开始

                showDate(true);

                break;
            case R.id.tv_end://结束

                showDate(false);
                break;
            case R.id.tv_record_type://记录类型

                showType();
                break;
            case R.id.btn_confirm://确定

                addVisitlog();


                break;
            case R.id.btn_cancle:
                finish();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both cases run only on RESULT_OK, so cancelling the dealer or image picker leaves the
        // form unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1://经销商
                    ServiceRecordSelectDealerData.ReturnDataBean dealerBean = (ServiceRecordSelectDealerData.ReturnDataBean) data.getSerializableExtra("dealerBean");
                    tv_customer_no.setText(dealerBean.getCustomerId());
                    tv_customer_name.setText(dealerBean.getCustomerName());
                    tv_customer_type.setText(dealerBean.getCustomerTypeName());
                    tv_customer_linkman.setText(dealerBean.getContact());
                    tv_customer_phone.setText(dealerBean.getMobile());
                    // Province, city and county names are concatenated with no separator.
                    tv_customer_address.setText(dealerBean.getProvinceName() + dealerBean.getCityName() + dealerBean.getCountyName());
                    tv_customer_detail_address.setText(dealerBean.getAddress());
                    // orgId, not the displayed customer id, is what addVisitlog submits and
                    // checks.
                    orgId = dealerBean.getOrgId();
                    break;
                case 2:
                    //图片选择结果回调

                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    // Replaces the placeholder at imagePosition with the picked path, uploads it,
                    // then appends a new placeholder while fewer than three slots exist; e.g. [""]
                    // at 0 → ["p1"] → ["p1",""]. After a third photo no placeholder is added,
                    // which caps the photos at three. The grid is refreshed by the upload
                    // callbacks.
                    if (images.size() > 0) {

                        imgIdsLocal.remove(imagePosition);
                        imgIdsLocal.add(imagePosition, images.get(0).getPath());
                        File file = new File(images.get(0).getPath());
                        uploadImage(file);


                        if (imgIdsLocal.size() < 3) {
                            imgIdsLocal.add("");
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Both dates hold "yyyy-MM-dd" strings set only by the picker callback and stay null until
     * chosen, which addVisitlog rejects.
     */
    private String startDate;
    private String endDate;

    /**
     * @param isStart true：开始时间   false：结束时间
     */
    private void showDate(final boolean isStart) {
        // This local Calendar is the picker's upper bound, so no date after today can be chosen;
        // it shadows the endDate field.
        Calendar endDate = Calendar.getInstance();//系统当前时间
        String timePicker;
        if (isStart) {
            timePicker = "开始时间";
        } else {
            timePicker = "结束时间";
        }

        //时间选择器
        TimePickerView pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                if (isStart) {
                    // Qualified with the outer instance so the field is written, not the shadowing
                    // local Calendar.
                    ServiceRecordsDetailActivity.this.startDate = DateTimeHelper.formatDate("yyyy-MM-dd", date);
                    tv_start.setText(ServiceRecordsDetailActivity.this.startDate);
                } else {

                    ServiceRecordsDetailActivity.this.endDate = DateTimeHelper.formatDate("yyyy-MM-dd", date);
                    tv_end.setText(ServiceRecordsDetailActivity.this.endDate);
                }
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})//年月日时分秒
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(18)
                .setTitleSize(18)
                .setTitleText(timePicker)
                .setOutSideCancelable(false)
                .isCyclic(false)
                .setRangDate(null, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(true)
                .build();
        // Only year, month and day are shown, so the chosen time of day is dropped by the date
        // format.
        pvCustomTime.show();

    }

    /**
     * The dictionary id of the chosen record type; the visible text is only the name.
     */
    private String commTypeId;

    private void showType() {
        // If the dictionary is not loaded yet, it is fetched again and the user must tap once
        // more.
        if (comTypeList.isEmpty()) {
            MyDialog.showToast(this, "获取记录类型失败，请稍后重试");
            queryDict();
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tv_record_type.setText(comTypeList.get(options1).getName());
                // Only the first picker level is used, since setPicker gets a single flat list.
                commTypeId = comTypeList.get(options1).getId();
            }
        })
                .build();
        pvOptions.setPicker(comTypeList);
        pvOptions.show();
    }


    /**
     * Filled by queryDict; showType reads it by picker index.
     */
    private List<CommTypeData.ReturnDataBean.CommTypeBean> comTypeList = new ArrayList<>();

    private void queryDict() {

        Map<String, String> params = new HashMap<>();
        // Each request carries the device IMEI, the stored password and the login name as form
        // parameters.
        params.put("IMEI_number", MyApp.getIMEI());
        params.put("Password", MyApp.getSharedPassword());
        params.put("Username", MyApp.getLoginName());
        params.put("type", "1");
        OkHttpUtils.post().url("https://api-host.example//api/rtci/dict").params(params).build().execute(new StringCallback() {


            @Override
            public void onError(Call call, Exception e) {
                // A failed fetch is only logged; comTypeList stays as it was and showType retries
                // when it is empty.
                e.printStackTrace();

            }

            @Override
            public void onResponse(String response) {


                BaseData baseData = new Gson().fromJson(response, BaseData.class);
                // The response is parsed twice: first as BaseData to read returnCode, then as
                // CommTypeData for the payload.
                if (Integer.parseInt(baseData.getReturnCode()) == 0) {
                    CommTypeData commTypeData = new Gson().fromJson(response, CommTypeData.class);
                    if (commTypeData != null && commTypeData.getReturnData() != null) {

                        // Clearing first keeps repeated fetches from stacking duplicate types.
                        comTypeList.clear();
                        comTypeList.addAll(commTypeData.getReturnData().getCommType());
                    }

                }


            }


            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });

    }

    /**
     * Set only by the dealer result in onActivityResult.
     */
    private String orgId;//客户id

    private void addVisitlog() {

        Map<String, String> params = new HashMap<>();
        params.put("IMEI_number", MyApp.getIMEI());
        params.put("Password", MyApp.getSharedPassword());
        params.put("Username", MyApp.getLoginName());
        // Fields are checked in order (dealer, start, end, visit count, type, remark); the first
        // empty one shows that view's hint as a toast and returns before any request is sent.
        if (TextUtils.isEmpty(orgId)) {
            MyDialog.showToast(this, tv_customer_no.getHint().toString());
            return;
        }
        params.put("orgId", orgId);

        if (TextUtils.isEmpty(startDate)) {
            MyDialog.showToast(this, tv_start.getHint().toString());
            return;
        }
        params.put("fromTime", startDate);

        if (TextUtils.isEmpty(endDate)) {
            MyDialog.showToast(this, tv_end.getHint().toString());
            return;
        }
        params.put("toTime", endDate);

        // The count is sent as typed, with no numeric parsing.
        String timesString = et_times.getText().toString();

        if (TextUtils.isEmpty(timesString)) {
            MyDialog.showToast(this, et_times.getHint().toString());
            return;
        }
        params.put("visitCount", timesString);

        if (TextUtils.isEmpty(commTypeId)) {
            MyDialog.showToast(this, tv_record_type.getHint().toString());
            return;
        }
        params.put("commTypeId", commTypeId);
        String visitLogString = et_remark.getText().toString();

        if (TextUtils.isEmpty(visitLogString)) {
            MyDialog.showToast(this, et_remark.getHint().toString());
            return;
        }
        // Photos are optional: imgIds may be empty and is not checked.
        params.put("visitLog", visitLogString);
        // The ids of the photos uploaded so far, comma-joined.
        params.put("imgIds", TextUtils.join(",", imgIds));


        OkHttpUtils.post().url("https://api-host.example//api/rtci/visitlog/add").params(params).build().execute(new StringCallback() {


            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();

            }

            @Override
            public void onResponse(String response) {


                BaseData baseData = new Gson().fromJson(response, BaseData.class);
                // On returnCode 0 the screen finishes; returnMsg is toasted either way.
                if (Integer.parseInt(baseData.getReturnCode()) == 0) {

                    finish();
                }
                MyDialog.showToast(ServiceRecordsDetailActivity.this, baseData.getReturnMsg());

            }


            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The progress dialog opened here is closed in onAfter.
                MyDialog.showProgressDialog(ServiceRecordsDetailActivity.this, "", "正在获取数据，请稍候……");

            }

            @Override
            public void onAfter() {
                super.onAfter();
                MyDialog.dismissProgressDialog();
            }
        });

    }


    /**
     * Server ids of uploaded photos, placed by slot index as uploads succeed.
     */
    List<String> imgIds = new ArrayList<>();
    /**
     * Local file paths by slot, with "" as the add-photo placeholder; this list is also the
     * adapter's data.
     */
    List<String> imgIdsLocal = new ArrayList<>();
    /**
     * The slot being filled by the current pick and upload; shared by onActivityResult, the upload
     * callbacks and removeFailedImage.
     */
    private int imagePosition;//0 1 2

    // 图片上传
    private void uploadImage(File file) {
        // Multipart post carrying the credentials plus the image as the "file" part.
        OkHttpUtils.post()
                .url("https://api-host.example//api/rtci/uploadVisitLogFile")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addFile("file", file.getName(), file)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        // On a network failure the picked path is dropped from its slot.
                        removeFailedImage("图片上传失败");
                    }

                    @Override
                    public void onResponse(String response) {

                        UploadFileData uploadPhotoData = new Gson().fromJson(response, UploadFileData.class);

                        // Here returnCode is compared as a string, while the other callbacks parse
                        // it as an int.
                        if ("0".equals(uploadPhotoData.getReturnCode())) {

                            // Removes any id already stored at this slot index before the new one
                            // is inserted there.
                            if (imgIds.size() - 1 >= imagePosition) {
                                imgIds.remove(imagePosition);
                            }


                            // On success returnMsg carries the server id of the uploaded file, not
                            // a message. If imgIds is shorter than the slot index, the id goes at
                            // its end.
                            imgIds.add(Math.min(imagePosition, imgIds.size()), uploadPhotoData.getReturnMsg());

                        } else {
                            removeFailedImage(uploadPhotoData.getReturnMsg());
                        }

                        // Refreshes the grid so the path placed in onActivityResult, or the slot
                        // removal, becomes visible.
                        imageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(ServiceRecordsDetailActivity.this, "", "正在上传图片...");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }

                });
    }

    /**
     * Drops the path at imagePosition and restores a placeholder if none is left; e.g.
     * ["p1","p2","p3"] failing at 2 → ["p1","p2"] → ["p1","p2",""], while ["p1",""] failing at 0 →
     * [""] gains no second placeholder.
     */
    private void removeFailedImage(String msg) {
        imgIdsLocal.remove(imagePosition);
        if (!imgIdsLocal.contains("")) {
            imgIdsLocal.add("");
        }
        imageAdapter.notifyDataSetChanged();
        MyDialog.showToast(this, msg);
    }

    public class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public ImageAdapter(int layoutResId) {
            super(layoutResId);

        }

        @Override
        protected void convert(BaseViewHolder helper, String s) {
            ImageView ivDelete = helper.getView(R.id.iv_delete);
            SimpleDraweeView ivPhoto = helper.getView(R.id.iv_whole_goods_show_photo);

            if (TextUtils.isEmpty(s)) {
                ivPhoto.setImageURI("");
                ivDelete.setVisibility(View.GONE);
            } else {
                ivDelete.setVisibility(View.VISIBLE);
                ivPhoto.setImageURI(Uri.parse("file://" + s));
            }

            // Routes delete taps to the item child click listener set in initView.
            helper.addOnClickListener(R.id.iv_delete)
            ;
        }
    }
}
