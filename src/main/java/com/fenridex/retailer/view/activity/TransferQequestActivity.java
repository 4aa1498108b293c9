/*
 * Builds the transfer request screen as two swipeable pages under a tab strip. onCreate fills the
 * title and fragment arrays at matching indexes, gives them to a FragmentPagerAdapter on the
 * ViewPager, and then links the TabLayout to that pager, so the tab labels come from getPageTitle.
 * Both arrays are complete before the adapter is set, and the adapter hands out those same
 * instances.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenridex.retailer.BaseFragmentActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.fragment.TransfeRequestFragment;
import com.fenridex.retailer.view.fragment.TransferListFragment;

/**
 * Transfer requests, opened from the transfer menu with its extras (the request tab reads them
 * from this screen's intent): a tab with the form for a new request and a tab with the list.
 */
public class TransferQequestActivity extends BaseFragmentActivity {
    /**
     * Pages by index: 0 is the request form and 1 the list. getItem returns these instances and
     * never builds new ones.
     */
    private Fragment[] mFragmentArrays = new Fragment[2];
    /**
     * Tab labels, read by getPageTitle at the same index as mFragmentArrays.
     */
    private String[] mTabTitles = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_qequest);
        setHeader(getString(R.string.title_transfer_request), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        mTabTitles[0] = getString(R.string.tab_transfer_request);
        mTabTitles[1] = getString(R.string.tab_transfer_list);
        mFragmentArrays[0] = TransfeRequestFragment.newInstance(null, null);
        mFragmentArrays[1] = TransferListFragment.newInstance(null, null);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter is set before the TabLayout is linked, so setupWithViewPager finds two pages
        // and builds one tab for each from getPageTitle.
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // position stays within 0..1 because getCount returns the array length of 2.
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
