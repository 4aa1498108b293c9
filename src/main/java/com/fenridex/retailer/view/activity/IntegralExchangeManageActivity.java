/*
 * Hosts three point-exchange fragments (apply, history, awaiting confirmation) as tabs in a
 * ViewPager, with the user's usable point balance shown above them. queryIntegral fetches the
 * balance on start, on each page selection, and whenever a fragment calls back through
 * OnGetUsablePointListener. The reply reaches handler, which stores the balance in usablePoint and
 * shows it in tv_integral. The public getters expose that balance and the launch intent's extras
 * to callers.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.fenridex.retailer.BaseFragmentActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.entity.QueryIntegralData;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.fragment.integral.IntegralApplayFragment;
import com.fenridex.retailer.view.fragment.integral.IntegralConfirmFragment;
import com.fenridex.retailer.view.fragment.integral.IntegralHistoryFragment;
import com.fenridex.retailer.view.fragment.integral.OnGetUsablePointListener;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.ThreadUtils;

import java.util.Map;

public class IntegralExchangeManageActivity extends BaseFragmentActivity implements View.OnClickListener, OnGetUsablePointListener {

    /**
     * 标签布局
     */
    private TabLayout tabLayout = null;
    /**
     * 显示内容
     */
    private ViewPager viewPager;
    /**
     * fragment数组
     */
    private Fragment[] mFragmentArrays = new Fragment[3];
    /**
     * 标题数组
     */
    private String[] mTabTitles = new String[3];
    ImageView iv_back;
    TextView tv_integral;
    /**
     * Stays "0" until the first successful reply, then holds the balance string exactly as the
     * server returned it.
     */
    String usablePoint = "0";
    /**
     * Copied from the launch intent in initView; it is null when the intent carried no extras.
     */
    Bundle bundle;

    public String getUsablePoint() {
        return usablePoint;
    }

    public void setUsablePoint(String usablePoint) {
        this.usablePoint = usablePoint;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView and setListener run here, after setContentView, because initView looks up views
        // from this layout.
        setContentView(R.layout.activity_integral_exchange_manage);
        initView();
        setListener();
    }

    protected void initView() {
        bundle = getIntent().getExtras();
        tv_integral = findViewById(R.id.tv_integral);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // With three pages, a limit of 2 keeps every fragment alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(2);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);


        binData();
        // First balance request, issued right after the tabs are built.
        queryIntegral();
    }

    private void binData() {
        mTabTitles[0] = "申请";
        mTabTitles[1] = "历史";
        mTabTitles[2] = "待确认";

        IntegralApplayFragment integralApplayFragment = IntegralApplayFragment.newInstance(null, null);
        IntegralHistoryFragment integralHistoryFragment = IntegralHistoryFragment.newInstance(null, null);
        IntegralConfirmFragment integralConfirmFragment = IntegralConfirmFragment.newInstance(null, null);

        // Each fragment reports back to this activity, which then reloads the balance.
        integralApplayFragment.setOnGetUsablePointListener(this);
        integralHistoryFragment.setOnGetUsablePointListener(this);
        integralConfirmFragment.setOnGetUsablePointListener(this);

        mFragmentArrays[0] = integralApplayFragment;
        mFragmentArrays[1] = integralHistoryFragment;
        mFragmentArrays[2] = integralConfirmFragment;
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        //viewpager加载适配器
        viewPager.setAdapter(myViewPagerAdapter);
        // Tab labels come from the adapter's getPageTitle, so mTabTitles must be filled before
        // this call.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every tab selection fetches the balance again, so the header reflects changes
                // made on any tab.
                queryIntegral();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }

    }

    /**
     * Called by the fragments; it simply triggers a fresh balance request.
     */
    @Override
    public void OnGetUsablePoint() {
        queryIntegral();
    }

    /**
     * Sends only the user parameters, with no progress dialog; the reply goes to handler.
     */
    private void queryIntegral() {
        Map<String, String> params = MyApp.getUserParams();
        BaseRunnable runnable = new BaseRunnable(IntegralExchangeManageActivity.this, handler);
        runnable.setTargetUrl("queryUserPointAction.do");
        runnable.setParams(params);
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    /**
     * Only what 0 (JSON at index 1 of a String array) and -9 (a String message) are handled; other
     * codes leave the display unchanged.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String[] data = (String[]) msg.obj;
                    // The balance is read from the parsed QueryIntegralData and stored before it
                    // is displayed.
                    QueryIntegralData queryIntegralData = new Gson().fromJson(data[1], QueryIntegralData.class);
                    usablePoint = queryIntegralData.getUsablePoint();
                    tv_integral.setText(usablePoint);
                    break;
                case -9:
                    MyDialog.showToast(IntegralExchangeManageActivity.this,(String)msg.obj);
                    break;
            }
            return false;
        }
    });

    /**
     * 设置ViewPager适配器
     */
    class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position maps straight to the array index, so tab order follows binData.
            return mFragmentArrays[position];
        }

        @Override
        public int getCount() {
            return mFragmentArrays.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }
    }
}
