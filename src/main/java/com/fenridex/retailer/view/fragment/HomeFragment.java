/*
 * Builds the home screen as a vertical list of menu sections made from banner and notice data
 * fetched over HTTP, and sends taps on menu icons to the matching feature screens. When the view
 * is created, findView wires up the list, pull-to-refresh and click handlers, then fires the
 * banner and notice requests. Each of those requests adds one to a shared counter when it
 * finishes, and the menu is rebuilt only once both have reported. Every resume separately asks for
 * the unread-notice count to show or hide an indicator icon. A picker dialog can ask the fragment
 * to rebuild the menu from the cached lists, and a download entry runs a background task that
 * reports back through a Handler.
 */
package com.fenridex.retailer.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseFragment;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.HomeMenuUtils;
import com.fenridex.retailer.suppport.runnable.DownloadDataRunnable;
import com.fenridex.retailer.view.activity.BillConfirmActivity;
import com.fenridex.retailer.view.activity.IntegralManageActivity;
import com.fenridex.retailer.view.activity.InventoryManageActivity;
import com.fenridex.retailer.view.activity.NoticeListActivity;
import com.fenridex.retailer.view.activity.QuestionnaireActivity;
import com.fenridex.retailer.view.activity.RebateManageActivity;
import com.fenridex.retailer.view.activity.ReceiveManageActivity;
import com.fenridex.retailer.view.activity.ReportManageActivity;
import com.fenridex.retailer.view.activity.ResultActivity;
import com.fenridex.retailer.view.activity.ReturnBillManageActivity;
import com.fenridex.retailer.view.activity.SendActivity;
import com.fenridex.retailer.view.activity.TransferManageActivity;
import com.fenridex.retailer.view.activity.UploadBatchActivity;
import com.fenridex.retailer.view.activity.WebviewActivity;
import com.fenridex.retailer.view.activity.bean.BannerData;
import com.fenridex.retailer.view.activity.bean.HomeBean;
import com.fenridex.retailer.view.activity.bean.NoticeData;
import com.fenridex.retailer.view.activity.complaint.ComplaintListActivity;
import com.fenridex.retailer.view.activity.customer.CustomerAdminActivity;
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.fenridex.retailer.view.activity.entity.NotReadData;
import com.fenridex.retailer.view.activity.more.LogFeedbackActivity;
import com.fenridex.retailer.view.activity.salesman.IncentiveActivityListActivity;
import com.fenridex.retailer.view.activity.salesman.InventoryAuditActivity;
import com.fenridex.retailer.view.activity.salesman.RebateAppealActivity;
import com.fenridex.retailer.view.activity.salesman.SalesCustomerAdminActivity;
import com.fenridex.retailer.view.activity.salesman.TransferAuditActivity;
import com.fenridex.retailer.view.activity.salesman.adper.HomeMenuAdapter;
import com.lorritra.library.application.MyDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Implements the listener so that SetCommonMenuFragment, opened from the add icon, can call
 * refreshMenu back on this fragment.
 */
public class HomeFragment extends AppBaseFragment implements SetCommonMenuFragment.OnRefreshMenuListener {

    /**
     * Backing list for the menu adapter. initHomeMenuData and refreshMenu clear it, refill it from
     * HomeMenuUtils and then notify the adapter.
     */
    List<HomeBean> homeBeans = new ArrayList<>();
    private HomeMenuAdapter homeMenuAdapter;

    private ImageView iv_new_info;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Banner results from the last banner response. They are kept between requests so that
     * refreshMenu can rebuild the menu without a network call.
     */
    List<BannerData.ReturnDataBean> banerList = new ArrayList<>();
    /**
     * Notice results from the last notice response, kept for the same reason as the banner list.
     */
    List<NoticeData.ReturnDataBean> noticeList = new ArrayList<>();
    // Counts finished banner/notice requests; the menu is rebuilt once both are in
    private int requestTimes = 0;
    /**
     * One Bundle is shared by every menu launch. Keys put for one entry, for example operate type
     * "2" and subtype "5" for the transfer screen, stay in it. A later launch that sets nothing,
     * such as the report screen, therefore receives whatever was put last.
     */
    Bundle tempBundle = new Bundle();

    /**
     * A new instance is created on every tap of the add icon.
     */
    private SetCommonMenuFragment setCommonMenuFragment;
    private RecyclerView rv_home_menu;

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so the unread indicator is checked again
        // each time the fragment returns to the foreground.
        queryNotReadOrganAfficheAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home1, container,
                false);
        findView(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Both ids lead to the notice list. In this fragment, only ivUpdate is given this
        // listener.
        switch (view.getId()) {
            case R.id.ivUpdate:
            case R.id.scrollBanner://通知列表
                startActivity(new Intent(getActivity(), NoticeListActivity.class));
                break;
        }
    }

    /**
     * Does all view setup and starts the initial data load, so it must run once per created view
     * before any callback touches swipeRefreshLayout or iv_new_info.
     */
    private void findView(View view) {
        iv_new_info=view.findViewById(R.id.iv_new_info);
        rv_home_menu=view.findViewById(R.id.rv_home_menu);
        rv_home_menu.setLayoutManager(new LinearLayoutManager(getActivity()));
        ImageView ivUpdate=imageViewInit(view,R.id.ivUpdate);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.c_blue1);
        ivUpdate.setOnClickListener(this);
        // The adapter starts out over the empty homeBeans list. It gets content once both requests
        // have completed.
        homeMenuAdapter=new HomeMenuAdapter(homeBeans);
        rv_home_menu.setAdapter(homeMenuAdapter);
        // The counter is reset before the two initial requests are issued, so that their two
        // completions bring it to exactly 2.
        requestTimes = 0;
        queryBannerAction();
        queryOrganAfficheAction();
        // A pull-to-refresh issues both requests again and sets the counter back to 0, so the next
        // pair of completions can reach 2. Whichever request finishes stops the spinner in its
        // onAfter.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryBannerAction();
                queryOrganAfficheAction();
                requestTimes = 0;
            }
        });
        // Menu items are identified by the drawable resource id the adapter reports, not by list
        // position. Each case matches one icon.
        homeMenuAdapter.setOnSubRecycleViewItemClickListener(menuNameId -> {
            switch (menuNameId){
                case R.drawable.home_menu_source:
                    openActivity(getActivity(), ResultActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_transfer://转经销商
                    // Transfer, sale, receive, return and bill confirmation are gated by hasPK.
                    // When it is false, a tip toast is shown and no screen opens. The inventory
                    // entry is not gated.
                    if (!hasPK()) {
                        MyDialog.showToast(getActivity(), getStringById(R.string.textview_pk_tips));
                        return;
                    }
                    // Operate type and subtype go in as strings. The transfer screen gets "2"/"5",
                    // sale "1"/"23", receive "3"/"25", return "7"/"26" and inventory "9"/"99".
                    tempBundle.putString("EXTRA_OPERATETYPE", "2");
                    tempBundle.putString("EXTRA_OPERATESUBTYPE", "5");
                    openActivity(getActivity(), TransferManageActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_send://销售
                    if (!hasPK()) {
                        MyDialog.showToast(getActivity(), getStringById(R.string.textview_pk_tips));
                        return;
                    }
                    tempBundle.putString("EXTRA_OPERATETYPE", "1");
                    tempBundle.putString("EXTRA_OPERATESUBTYPE", "23");
                    openActivity(getActivity(), SendActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_receive_confirm://收货确认
                    if (!hasPK()) {
                        MyDialog.showToast(getActivity(), getStringById(R.string.textview_pk_tips));
                        return;
                    }
                    tempBundle.putString("EXTRA_OPERATETYPE", "3");
                    tempBundle.putString("EXTRA_OPERATESUBTYPE", "25");
                    openActivity(getActivity(), ReceiveManageActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_return://退货
                    if (!hasPK()) {
                        MyDialog.showToast(getActivity(), getStringById(R.string.textview_pk_tips));
                        return;
                    }
                    tempBundle.putString("EXTRA_OPERATETYPE", "7");
                    tempBundle.putString("EXTRA_OPERATESUBTYPE", "26");
                    openActivity(getActivity(), ReturnBillManageActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_inventory://盘点
                    tempBundle.putString("EXTRA_OPERATETYPE", "9");
                    tempBundle.putString("EXTRA_OPERATESUBTYPE", "99");
                    openActivity(getActivity(), InventoryManageActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_report://报表
                    openActivity(getActivity(), ReportManageActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_integral://积分
                    openActivity(getActivity(), IntegralManageActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_rebate://返利管理
                    openActivity(getActivity(), RebateManageActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_inventory_audit://库存审核
                    openActivity(getActivity(), InventoryAuditActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_transfer_audit://转经销商审核
                    openActivity(getActivity(), TransferAuditActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_customer_manage_sales://客户管理
                    openActivity(getActivity(), SalesCustomerAdminActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_creat_customer://新建客户
                    openActivity(getActivity(), CustomerAdminActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_bill_confirm://票据确认
                    if (!hasPK()) {
                        MyDialog.showToast(getActivity(), getStringById(R.string.textview_pk_tips));
                        return;
                    }
                    openActivity(getActivity(), BillConfirmActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_rebate_appeal://返利申诉
                    openActivity(getActivity(), RebateAppealActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_questionnaire://调查问卷
                    openActivity(getActivity(), QuestionnaireActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_incentive_activity://激励活动
                    openActivity(getActivity(), IncentiveActivityListActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_complaint://投诉提报
                    openActivity(getActivity(), ComplaintListActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_rebate_info://返利信息
                    // This entry and the five after it open nothing and only show the generic tip
                    // string.
                    MyDialog.showToast(getActivity(), getStringById(R.string.textview_tips));
                    break;
                case R.drawable.home_menu_item_business_manage://business管理
                    MyDialog.showToast(getActivity(), getStringById(R.string.textview_tips));
                    break;
                case R.drawable.home_menu_item_partner://小伙伴
                    MyDialog.showToast(getActivity(), getStringById(R.string.textview_tips));
                    break;
                case R.drawable.home_menu_item_all_rounder://全能侠
                    MyDialog.showToast(getActivity(), getStringById(R.string.textview_tips));
                    break;
                case R.drawable.home_menu_item_flight_defense://飞防
                    MyDialog.showToast(getActivity(), getStringById(R.string.textview_tips));
                    break;
                case R.drawable.home_menu_item_sales_manage://销售管理
                    MyDialog.showToast(getActivity(), getStringById(R.string.textview_tips));
                    break;
                case R.drawable.home_menu_item_upload_batch://上传批号
                    openActivity(getActivity(), UploadBatchActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_download:
                    // This entry starts the background data download instead of opening a screen.
                    download();
                    break;
                case R.drawable.home_menu_item_upload_log:
                    openActivity(getActivity(), LogFeedbackActivity.class,tempBundle);
                    break;
                case R.drawable.home_menu_item_data_manage:
                    // Opens a web page whose query string carries the current user's sales value
                    // and access token. Both are read from MyApp at the moment of the tap, and the
                    // page gets a fixed title.
                    Intent intent=new Intent(getActivity(),WebviewActivity.class);
                    intent.putExtra("url", String.format("https://retail.example/RTCI/BZTAPPDataReporter/scpReporter.html?sales=%s&token=%s", MyApp.getUser_2().getSales(), MyApp.getUser_2().getAccessToken()));
                    intent.putExtra("title","数据管理");
                    startActivity(intent);
                    break;
            }
        });
        // A child click on the add icon opens the menu-picker dialog through the child fragment
        // manager. It registers this fragment so that its refreshMenu is called back.
        homeMenuAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            switch (view1.getId()){
                case R.id.iv_add:
                    setCommonMenuFragment=SetCommonMenuFragment.newInstance(null,null);
                    setCommonMenuFragment.setOnRefreshMenuListener(this);
                    setCommonMenuFragment.show(getChildFragmentManager(),"setCommonMenuFragment");
                    break;
            }
        });
    }

    /**
     * Returns false only when getHasStockCheck() is exactly "0". Because the test is
     * "0".equals(value), the values "1", "" and null all give true.
     */
    private boolean hasPK() {
        return !"0".equals(MyApp.getUser_2().getHasStockCheck());
    }

    private void initHomeMenuData(){
        // Only the completion that brings the count to exactly 2 rebuilds the menu. At 1 it waits.
        // Any count above 2 also does nothing, so extra completions without a reset are ignored.
        if(requestTimes == 2) {
            homeBeans.clear();
            homeBeans.addAll(HomeMenuUtils.getHomeBeans(banerList, noticeList));
            homeMenuAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Posts the device id, stored password and login name with queryMode "2" to fetch notices.
     * Both the error and success callbacks count one completion and try the rebuild. A failed
     * request therefore still lets the menu appear, with an empty notice list.
     */
    private void queryOrganAfficheAction() {
        OkHttpUtils.post().url("https://retail.example/RTCI/phone/queryOrganAfficheAction.do")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("queryMode","2")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        requestTimes++;
                        initHomeMenuData();
                    }

                    @Override
                    public void onResponse(String response) {
                        // The list is cleared before parsing, so a non-zero return code leaves it
                        // empty rather than holding earlier notices.
                        noticeList.clear();
                        // The response is parsed twice. The first pass reads it as BaseData only
                        // to get the return code as an int. The second reads it as NoticeData for
                        // the payload, and only when that code is 0.
                        if(Integer.parseInt(new Gson().fromJson(response, BaseData.class).getReturnCode())==0) {
                            NoticeData noticeData = new Gson().fromJson(response, NoticeData.class);
                            if(noticeData!=null&&noticeData.getReturnData()!=null) {
                                noticeList.addAll(noticeData.getReturnData());
                            }
                        }
                        requestTimes++;
                        initHomeMenuData();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter() {
                        // onAfter follows both success and error. It hides any progress dialog and
                        // stops the pull-to-refresh spinner.
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void queryBannerAction() {
        // Follows the same flow as the notice request, but fills the banner list and sends no
        // queryMode parameter.
        OkHttpUtils.post().url("https://retail.example/RTCI/phone/queryBannerAction.do")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        requestTimes++;
                        initHomeMenuData();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Cleared first, so a non-zero return code leaves no stale banners for the
                        // rebuild.
                        banerList.clear();
                        if(Integer.parseInt(new Gson().fromJson(response, BaseData.class).getReturnCode())==0) {
                            BannerData bannerData = new Gson().fromJson(response, BannerData.class);
                            if(bannerData!=null&&bannerData.getReturnData()!=null) {
                                banerList.addAll(bannerData.getReturnData());
                            }
                        }
                        requestTimes++;
                        initHomeMenuData();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void queryNotReadOrganAfficheAction() {
        // Unlike the other two requests, this one does not touch requestTimes. Its only effect is
        // the visibility of the unread indicator.
        OkHttpUtils.post().url("https://retail.example/RTCI/phone/queryNotReadOrganAfficheAction.do")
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
                        if(Integer.parseInt(new Gson().fromJson(response, BaseData.class).getReturnCode())==0){
                            NotReadData notReadData = new Gson().fromJson(response, NotReadData.class);
                            // The indicator shows when the return code is 0 and the count is above
                            // 0, for example a count of 3. A count of 0 or a non-zero code hides
                            // it, and an error leaves it as it was.
                            if(notReadData.getReturnData().getCount()>0)
                            {
                                iv_new_info.setVisibility(View.VISIBLE);
                            }else{
                                iv_new_info.setVisibility(View.GONE);
                            }
                        }else {
                            iv_new_info.setVisibility(View.GONE);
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


    private void download() {
        // The progress dialog is shown on the calling thread. The runnable then runs on a new
        // plain thread, given the login name and mHandler to report back through.
        MyDialog.showProgressDialog(getActivity(), "",
                getString(R.string.progress_downloading));
        DownloadDataRunnable runnable = new DownloadDataRunnable(getActivity(),
                mHandler, MyApp.getLoginName());
        new Thread(runnable).start();
    }
    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment. Every
     * message closes the progress dialog. Only what -9 and 0 show msg.obj as a toast, and any
     * other value just closes the dialog. Returning false lets Handler's own handleMessage run as
     * well.
     */
    private Handler mHandler = new Handler(msg -> {
        MyDialog.dismissProgressDialog();
        switch (msg.what) {
            case -9:
            case 0:
                MyDialog.showToast(getActivity(), (String) msg.obj);
                break;
        }
        return false;
    });

    @Override
    public void refreshMenu() {
        homeBeans.clear();
        homeBeans.addAll(HomeMenuUtils.getHomeBeans(banerList, noticeList));
        homeMenuAdapter.notifyDataSetChanged();
    }
}
