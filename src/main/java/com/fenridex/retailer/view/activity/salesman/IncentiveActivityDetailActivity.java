/*
 * Shows one participation in an incentive activity and lets the user approve or reject it. The
 * intent extras drive it: "id" picks the record to load and is sent again with the decision, and
 * "region" fills the area line. A "stateId" of "2" or "3" hides ll2; these are the same codes the
 * approve and reject buttons send as auditResult. A detail request fills the text views, a
 * three-column image grid and a vertical video list. Taps on either list reach onItemClick, which
 * opens a photo viewer for an image or a web view for a video, and a successful decision closes
 * the screen.
 */
package com.fenridex.retailer.view.activity.salesman;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.WebviewActivity;
import com.fenridex.retailer.view.activity.complaint.PhotoViewActivity;
import com.fenridex.retailer.view.activity.salesman.bean.IncentiveActivityDetailData;
import com.fenridex.retailer.view.activity.salesman.bean.IncentiveApproveData;
import com.lorritra.library.application.MyDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class IncentiveActivityDetailActivity extends AppBaseActivity implements  BaseQuickAdapter.OnItemClickListener {
    TextView tvTitle;
    ImageView iv_back;
    TextView tv_activity_no,tv_activity_title,tv_activity_time,tv_activity_area,tv_activity_dec;
    /**
     * Player links indexed by video position: a tap on video row N opens entry N, so this list
     * must be refilled together with the video adapter and in the same order.
     */
    List<String> videoPlayerUrls = new ArrayList<>();
    RecyclerView recyclerView,rv_video;
    InventiveImageAdapter inventiveImageAdapter;
    InventiveVideoAdapter inventiveVideoAdapter;
    EditText et_remark;
    Button tv_sure,tv_reject;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_incentive_detail);
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        iv_back = findViewById(R.id.iv_back);
        tvTitle.setText(getStringById(R.string.str_menu_item_activity_approve));
        LinearLayout ll2 = findViewById(R.id.ll2);
        // The launching intent must carry extras, since getExtras() is read here and in later
        // handlers with no null check.
        String stateId = getIntent().getExtras().getString("stateId");
        if("2".equals(stateId)||"3".equals(stateId)){
            ll2.setVisibility(View.GONE);
        }
        tv_activity_no = findViewById(R.id.tv_activity_no);
        tv_activity_title = findViewById(R.id.tv_activity_title);
        tv_activity_time = findViewById(R.id.tv_activity_time);
        tv_activity_area = findViewById(R.id.tv_activity_area);
        tv_activity_dec = findViewById(R.id.tv_activity_dec);
        //图片列表
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        inventiveImageAdapter = new InventiveImageAdapter(R.layout.item_incentive_activity_image);
        // The image grid and the video list both report to this activity, so onItemClick tells
        // them apart by the clicked view's id.
        inventiveImageAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(inventiveImageAdapter);
        //视频列表
        rv_video = findViewById(R.id.rv_video);
        rv_video.setHasFixedSize(true);
        rv_video.setNestedScrollingEnabled(false);
        rv_video.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        inventiveVideoAdapter = new InventiveVideoAdapter( R.layout.item_incentive_activity_video);
        inventiveVideoAdapter.setOnItemClickListener(this);
        rv_video.setAdapter(inventiveVideoAdapter);
        et_remark = findViewById(R.id.et_remark);
        tv_sure = findViewById(R.id.tv_sure);
        tv_reject = findViewById(R.id.tv_reject);
        // The detail load starts as soon as the views exist, keyed by the "id" extra.
        activityDetail(getIntent().getExtras().getString("id"));
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        tv_reject.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sure:
                String remark = et_remark.getText().toString().trim();
                approveActivity(getIntent().getExtras().getString("id"),"2",remark);
                break;
            case R.id.tv_reject:
                String remark1 = et_remark.getText().toString().trim();
                if(TextUtils.isEmpty(remark1)){
                    MyDialog.showToast(this,"请输入备注信息");
                    return;
                }
                approveActivity(getIntent().getExtras().getString("id"),"3",remark1);
                break;


        }
    }

    /**
     * 激励活动详情接口
     */
    private void activityDetail(String id) {
        AjaxParams params = new AjaxParams();
        params.put("username", MyApp.getSharedUserName());
        params.put("password", MyApp.getSharedPassword());
        params.put("participateId", id);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(1000 * 90);
        fh.post("https://reward-service.example//api/rtci/activityDetail", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                MyDialog.dismissProgressDialog();
                super.onSuccess(t);
                    IncentiveActivityDetailData incentiveBaseData = new Gson().fromJson(t.toString(), IncentiveActivityDetailData.class);
                    if (incentiveBaseData != null) {
                       if(incentiveBaseData.getReturnData()!=null) {
                           IncentiveActivityDetailData.ReturnDataBean data = incentiveBaseData.getReturnData();
                           // The area line comes from the "region" extra, not from the response.
                           tv_activity_no.setText("NO."+data.getParticipateId());
                           tv_activity_title.setText(data.getName());
                           tv_activity_time.setText(data.getParticipateTime());
                           tv_activity_area.setText(getIntent().getExtras().getString("region"));
                           tv_activity_dec.setText(data.getMsg());
                           inventiveImageAdapter.setNewData(data.getImages());
                           inventiveVideoAdapter.setNewData(data.getVideos());
                           // Clearing before adding keeps a reload from leaving earlier links that
                           // would shift the position match with the video adapter.
                           videoPlayerUrls.clear();
                           videoPlayerUrls.addAll(data.getVideoPlayerUrls());
                       }
                    }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                MyDialog.dismissProgressDialog();
                MyDialog.showToast(getApplication(), strMsg);
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
                MyDialog.showProgressDialog(IncentiveActivityDetailActivity.this, "", "正在获取数据...");
            }
        });
    }

    /**
     * 活动审核接口
     */
    private void approveActivity(String participateId,String auditResult,String auditMsg) {
        AjaxParams params = new AjaxParams();
        params.put("username", MyApp.getSharedUserName());
        params.put("password", MyApp.getSharedPassword());
        params.put("participateId", participateId);
        params.put("auditResult", auditResult);
        if(!TextUtils.isEmpty(auditMsg))
        params.put("auditMsg", auditMsg);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(1000 * 90);
        fh.post("https://reward-service.example//api/rtci/auditActivity", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                MyDialog.dismissProgressDialog();
                super.onSuccess(t);
                IncentiveApproveData incentiveBaseData = new Gson().fromJson(t.toString(), IncentiveApproveData.class);
                if (incentiveBaseData != null) {
                   if(("0").equals(incentiveBaseData.getReturnCode())){
                       MyDialog.showToast(IncentiveActivityDetailActivity.this,"审核成功");
                       finish();
                   }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                MyDialog.dismissProgressDialog();
                MyDialog.showToast(getApplication(), strMsg);
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
                MyDialog.showProgressDialog(IncentiveActivityDetailActivity.this, "", "正在获取数据...");
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()){
            case R.id.layout_image:
                String imageUrl = (String) adapter.getItem(position);
                startActivity(new Intent(this, PhotoViewActivity.class)
                        .putExtra("imageUrl", imageUrl));
                break;
            case R.id.layout_video:
                startActivity(new Intent(this, WebviewActivity.class).putExtra("url",videoPlayerUrls.get(position)));
                break;
        }
    }

    /**
     * Binds each video entry to its cover image only; the playable link is looked up separately in
     * videoPlayerUrls.
     */
    class InventiveVideoAdapter extends BaseQuickAdapter<IncentiveActivityDetailData.ReturnDataBean.VideosBean, BaseViewHolder> {
        public InventiveVideoAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, IncentiveActivityDetailData.ReturnDataBean.VideosBean item) {
            SimpleDraweeView simpleDraweeView = helper.getView(R.id.simpleDraweeView);
            simpleDraweeView.setImageURI(item.getCoverImgUrl());
        }
    }

    /**
     * Each item is an image URL string, loaded straight into the row's drawee view.
     */
    class InventiveImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public InventiveImageAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            SimpleDraweeView simpleDraweeView = helper.getView(R.id.simpleDraweeView);
            simpleDraweeView.setImageURI(item);
        }
    }
}
