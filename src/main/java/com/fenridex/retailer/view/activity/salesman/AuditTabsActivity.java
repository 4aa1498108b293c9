/*
 * Gives subclasses one call, initTabs, that builds a two-page screen. It sets the layout and
 * header, stores two titles and two fragments in parallel arrays, and hands them to a
 * FragmentPagerAdapter on the ViewPager. Tab clicks move the pager, and page changes mark the
 * matching tab as selected, so the tabs and pages stay in step whichever the user touches. The
 * subclasses call initTabs in onCreate after super.onCreate.
 */
package com.fenridex.retailer.view.activity.salesman;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenridex.retailer.BaseFragmentActivity;
import com.fenridex.retailer.R;

/**
 * The two-tab host of the salesman's audits (InventoryAuditActivity, RebateAppealActivity): a
 * ViewPager of two fragments under two tab titles.
 */
public abstract class AuditTabsActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Fixed at two, matching the two ids handled in onClick and the two arrays below.
     */
    private TextView[] tabs = new TextView[2];
    /**
     * Fragments and titles are indexed by page position.
     */
    private Fragment[] mFragmentArrays = new Fragment[2];
    private String[] mTabTitles = new String[2];

    /** Shows the header title and the two tabs, each title over its fragment. */
    protected void initTabs(int titleId, String title0, Fragment fragment0, String title1, Fragment fragment1) {
        setContentView(R.layout.activity_audit_tabs);
        setHeader(getString(titleId), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        viewPager = findViewById(R.id.viewPager);
        tabs[0] = findViewById(R.id.tvTab0);
        tabs[1] = findViewById(R.id.tvTab1);
        mTabTitles[0] = title0;
        mTabTitles[1] = title1;
        mFragmentArrays[0] = fragment0;
        mFragmentArrays[1] = fragment1;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setText(mTabTitles[i]);
            tabs[i].setOnClickListener(this);
        }
        // The fragments reload and close their popups through setUserVisibleHint, which this
        // adapter calls as the pages change.
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Called once directly because the listener fires only on later page changes, not for the
        // initial page.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one tab ends up selected: position 1 sets tab 1 and clears tab 0.
            tabs[i].setSelected(i == position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTab0:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tvTab1:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance. FragmentPagerAdapter calls getItem only when the
            // manager holds no fragment for that position yet.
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
