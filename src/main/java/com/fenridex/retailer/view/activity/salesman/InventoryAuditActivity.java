package com.fenridex.retailer.view.activity.salesman;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenridex.retailer.BaseFragmentActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.fragment.InventoryApproveFragment;
import com.fenridex.retailer.view.activity.salesman.fragment.InventoryListFragment;

/**
 * The salesman's stock-check audit: two tabs, the audit of one bill (InventoryApproveFragment)
 * and the list of bills waiting for it (InventoryListFragment).
 */
public class InventoryAuditActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView[] tabs = new TextView[2];
    /**
     * Fragments and titles are indexed by page position.
     */
    private Fragment[] mFragmentArrays = new Fragment[2];
    private String[] mTabTitles = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_audit);
        initView();
    }

    protected void initView() {
        setHeader(getString(R.string.str_menu_item_inventory_audit), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        viewPager = findViewById(R.id.viewPager);
        tabs[0] = findViewById(R.id.tvTab0);
        tabs[1] = findViewById(R.id.tvTab1);
        mTabTitles[0] = "盘点审核";
        mTabTitles[1] = "待审核单据";
        mFragmentArrays[0] = InventoryApproveFragment.newInstance(null, null);
        mFragmentArrays[1] = InventoryListFragment.newInstance(null, null);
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
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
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
