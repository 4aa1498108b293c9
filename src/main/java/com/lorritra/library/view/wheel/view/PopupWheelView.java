/*
 * Shows a popup of one, two or three linked scroll wheels so the user can pick a string, or an
 * entry from a SpinnerExt list. A constructor stores the context, the anchor view (in mView or
 * rl0), the target view and the data arrays. A matching init method then reads the screen size
 * into width and height, builds the popup with a makePopupWindow overload and shows it over the
 * anchor. Inside the popup, scroll listeners keep the label tvShowSelect in step with the wheels,
 * and in the linked layouts moving an outer wheel rebuilds the inner wheel from the nested array
 * at that index. Confirm writes the joined choice to the target view, or hands the picked
 * SpinnerExt to WheelCallBack, and dismisses the popup.
 */
package com.lorritra.library.view.wheel.view;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritra.library.R;
import com.lorritra.library.assist.SpinnerExt;
import com.lorritra.library.utility.CollectionHelper;
import com.lorritra.library.view.wheel.adapters.AbstractWheelTextAdapter;
import com.lorritra.library.view.wheel.adapters.ArrayWheelAdapter;
import com.lorritra.library.view.wheel.utility.OnWheelChangedListener;
import com.lorritra.library.view.wheel.utility.OnWheelScrollListener;

import java.util.List;

public class PopupWheelView {
	private Button btnConfirm;
	private Context mContext;
	private int width;
	private int height;
	private View mView;
	/**
	 * Entries for the first wheel; every String-based popup indexes it with the first wheel's
	 * current item, so its length sets that wheel's range.
	 */
	private String[] mDatas;
	/**
	 * Second-level data: row i holds the choices shown on the second wheel while the first wheel
	 * is at entry i, so it needs at least as many rows as mDatas has entries.
	 */
	private String[][] mDatasRight;
	/**
	 * Third-level data indexed [first][second], giving the list for the third wheel once the first
	 * two wheels are set.
	 */
	private String[][][] mDatas3;
	/**
	 * View that receives the confirmed text through setReturnText; the popups built for a
	 * SpinnerExt list never write to it.
	 */
	private View tvReturnText;
	/**
	 * Anchor for initView, initDouble and initThree; the constructors that take a RelativeLayout,
	 * and the three-level one, store their view here rather than in mView.
	 */
	private View rl0;
	
	/**
	 * Set while the first wheel is scrolling, so its change listener skips rebuilding the second
	 * wheel on every step and the scroll-finished handler rebuilds it once instead.
	 */
	private boolean scrolling0 = false;
	/**
	 * Same role as scrolling0, but for the second wheel rebuilding the third in the three-level
	 * popup.
	 */
	private boolean scrolling1 = false;
	/**
	 * Label for the current selection, reassigned by each makePopupWindow call, so it always
	 * belongs to the most recently built popup.
	 */
	private TextView tvShowSelect;
	/**
	 * List shown by initWheel; its entries are passed whole to mWheelCallBack on confirm.
	 */
	private List<SpinnerExt> mDataList;//扩展
	/**
	 * Receives the chosen SpinnerExt; it must be non-null before confirm is pressed in a popup
	 * built by initWheel.
	 */
	private WheelCallBack mWheelCallBack;

	public PopupWheelView() {
	}

	/**
	 * Single-list setup that fills mView, so it pairs with initViewWheel.
	 */
	public PopupWheelView(Context mContext, View mView, TextView tvReturnText,
			String[] mDatas) {
		super();
		this.mContext = mContext;
		this.mView = mView;
		this.tvReturnText = tvReturnText;
		this.mDatas = mDatas;

	}
	
	/**
	 * 下拉选择框
	 * @param mContext
	 * @param mView
	 * @param mDatas
	 * @param mWheelCallBack
	 */
	public PopupWheelView(Context mContext, View mView,List<SpinnerExt> mDatas,WheelCallBack mWheelCallBack){
		super();
		this.mContext = mContext;
		this.mView = mView;
		// Pairs with initWheel, which uses mDataList and mView instead of mDatas and tvReturnText.
		this.mDataList = mDatas;
		this.mWheelCallBack=mWheelCallBack;
	}

	/**
	 * Two-level setup that fills mView, so it pairs with initDoubleWheel.
	 */
	public PopupWheelView(Context mContext, View mView, View tvReturnText,
			String[] dataLeft, String[][] dataRight) {
		super();
		this.mContext = mContext;
		this.mView = mView;
		this.tvReturnText = tvReturnText;
		this.mDatas = dataLeft;
		this.mDatasRight = dataRight;
	}

	/**
	 * Three-level setup; the anchor goes into rl0 because initThree shows the popup over rl0.
	 */
	public PopupWheelView(Context mContext, View mView, View tvReturnText,
			String[] dataLeft, String[][] dataMiddle, String[][][] dataRight) {
		super();
		this.mContext = mContext;
		this.rl0 = mView;
		this.tvReturnText = tvReturnText;
		this.mDatas = dataLeft;
		this.mDatasRight = dataMiddle;
		this.mDatas3 = dataRight;
	}

	/**
	 * Stores rl0, so it pairs with initView for a single list.
	 */
	public PopupWheelView(Context mContext, Button btnBirth, RelativeLayout rl0,
			TextView tvBirth, String[] mDatasLeft) {
		super();
		this.mContext = mContext;
		this.rl0 = rl0;
		this.tvReturnText = tvBirth;
		this.mDatas = mDatasLeft;
	}

	/**
	 * Stores rl0, so it pairs with initView for a single list.
	 */
	public PopupWheelView(Context mContext, RelativeLayout rl0, TextView tvBirth,
			String[] mDatasLeft) {
		super();
		this.mContext = mContext;
		this.rl0 = rl0;
		this.tvReturnText = tvBirth;
		this.mDatas = mDatasLeft;
	}

	/**
	 * 双层选择
	 * 
	 * @param mContext
	 * @param rl0
	 * @param tvBirth
	 * @param dataLeft
	 * @param dataRight
	 */
	public PopupWheelView(Context mContext, RelativeLayout rl0,
			TextView tvBirth, String[] dataLeft, String[][] dataRight) {
		// Stores rl0, so it pairs with initDouble for the linked two-level choice.
		super();
		this.mContext = mContext;
		this.rl0 = rl0;
		this.tvReturnText = tvBirth;
		this.mDatas = dataLeft;
		this.mDatasRight = dataRight;
	}

	/**
	 * 设置数据
	 */
	public void initView() {
		// mContext must be an Activity, or this cast throws ClassCastException. width and height
		// are read before the popup is built because makePopupWindow sizes the window from them:
		// on a 1080x1920 display the popup is 1080 wide and 960 tall.
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		PopupWindow pwWebCam = makePopupWindow(mContext, mDatas);
		int[] location = new int[2];
		rl0.getLocationOnScreen(location);

		pwWebCam.showAtLocation(rl0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
	}

	/**
	 * Same as initView, but anchored on mView, so it needs one of the constructors that set mView.
	 */
	public void initViewWheel() {
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		PopupWindow pwWebCam = makePopupWindow(mContext, mDatas);
		int[] location = new int[2];
		mView.getLocationOnScreen(location);
		pwWebCam.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
	}
	
	/**
	 * Shows the SpinnerExt list from mDataList; the result goes to mWheelCallBack rather than to a
	 * text view.
	 */
	public void initWheel(){
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		PopupWindow pwWebCam = makePopupWindow(mContext, mDataList);
		int[] location = new int[2];
		mView.getLocationOnScreen(location);
		pwWebCam.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
	}

	/**
	 * 设置数据两级
	 */
	public void initDouble() {
		// Two-level popup anchored on rl0; the screen size must be read first for the same sizing
		// reason as in initView.
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		PopupWindow pwWebCam = makePopupWindow(mContext, mDatas, mDatasRight);
		int[] location = new int[2];
		rl0.getLocationOnScreen(location);

		pwWebCam.showAtLocation(rl0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
	}

	/**
	 * Opens the three-level popup with no preselection, so all three wheels start at their first
	 * entries.
	 */
	public void initThree() {
		initThree(null, null, null);
	}

	/**
	 * 设置数据三级
	 */
	public void initThree(String selectedLeft, String selectedMiddle,
			String selectedRight) {
		// Any non-null selected value that is found in its level's data presets that wheel before
		// the popup is shown; see the preselection steps in the three-level makePopupWindow.
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		PopupWindow pwWebCam = makePopupWindow(mContext, mDatas, mDatasRight,
				mDatas3, selectedLeft, selectedMiddle, selectedRight);
		int[] location = new int[2];
		rl0.getLocationOnScreen(location);

		pwWebCam.showAtLocation(rl0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
	}

	/**
	 * Two-level popup anchored on mView instead of rl0.
	 */
	public void initDoubleWheel() {
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		PopupWindow pwWebCam = makePopupWindow(mContext, mDatas, mDatasRight);
		int[] location = new int[2];
		mView.getLocationOnScreen(location);

		pwWebCam.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -height);
	}

	/**
	 * 获取一个PopupWindow 实例
	 * 
	 * @param context
	 * @return 单数据
	 */
	private PopupWindow makePopupWindow(Context context, final String[] datas) {
		// Builds the single-list popup; the label is refreshed only when a scroll finishes, and
		// confirm writes datas at the current index to tvReturnText. The window takes the full
		// screen width and half its height, and it is focusable so a touch outside can dismiss it.
		final PopupWindow window = new PopupWindow(context);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(
				R.layout.popup_wheelview_single_data, null);
		window.setContentView(layout);

		tvShowSelect = (TextView) layout.findViewById(R.id.tv0);
		final WheelView wheelView0 = (WheelView) layout.findViewById(R.id.country);
		wheelView0.setVisibleItems(5);
		wheelView0.setViewAdapter(new MyAdapter(mContext, datas));
		wheelView0.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		wheelView0.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling0 = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling0 = false;

				tvShowSelect.setText(datas[wheelView0.getCurrentItem()]);
			}
		});

		btnConfirm = (Button) layout.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setReturnText(datas[wheelView0.getCurrentItem()]);

				window.dismiss();
			}
		});

		window.setWidth(width);
		window.setHeight(height / 2);

		// 设置弹出窗体可点击
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}

	
	/**
	 * 
	 * @param context
	 * @param datas
	 * 下拉列表框
	 * @return
	 */
	private PopupWindow makePopupWindow(Context context,final List<SpinnerExt> datas){
		// Single-list popup over SpinnerExt entries. The wheel shows each entry's toString()
		// value, while the label shows getText(). Confirm passes the SpinnerExt object itself to
		// mWheelCallBack instead of writing text.
		final PopupWindow window = new PopupWindow(context);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(
				R.layout.popup_wheelview_single_data, null);
		window.setContentView(layout);

		tvShowSelect = (TextView) layout.findViewById(R.id.tv0);
		final WheelView wheelView0 = (WheelView) layout.findViewById(R.id.country);
		wheelView0.setVisibleItems(5);
		wheelView0.setViewAdapter(new AdapterForSpinnerExt(mContext, datas));
		wheelView0.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		wheelView0.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling0 = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling0 = false;

				tvShowSelect.setText(datas.get(wheelView0.getCurrentItem()).getText().toString());
			}
		});

		btnConfirm = (Button) layout.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mWheelCallBack.dataInit(datas.get(wheelView0.getCurrentItem()));
				window.dismiss();
			}
		});

		window.setWidth(width);
		window.setHeight(height / 2);

		// 设置弹出窗体可点击
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}
	
	
	/**
	 * 获取一个PopupWindow 实例
	 * @param context
	 * @return 有二级联动
	 */
	private PopupWindow makePopupWindow(Context context,
			final String[] datasLeft, final String[][] datasRight) {
		// Linked two-wheel popup: the second wheel always shows datasRight[i] for the first
		// wheel's index i. Confirm writes "left-right", for example datasLeft[2] "A" with
		// datasRight[2][1] "b" gives "A-b".
		final PopupWindow window = new PopupWindow(context);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(
				R.layout.popup_wheelview_double_data, null);
		window.setContentView(layout);

		tvShowSelect = (TextView) layout.findViewById(R.id.tv0);

		// 数据一
		final WheelView wheelView0 = (WheelView) layout
				.findViewById(R.id.country);
		wheelView0.setVisibleItems(5);
		wheelView0.setViewAdapter(new DoubleAdapter(mContext, datasLeft));

		// 数据二
		final WheelView wheelView1 = (WheelView) layout.findViewById(R.id.city);
		// The second wheel gets no adapter here; updateWheel installs it when the first wheel
		// changes or stops scrolling.
		wheelView1.setVisibleItems(0);

		wheelView0.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// During a drag this is skipped, so the second list is not rebuilt for every entry
				// passed over; onScrollingFinished rebuilds it once for where the wheel stopped.
				if (!scrolling0) {
					updateWheel(wheelView1, datasRight,
							newValue);
				}
			}
		});

		wheelView0.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling0 = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling0 = false;

				updateWheel(wheelView1, datasRight,
						wheelView0.getCurrentItem());
				tvShowSelect.setText(datasLeft[wheelView0.getCurrentItem()]);
			}
		});

		wheelView1.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

		wheelView1.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				// This shares scrolling0 with the first wheel, so while the second wheel is
				// dragged, a change on the first wheel does not rebuild the second.
				scrolling0 = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling0 = false;

				tvShowSelect.setText(datasLeft[wheelView0.getCurrentItem()]
						+ "-" + datasRight[wheelView0.getCurrentItem()][wheelView1.getCurrentItem()]);
			}
		});
		
		// Setting the first wheel to its second entry runs the change listener above, which fills
		// the second wheel from datasRight[1]; this assumes datasLeft has at least two entries.
		wheelView0.setCurrentItem(1);

		btnConfirm = (Button) layout.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setReturnText(datasLeft[wheelView0.getCurrentItem()] + "-"
						+ datasRight[wheelView0.getCurrentItem()][wheelView1.getCurrentItem()]);

				window.dismiss();
			}
		});

		window.setWidth(width);
		window.setHeight(height / 2);

		// 设置弹出窗体可点击
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		return window;
	}

	/**
	 * Three-wheel popup. The middle wheel shows datasMiddle[i] and the right wheel shows
	 * datasRight[i][j] for the left index i and middle index j. The label and the confirmed text
	 * both come from getSelectData. Unlike the other popups, a touch outside does not dismiss it;
	 * the optional cancel button does.
	 */
	private PopupWindow makePopupWindow(Context context,
			final String[] datasLeft, final String[][] datasMiddle,
			final String[][][] datasRight, String selectedLeft,
			String selectedMiddle, String selectedRight) {
		PopupWindow popupWindow = new PopupWindow(context);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(
				R.layout.popup_wheelview_three_data, null);
		popupWindow.setContentView(layout);

		// 数据一
		tvShowSelect = (TextView) layout.findViewById(R.id.tv0);
		final WheelView wheelView0 = (WheelView) layout
				.findViewById(R.id.country);
		wheelView0.setVisibleItems(5);
		wheelView0.setViewAdapter(new DoubleAdapter(mContext, datasLeft));

		// 数据二
		final WheelView wheelView1 = (WheelView) layout.findViewById(R.id.city);

		// 数据3
		final WheelView wheelView2 = (WheelView) layout
				.findViewById(R.id.region);

		wheelView0.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling0) {
					updateWheel(wheelView1, datasMiddle,
							newValue);
				}
			}
		});

		wheelView0.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling0 = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling0 = false;

				updateWheel(wheelView1, datasMiddle,
						wheelView0.getCurrentItem());

				showSelect(wheelView0, wheelView1, wheelView2);
			}
		});

		wheelView1.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling1) {
					int currentItem = wheelView0.getCurrentItem();

					// The left wheel is read at change time so the right list matches both outer
					// wheels, for example left 1 and middle 2 loads datasRight[1][2].
					updateWheel(wheelView2, datasRight, currentItem, newValue);
				}
			}
		});

		wheelView1.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling1 = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling1 = false;
				int currentItem = wheelView0.getCurrentItem();
				int newValue = wheelView1.getCurrentItem();

				updateWheel(wheelView2, datasRight, currentItem,
						newValue);

				showSelect(wheelView0, wheelView1, wheelView2);
			}
		});

		wheelView2.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				showSelect(wheelView0, wheelView1, wheelView2);
			}
		});

		// Both inner wheels start filled for left index 0 and middle index 0, so they have
		// adapters even when no preselection is given.
		updateWheel(wheelView1, datasMiddle, 0);
		updateWheel(wheelView2, datasRight, 0, 0);

		if (selectedLeft != null) {
			int indexLeft = CollectionHelper.indexOf(datasLeft, selectedLeft);
			if (indexLeft >= 0) {
				wheelView0.setCurrentItem(indexLeft);
				// This reloads the right wheel for the chosen left entry at middle index 0 before
				// the middle wheel is positioned.
				updateWheel(wheelView2, datasRight, indexLeft, 0);
				if (selectedMiddle != null) {
					// Each deeper level is searched only inside the branch already chosen, and a
					// negative index means not found, which stops further presetting. For example,
					// a left value found at 3 searches datasMiddle[3] for the middle value.
					int indexMiddle = CollectionHelper.indexOf(
							datasMiddle[indexLeft], selectedMiddle);
					if (indexMiddle >= 0) {
						wheelView1.setCurrentItem(indexMiddle);
						if (selectedRight != null) {
							int indexRight = CollectionHelper.indexOf(
									datasRight[indexLeft][indexMiddle],
									selectedRight);
							if (indexRight >= 0) {
								wheelView2.setCurrentItem(indexRight);
							}
						}
					}
				}
				// The label is set once the presets are applied, so it shows the preselection
				// before any scroll.
				showSelect(wheelView0, wheelView1, wheelView2);
			}
		}

		Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
		// The cancel button is optional in the layout, so it is wired only when findViewById finds
		// it.
		if (btnCancel != null) {
			final PopupWindow window = popupWindow;
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		}

		btnConfirm = (Button) layout.findViewById(R.id.btnConfirm);
		final PopupWindow window = popupWindow;
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectData = getSelectData(wheelView0, wheelView1,
						wheelView2, false);
				setReturnText(selectData);

				window.dismiss();
			}
		});

		popupWindow.setWidth(width);
		popupWindow.setHeight(height / 2);

		// 设置弹出窗体可点击
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		return popupWindow;
	}

	/**
	 * Writes the joined text of all three wheels to the current popup's label.
	 */
	private void showSelect(final WheelView wheelView0,
			final WheelView wheelView1, final WheelView wheelView2) {
		String selectData = getSelectData(wheelView0, wheelView1, wheelView2,
				false);
		tvShowSelect.setText(selectData);
	}

	/**
	 * Joins the texts of the three wheels with "-" but skips any wheel at index 0. Left 2 "B",
	 * middle 0 and right 3 "z" gives "B-z", and left 0 with middle 1 "m" gives "-m". With checked
	 * true, any wheel at index 0 makes the result "". Each wheel's adapter must extend
	 * AbstractWheelTextAdapter, or the casts throw.
	 */
	private String getSelectData(final WheelView wheelView0,
			final WheelView wheelView1, final WheelView wheelView2,
			boolean checked) {
		String selectData = "";
		int currentItem0 = wheelView0.getCurrentItem();
		int currentItem1 = wheelView1.getCurrentItem();
		int currentItem2 = wheelView2.getCurrentItem();
		if (checked && (currentItem0 <= 0 || currentItem1 <= 0 || currentItem2 <= 0))
			return "";

		if (currentItem0 > 0) {
			selectData = ((AbstractWheelTextAdapter) wheelView0.getViewAdapter())
					.getItemText(currentItem0).toString();
		}
		if (currentItem1 > 0) {
			selectData += "-"
					+ ((AbstractWheelTextAdapter) wheelView1.getViewAdapter())
							.getItemText(currentItem1).toString();
		}
		if (currentItem2 > 0) {
			selectData += "-"
					+ ((AbstractWheelTextAdapter) wheelView2.getViewAdapter())
							.getItemText(currentItem2).toString();
		}

		return selectData;
	}

	/**
	 * Supplies the single-list wheel's rows from a String array using the single-item layout, with
	 * the text placed in tvData.
	 */
	private class MyAdapter extends AbstractWheelTextAdapter {
		private String[] datas;

		protected MyAdapter(Context context, String[] datas) {
			super(context, R.layout.popup_wheelview_single_data_item, 0);
			this.datas = datas;
			setItemTextResource(R.id.tvData);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return datas.length;
		}

		@Override
		public CharSequence getItemText(int index) {
			return datas[index];
		}
	}
	
	/**
	 * Supplies rows from a SpinnerExt list, labelling each row with the entry's toString().
	 */
	private class AdapterForSpinnerExt extends AbstractWheelTextAdapter{
		private List<SpinnerExt> datas;

		protected AdapterForSpinnerExt(Context context, List<SpinnerExt> datas) {
			super(context, R.layout.popup_wheelview_single_data_item, 0);
			this.datas = datas;
			setItemTextResource(R.id.tvData);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return datas.size();
		}

		@Override
		public CharSequence getItemText(int index) {
			return datas.get(index).toString();
		}
		
	}

	/**
	 * Supplies the first wheel of the linked popups, using the double-item layout with the text in
	 * tvData.
	 */
	private class DoubleAdapter extends AbstractWheelTextAdapter {
		private String[] datas;

		protected DoubleAdapter(Context context, String[] datas) {
			super(context, R.layout.popup_wheelview_double_data_item, 0);
			this.datas = datas;
			setItemTextResource(R.id.tvData);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return datas.length;
		}

		@Override
		public CharSequence getItemText(int index) {
			return datas[index];
		}
	}

	/**
	 * Replaces the wheel's adapter with datas[index] at text size 14 and moves the wheel back to
	 * its first entry, so an index left over from the old list never points past the end of the
	 * new one. index must be a valid row.
	 */
	private void updateWheel(WheelView wheel, String[][] datas, int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				mContext, datas[index]);
		adapter.setTextSize(14);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(0);
	}

	/**
	 * Same as the two-level form, but loads datas[index0][index1] for the third wheel.
	 */
	private void updateWheel(WheelView wheel, String[][][] datas, int index0,
			int index1) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				mContext, datas[index0][index1]);
		adapter.setTextSize(14);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(0);
	}

	/**
	 * Puts the confirmed text into tvReturnText when it is a TextView; any other kind of view, or
	 * null, is left unchanged.
	 */
	private void setReturnText(String value) {
		if (tvReturnText instanceof TextView) {
			((TextView) tvReturnText).setText(value);
		} else if (tvReturnText instanceof EditText) {
			((EditText) tvReturnText).setText(value);
		} else if (tvReturnText instanceof Button) {
			((Button) tvReturnText).setText(value);
		}
	}
	
	/**
	 * 扩展回调
	 */
	public interface WheelCallBack{
		/**
		 * Called with the SpinnerExt under the wheel when confirm is pressed in the
		 * SpinnerExt-list popup, before the popup is dismissed.
		 */
		void dataInit(SpinnerExt obj);
	}
}
