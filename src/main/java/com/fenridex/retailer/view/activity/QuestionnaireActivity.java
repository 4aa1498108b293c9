/*
 * Lists the user's questionnaires with pull-to-refresh and paged load-more, and opens the
 * unanswered ones in WJWebviewActivity. Every onResume starts a refresh, so the list is reloaded
 * both on first display and whenever the user comes back from answering. The refresh resets paging
 * to page 1 and clears the list. Load-more advances the page, and isLoadMore tells the shared
 * request callback which spinner to stop. The adapter is bound to questionList, so each request
 * appends to that list and then notifies the adapter.
 */
package com.fenridex.retailer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.QueryQuestionnaireData;
import com.lorritra.library.utility.DateTimeHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

//问卷调查
public class QuestionnaireActivity extends AppBaseActivity implements PtrHandler, BaseQuickAdapter.RequestLoadMoreListener{
    RecyclerView recyclerView;
    private PtrClassicFrameLayout ptrFrameLayout;
    /**
     * The adapter is given this same list through setNewData, so adding to it or clearing it and
     * then calling notifyDataSetChanged is what changes the screen.
     */
    private List<QueryQuestionnaireData.ReturnDataBean.DataBean> questionList = new ArrayList<>();
    private QuestionAdapter questionAdapter;
    /**
     * Set before each request. onAfter reads it to stop either the load-more footer or the
     * pull-to-refresh header.
     */
    private boolean isLoadMore = false;
    private int pageNo = 1;
    /**
     * A page shorter than this size is taken as the last one, and load-more is turned off.
     */
    private int pageSize = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_questionnaire);
    }

    @Override
    protected void initView(){
        // The scan icon is wired to this activity's onClick, which is empty, so tapping it does
        // nothing.
        setHeader(getStringById(R.string.str_menu_item_questionnaire),true,0,R.drawable.ic_left_arrow,false,0,R.drawable.ic_scan,this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrFrameLayout);
        ptrFrameLayout.setPtrHandler(this);
        ptrFrameLayout.setPullToRefresh(true);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        questionAdapter = new QuestionAdapter(R.layout.item_question_naire);
        questionAdapter.setNewData(questionList);
        questionAdapter.setOnLoadMoreListener(this);
        questionAdapter.setEnableLoadMore(true);
        // Only items whose status is "未答" open the questionnaire page, with its url and id as
        // extras. Taps on any other item are ignored.
        questionAdapter.setOnItemClickListener((adapter, view, position) -> {
            QueryQuestionnaireData.ReturnDataBean.DataBean dataBean = (QueryQuestionnaireData.ReturnDataBean.DataBean) adapter.getItem(position);
            if("未答".equals(dataBean.getAnsweredIs())){
                startActivity(new Intent(QuestionnaireActivity.this,WJWebviewActivity.class).putExtra("url",dataBean.getUrl()).putExtra("qid",dataBean.getId()));
            }
        });
        recyclerView.setAdapter(questionAdapter);

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because onResume also follows the first creation, this single call does both the initial
        // load and the reload after returning from a questionnaire.
        onRefreshBegin(ptrFrameLayout);
    }

    class QuestionAdapter extends BaseQuickAdapter<QueryQuestionnaireData.ReturnDataBean.DataBean,BaseViewHolder>{

        public QuestionAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, QueryQuestionnaireData.ReturnDataBean.DataBean item) {
            // BaseViewHolder.setGone takes a visible flag, so false hides the answer-time row for
            // unanswered items and true shows it for the others.
            if("未答".equals(item.getAnsweredIs())){
                helper.setGone(R.id.tv_time,false);
            }else {
                helper.setGone(R.id.tv_time,true);
                try {
                    // answeredDate is parsed as epoch milliseconds, wrapped in a Timestamp and
                    // formatted. Any parse or format error is caught here, so the state and name
                    // below are still bound.
                    helper.setText(R.id.tv_time,"答题时间："+DateTimeHelper.formatDate("yyyy-MM-dd HH:mm:ss",DateTimeHelper.transToDate(new Timestamp(Long.parseLong(item.getAnsweredDate())))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            helper.setText(R.id.tv_state,"答题状态："+item.getAnsweredIs());
            helper.setText(R.id.tv_name,item.getName());
        }
    }

    private void queryQuestionnaireAction() {
        OkHttpUtils
                .post()
                .url("https://rtci-portal.example/RTCI/phone/queryListQuestionnaireAction.do")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password",MyApp.getSharedPassword())
                .addParams("Username",MyApp.getLoginName())
                .addParams("currentPage",""+pageNo)
                .addParams("pageSize",""+pageSize)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // onAfter runs after both success and error, so exactly one of the two
                        // loading indicators is always released.
                        if(isLoadMore){
                            questionAdapter.loadMoreComplete();
                        }else {
                            ptrFrameLayout.refreshComplete();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        // A failed load-more steps pageNo back so the next load-more asks for the
                        // same page again. The pageNo > 1 guard keeps it from going below the
                        // first page.
                        if(isLoadMore && pageNo > 1){
                            pageNo--;
                        }
                    }


                    @Override
                    public void onResponse(String s) {
                        Gson gson = new Gson();
                        QueryQuestionnaireData data = gson.fromJson(s,QueryQuestionnaireData.class);
                        if(data!=null&&data.getReturnData()!=null&&data.getReturnData().getData()!=null){
                            // Rows are appended. A refresh has already cleared the list, so page 1
                            // lands on an empty list. For example, a first page of 100 rows keeps
                            // load-more on, and a following page of 37 rows turns it off.
                            questionList.addAll(data.getReturnData().getData());
                            if(data.getReturnData().getData().size()<pageSize){
                                questionAdapter.setEnableLoadMore(false);
                            }else {
                                questionAdapter.setEnableLoadMore(true);
                            }
                        }else {
                            // An unparsable or empty reply also turns load-more off, so a broken
                            // page is not requested again by scrolling.
                            questionAdapter.setEnableLoadMore(false);
                        }
                        questionAdapter.notifyDataSetChanged();
                    }

                });


    }


    @Override
    public void onLoadMoreRequested() {
        // The page is advanced before the request. onError undoes the step if the request fails.
        pageNo++;
        isLoadMore = true;
        queryQuestionnaireAction();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts a refresh only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        pageNo = 1;
        isLoadMore = false;
        // Clearing and notifying before the request removes the old rows at once, so they are not
        // shown while the new page is loading.
        questionList.clear();
        questionAdapter.notifyDataSetChanged();
        queryQuestionnaireAction();
    }

    @Override
    public void onClick(View v) {

    }

}
