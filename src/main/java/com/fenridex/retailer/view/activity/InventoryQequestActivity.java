/*
 * Hosts a two-tab pager for inventory requests: the first tab holds an InventoryListFragment and
 * the second an InventoryRequestFragment. onCreate inflates the layout and calls initView, which
 * wires the back text and calls binData. binData fills the parallel title and fragment arrays
 * before attaching the adapter and linking the TabLayout to the ViewPager.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenridex.retailer.BaseFragmentActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.fragment.InventoryListFragment;
import com.fenridex.retailer.view.fragment.InventoryRequestFragment;

public class InventoryQequestActivity extends BaseFragmentActivity implements View.OnClickListener {
    TextView tvBack;
    private ViewPager viewPager;
    private TabLayout tabLayout=null;
    /**
     * Index i of mFragmentArrays and of mTabTitles describes the same tab, and both must be filled
     * before the adapter is set.
     */
    private Fragment[] mFragmentArrays = new Fragment[2];
    private String[] mTabTitles = new String[2];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_qequest);
        initView();
        setListener();
    }

    protected void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);
        binData();
    }

    protected void setListener() {
        
    }

    private void binData() {
        mTabTitles[0] = "申请列表";
        mTabTitles[1] = "新增申请";

        mFragmentArrays[0] = InventoryListFragment.newInstance(null, null);
        mFragmentArrays[1] = InventoryRequestFragment.newInstance(null, null);

        MyViewPagerAdapter adapter = new MyViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Serves the prebuilt fragments by position. The page count follows the array length, so
     * adding a tab means growing both arrays.
     */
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the back text closes the screen.
            case R.id.tvBack:
                finish();
                break;
        }
    }
}
