/*
 * Builds a two-tab screen: initView creates both fragments once into mFragmentArrays and the
 * titles into mTabTitles at matching indexes, then a FragmentPagerAdapter over those arrays feeds
 * the ViewPager, and setupWithViewPager makes the TabLayout show one tab per page labelled by
 * getPageTitle. The back icon finishes the activity.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenridex.retailer.BaseFragmentActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.fragment.rebate.RebateReconciliationFragment;
import com.fenridex.retailer.view.fragment.rebate.RebateReconciliationHistoryFragment;

/**
 * Rebate reconciliation: two tabs, the statements to confirm or appeal
 * (RebateReconciliationFragment) and the statements already handled
 * (RebateReconciliationHistoryFragment).
 */
public class RebateReconciliationActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Fragment[] mFragmentArrays = new Fragment[2];
    private String[] mTabTitles = new String[2];
    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebate_reconciliation);
        // Runs after setContentView, since the findViewById calls need the inflated layout.
        initView();
    }

    protected void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // With two pages, a limit of one keeps the other page alive, so switching tabs does not
        // rebuild either fragment's view.
        viewPager.setOffscreenPageLimit(1);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        mTabTitles[0] = "对账";
        mTabTitles[1] = "历史";
        mFragmentArrays[0] = RebateReconciliationFragment.newInstance(null, null);
        mFragmentArrays[1] = RebateReconciliationHistoryFragment.newInstance(null, null);
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        // Tabs are built from the adapter set just above, one per page, labelled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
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
     * Hands out the pre-built fragments; titles share their index.
     */
    class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentArrays[position];
        }

        @Override
        public int getCount() {
            // The count comes from the fragment array, so mTabTitles must be at least as long or
            // getPageTitle would index past its end.
            return mFragmentArrays.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }
    }
}
