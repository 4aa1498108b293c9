/*
 * Shows three tab pages in a ViewPager, each backed by a fragment that binData builds once and the
 * inner adapter hands out from parallel arrays of fragments and titles. onCreate inflates the
 * layout, then initView finds the views, keeps the launch Intent's extras in the bundle field and
 * calls binData. binData must fill both arrays before it sets the adapter. Tapping the back image
 * closes the activity.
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
import com.fenridex.retailer.view.fragment.rebate.RebateApplayFragment;
import com.fenridex.retailer.view.fragment.rebate.RebateConfirmFragment;
import com.fenridex.retailer.view.fragment.rebate.RebateHistoryFragment;

public class RebateRequestActivity extends BaseFragmentActivity implements View.OnClickListener{

	private TabLayout tabLayout = null;
	
	/**
	 * Index i here must match the title at index i in mTabTitles; the adapter takes its page count
	 * from this array's length, so both arrays need the same size.
	 */
	private Fragment[] mFragmentArrays = new Fragment[3];
	
	private String[] mTabTitles = new String[3];

	private ViewPager viewPager;
	ImageView iv_back;

	Bundle bundle;

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_request);
		initView();
		setListener();
	}
	
	protected void initView() {
		bundle =getIntent().getExtras();
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// With three pages, a limit of two keeps the other two pages alive from any position, so
		// switching tabs does not tear any page down.
		viewPager.setOffscreenPageLimit(2); //设置预加载的页面有几个
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		binData();
	}
	
	private void binData(){
		
		mTabTitles[0] = "申请";
		mTabTitles[1] = "历史";
		mTabTitles[2] = "待确认";
	
		mFragmentArrays[0] = RebateApplayFragment.newInstance(null,null);
		
		mFragmentArrays[1] = RebateHistoryFragment.newInstance(null,null);
		
		mFragmentArrays[2] = RebateConfirmFragment.newInstance(null,null);
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		
		tabLayout.setupWithViewPager(viewPager); //必须在设置viewPagerv之后才能调用这个方法
	}

	class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// FragmentPagerAdapter calls this only for a page whose fragment is not already in the
			// FragmentManager, so after a restore the page shown may not be the instance stored
			// here.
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

	protected void setListener() {

	}

	public void onClick(View v){
		switch (v.getId()){
			case R.id.iv_back:
				finish();
				break;
		}
	}
}
