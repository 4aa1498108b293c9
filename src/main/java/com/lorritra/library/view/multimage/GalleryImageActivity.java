/*
 * Shows a list of image paths as full-screen zoomable pages that can be swiped, optionally lets
 * the user delete pages, and returns the remaining and deleted paths as the activity result.
 * onCreate reads the extras, wires the views, refreshes the counter and send button, and then
 * builds one page per path. initComponents must run before isShowOkBt, because isShowOkBt writes
 * into tvCount and send_bt. The paths list, the page list and the adapter's list stay
 * index-aligned. location is the shared current index that both the counter and deletion use.
 */
package com.lorritra.library.view.multimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorritra.library.R;
import com.lorritra.library.view.multimage.util.Bimp;
import com.lorritra.library.view.multimage.zoom.PhotoView;
import com.lorritra.library.view.multimage.zoom.ViewPagerFixed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：相册的大图模式<br />
 */
public class GalleryImageActivity extends Activity {
	public static final String PARAM_POSITION = "PARAM_POSITION";
	public static final String PARAM_PATHS = "PARAM_PATHS";
	public static final String DATA_PATHS = "DATA_PATHS";
	public static final String DATA_DELETED_PATHS = "DATA_DELETED_PATHS";
	public static final String PARAM_DELETE_ENABLED = "PARAM_DELETE_ENABLED";
	private int position;
	private ArrayList<String> paths;
	private boolean deleteEnabled = true;
	private Bundle bundle;

	private TextView back_bt;
	// 发送按钮
	private Button send_bt;
	private Button del_bt;
	private TextView tvCount;
	// 获取前一个activity传过来的位置
	private int location = 0;

	/**
	 * One view per path, in the same order. The adapter holds this same list object, so removals
	 * here reach it once notifyDataSetChanged recounts.
	 */
	private List<View> listViews = null;
	private ViewPagerFixed pager;
	private MyPageAdapter adapter;
	/**
	 * Paths removed with the delete button, in deletion order, returned under DATA_DELETED_PATHS.
	 */
	private ArrayList<String> del = new ArrayList<String>();

	// 完成按钮的监听
	private class GallerySendListener implements View.OnClickListener {
		public void onClick(View v) {
			// Finishing here keeps whatever result initParams or setData last set.
			finish();
		}
	}

	private class BackListener implements View.OnClickListener {// 返回按钮添加的监听器
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class DelListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// With no paths, initData never created the adapter, so there is nothing to delete.
			if (paths == null || paths.size() == 0) {
				return;
			}
			// Removes the same index from both lists so they stay aligned. Because getItemPosition
			// returns POSITION_NONE, notifyDataSetChanged then rebuilds every page.
			String path = paths.remove(location);
			listViews.remove(location);
			del.add(path);
			adapter.notifyDataSetChanged();
			isShowOkBt();
			// The result is rewritten after each deletion, so the caller gets the latest lists
			// even if the screen is closed straight away.
			setData();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery_image);
		initParams();
		initComponents();
		isShowOkBt();
		initData();
	}

	private void initParams() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			position = bundle.getInt(PARAM_POSITION, 0);
			paths = bundle.getStringArrayList(PARAM_PATHS);
			deleteEnabled = bundle.getBoolean(PARAM_DELETE_ENABLED, true);
			location = position;
			// A result is set up front, so closing without deleting still returns the original
			// paths with RESULT_OK.
			Intent intent = new Intent();
			intent.putStringArrayListExtra(DATA_PATHS, paths);
			setResult(RESULT_OK, intent);
		}
	}

	private void initComponents() {
		back_bt = (TextView) findViewById(R.id.gallery_back);
		send_bt = (Button) findViewById(R.id.send_button);
		del_bt = (Button) findViewById(R.id.gallery_del);
		tvCount = (TextView) findViewById(R.id.tvCount);
		pager = (ViewPagerFixed) findViewById(R.id.gallery01);

		// INVISIBLE rather than GONE keeps the button's space in the layout.
		if(!deleteEnabled){
			del_bt.setVisibility(View.INVISIBLE);
		}
		back_bt.setText("< 返回");
		back_bt.setOnClickListener(new BackListener());
		send_bt.setOnClickListener(new GallerySendListener());
		del_bt.setOnClickListener(new DelListener());
		pager.setOnPageChangeListener(pageChangeListener);
	}

	private void initData() {
		// Without paths no adapter is made and the pager stays empty.
		if (paths == null || paths.size() == 0) {
			return;
		}
		for (int i = 0; i < paths.size(); i++) {
			try {
				// An image that throws IOException gets an empty page, so pages and paths keep the
				// same indexes.
				initListViews(Bimp.revitionImageSize(paths.get(i)));
			} catch (IOException e) {
				e.printStackTrace();
				initListViews(null);
			}
		}
		adapter = new MyPageAdapter(listViews);
		pager.setAdapter(adapter);
		pager.setPageMargin(this.getResources().getDimensionPixelOffset(
				R.dimen.ui_10_dip));
		pager.setCurrentItem(location);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int selectedPosition) {
			// Keeps location on the visible page, so a deletion removes the page the user is
			// looking at.
			location = selectedPosition;
			refreshCount();
		}

	};

	private void refreshCount() {
		int count = paths == null ? 0 : paths.size();

		// The display is one-based. For example, location 2 with 5 paths shows 3/5, and an empty
		// list shows 0/0.
		String g = String.format("%d/%d", count == 0 ? 0 : location + 1, count);

		tvCount.setText(g);
	}

	private void setData() {
		Intent intent = new Intent();
		// Echoes the caller's extras and adds the current remaining paths to them.
		intent.putExtras(bundle);
		intent.putStringArrayListExtra(DATA_PATHS, paths);
		intent.putStringArrayListExtra(DATA_DELETED_PATHS, del);
		setResult(RESULT_OK, intent);
	}

	private void initListViews(Bitmap bm) {
		if (listViews == null)
			listViews = new ArrayList<View>();
		// Each page is a zoomable view on black. A null bitmap gives a blank page that still takes
		// its index.
		PhotoView img = new PhotoView(this);
		img.setBackgroundColor(0xff000000);
		img.setImageBitmap(bm);
		img.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		listViews.add(img);
	}

	class MyPageAdapter extends PagerAdapter {

		private List<View> listViews;

		/**
		 * Cached count that changes only in the constructor, setListViews and
		 * notifyDataSetChanged.
		 */
		private int size;

		public MyPageAdapter(List<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(List<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public int getCount() {
			return size;
		}

		public int getItemPosition(Object object) {
			// Reporting every page as gone makes the pager drop and re-add all pages on each data
			// change, which is how deletions appear.
			return POSITION_NONE;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPagerFixed) container).removeView((View) object);

		}

		public void finishUpdate(View container) {
		}

		/**
		 * Since getCount equals size, the position is already in range before the modulo. Any
		 * exception from addView is swallowed and the view is still returned.
		 */
		public Object instantiateItem(View container, int position) {
			try {
				((ViewPagerFixed) container).addView(listViews.get(position % size), 0);

			} catch (Exception e) {
			}
			return listViews.get(position % size);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void notifyDataSetChanged() {
			// Recounts before the base class asks getCount, so the pager sees the new size.
			size = listViews == null ? 0 : listViews.size();
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Updates the counter, then shows the send button as active and clickable only while at least
	 * one path remains.
	 */
	public void isShowOkBt() {
		int count = paths == null ? 0 : paths.size();

		refreshCount();
		if (count > 0) {
			send_bt.setPressed(true);
			send_bt.setClickable(true);
			send_bt.setTextColor(Color.WHITE);
		} else {
			send_bt.setPressed(false);
			send_bt.setClickable(false);
			send_bt.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}
}
