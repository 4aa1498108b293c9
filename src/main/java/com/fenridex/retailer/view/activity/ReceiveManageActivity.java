package com.fenridex.retailer.view.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenridex.retailer.BaseFragmentActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.fragment.ReceiveConfirmFragment;
import com.fenridex.retailer.view.fragment.ReceiveConfirmedFragment;

/**
 * Hosts the two receive tabs: bills waiting to be received and bills already received. The
 * launching intent's extras (operate type 3, subtype 25) are kept in bundle and handed to the tabs
 * through getBundle.
 */
public class ReceiveManageActivity extends BaseFragmentActivity {

    private Fragment[] mFragmentArrays = new Fragment[2];

    private String[] mTabTitles = new String[2];

    private ViewPager viewPager;

    Bundle bundle;

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_manage);
        initView();
    }

    protected void initView() {
        bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        setHeader(getString(R.string.str_menu_item_receive_confirm), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Titles and fragments share the same index.
        mTabTitles[0] = "待收货";
        mTabTitles[1] = "已收货";
        mFragmentArrays[0] = ReceiveConfirmFragment.newInstance(null, null);
        mFragmentArrays[1] = ReceiveConfirmedFragment.newInstance(null, null);
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Returns the pre-built fragment instances with their tab titles.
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
            return mFragmentArrays.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }
    }
}
