/*
 * Shows two pages in a ViewPager, switched by swiping or by tapping one of two TextView tabs. A
 * tab click moves the pager with setCurrentItem, and the page-change listener then marks the
 * matching tab as selected. Both paths therefore keep the highlight in step with the page. The
 * fragments are built once in onCreate, and the adapter returns those same instances.
 */
package com.fenridex.retailer.view.activity.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenridex.retailer.BaseFragmentActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.fragment.CustomerAddFragment;
import com.fenridex.retailer.view.fragment.CustomerListFragment;

/**
 * Customer admin: two tabs, the own customer list and the form for a new customer. The form turns
 * back to the list (page 0) through getViewPager() after a customer is added or bound.
 */
public class CustomerAdminActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Indexes match the pages: 0 is the list tab and 1 the add tab.
     */
    private TextView[] tabs = new TextView[2];
    private Fragment[] mFragmentArrays = new Fragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_admin);
        setHeader(getString(R.string.str_menu_item_creat_customer), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        tabs[0] = (TextView) findViewById(R.id.tvTabList);
        tabs[1] = (TextView) findViewById(R.id.tvTabAdd);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        mFragmentArrays[0] = CustomerListFragment.newInstance(null, null);
        mFragmentArrays[1] = CustomerAddFragment.newInstance(null, null);
        // The default behaviour hands the pages setUserVisibleHint, which reloads the list when
        // it is shown again.
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        // onPageSelected fires for swipes and for setCurrentItem alike, so onClick never needs to
        // call selectTab itself.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // The listener fires only on a page change, so the first tab is marked here by hand.
        // Without this call no tab would look selected at start.
        selectTab(0);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onClick(View v) {
        // Only the two tabs are registered with this listener. Any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.tvTabList:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tvTabAdd:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Exactly one tab ends up selected. For position 1, tabs[0] gets false and tabs[1] gets true.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in onCreate. position stays within 0..1 because getCount
            // is the array length.
            return mFragmentArrays[position];
        }

        @Override
        public int getCount() {
            return mFragmentArrays.length;
        }
    }
}
