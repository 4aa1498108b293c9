package com.fenridex.retailer.view.activity.more;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.UploadBatchActivity;
import com.lorritra.library.utility.CollectionHelper;
import com.lorritra.library.utility.CommonHelper;

/**
 * 更多
 */
public class MoreActivity extends AppBaseActivity {
	/**
	 * Tile grid for the "more" page; the tiles shown depend on the user type.
	 */
	private GridView gvMenu;
	private MenuAdapter mAdapter;

	private int[] mImages;
	private int[] mTexts;
	private int[] mCounts;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_more);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Needs mImages, mCounts and mAdapter from initView. Only a menu holding the
		// message-center icon gets a badge count; otherwise idx is -1 and nothing changes.
		int idx = CollectionHelper.indexOf(mImages,
				R.drawable.more_menu_item_message_center_selector);
		if (idx >= 0) {
			mCounts[idx] = MyApp.getUnreadMessageCount();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initView() {
		setHeader(getStringById(R.string.app_name), true,
				0, R.drawable.ic_left_arrow,
				false, 0, 0, null);

		gvMenu = gridViewInit(R.id.gvMenu);

		// 变量初始化
		if (MyApp.getUser_2().isBKD()) {
			// mImages and mTexts are parallel arrays: entry i of each describes the same tile, so
			// both must keep the same length and order. This menu has 8 tiles.
			mImages = new int[] { R.drawable.more_menu_item_batch_upload_selector,R.drawable.more_menu_item_personal_center_selector,
					R.drawable.home_menu_item_receiving_sendout_group_query_normal,R.drawable.home_menu_item_logistics_query_normal,
					R.drawable.more_kehujifen,R.drawable.more_agree_ev,R.drawable.more_downloading_setting,R.drawable.more_customer_msg};

			mTexts = new int[] { R.string.menu_item_batch_upload,R.string.menu_item_personal_center,
					R.string.menu_item_receiving_sendout_group_query,R.string.menu_item_logistics_query,
					R.string.menu_item_customer_integration,R.string.menu_item_agree_evaluate,
					R.string.menu_item_location_setting,R.string.menu_item_customer_msg};
		}else{
			// This 3-tile menu uses the disabled icons for the two query tiles. The click switch
			// has no case for them, so they fall to the default branch and only the
			// personal-center tile opens a screen.
			mImages = new int[] { R.drawable.more_menu_item_personal_center_selector,
						R.drawable.home_menu_item_receiving_sendout_group_query_disabled,
						R.drawable.home_menu_item_logistics_query_disabled};
			mTexts = new int[] { R.string.menu_item_personal_center,R.string.menu_item_receiving_sendout_group_query,R.string.menu_item_logistics_query};
		}
		
		// 未读消息数量初始化
		mCounts = new int[mImages.length];

		// 设置适配器
		mAdapter = new MenuAdapter(this);
		// mCounts is sized to mImages and starts all zero, so every badge is hidden until a count
		// arrives.
		gvMenu.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void setListener() {

	}

	public class MenuAdapter extends BaseAdapter {

		private Context mContext;

		public MenuAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// The tile count always follows mImages.
			return mImages.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				// The child views are looked up once per new row and cached in the tag, so
				// recycled rows skip findViewById.
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fragment_home_menu_item, null);

				holder.ivMenuItem = (ImageView) convertView
						.findViewById(R.id.ivMenuItem);
				holder.tvMenuItem = (TextView) convertView
						.findViewById(R.id.tvMenuItem);
				holder.tvNumber = (TextView) convertView
						.findViewById(R.id.tvNumber);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置图标大小
			ViewGroup.LayoutParams para = holder.ivMenuItem.getLayoutParams();
			// Every icon is forced to the same 72 dp square on each bind, whether the row is new
			// or recycled.
			para.width = CommonHelper.dp2px(MoreActivity.this, 72.0F);
			para.height = CommonHelper.dp2px(MoreActivity.this, 72.0F);

			int value;
			// A null mCounts counts as 0. A zero count hides the badge, and the text is still set.
			if (mCounts == null) {
				value = 0;
			} else {
				value = mCounts[position];
			}
			if (value == 0) {
				holder.tvNumber.setVisibility(View.GONE);
			} else {
				holder.tvNumber.setVisibility(View.VISIBLE);
			}
			holder.tvNumber.setText(String.valueOf(value));

			holder.ivMenuItem.setLayoutParams(para);

			holder.ivMenuItem.setImageResource(mImages[position]);
			holder.tvMenuItem.setText(getStringById(mTexts[position]));

			// Tiles are dispatched by drawable id, not position, so tiles can be reordered freely,
			// but each icon must match a case. The BKD logistics tile uses the _normal icon, so it
			// opens the scanner with scan_type "88".
			holder.ivMenuItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					switch (mImages[position]) {
					case R.drawable.more_menu_item_personal_center_selector: // 个人中心
						openActivity(MoreActivity.this,
								PersonalCenterActivity.class, false);
						break;
					case R.drawable.more_menu_item_batch_upload_selector: // 批量上报
						openActivity(MoreActivity.this,
								UploadBatchActivity.class, false);
						break;
					case R.drawable.home_menu_item_receiving_sendout_group_query_normal: // 收发存查询
						openActivity(MoreActivity.this,
								ReceivingSendQuery2Activity.class, false);
						break;
					case R.drawable.home_menu_item_logistics_query_selector: // 物流条码查询
						bundle.putString("scan_mode", "scan_no_repeat");
						bundle.putString("scan_type", "2");
						openActivity(MoreActivity.this, CaptureActivity.class,
								bundle, false);
						break;
					case R.drawable.more_kehujifen: // 客户积分
						openActivity(MoreActivity.this,
								CustomerIntegrationGoalSetActivity.class, false);
						break;
					case R.drawable.more_agree_ev: // 支持度评价
						openActivity(MoreActivity.this,
								SupportDegreeEvaluationActivity.class, false);
						break;
					case R.drawable.more_downloading_setting: // 下载设置
						openActivity(MoreActivity.this,
								DownLoadingSettingActivity.class, false);
						break;
					case R.drawable.more_customer_msg: // 客户消息
						openActivity(MoreActivity.this,
								CustomerMsgActivity.class, false);
						break;
					case R.drawable.home_menu_item_logistics_query_normal: // 物流条码查询
						bundle.putString("scan_mode", "scan_no_repeat");
						bundle.putString("scan_type", "88");
						openActivity(MoreActivity.this, CaptureActivity.class,
								bundle, false);
						break;
					default:
						return;
					}
				}
			});

			return convertView;
		}

		public final class ViewHolder {
			ImageView ivMenuItem;
			TextView tvMenuItem;
			TextView tvNumber;
		}

	}

	/**
	 * Updates the message-center badge from a broadcast. A missing extra reads as 0. prevCount
	 * starts at 0, so a first broadcast of 0 is skipped.
	 */
	public class UnreadMessageCountReceiver extends BroadcastReceiver {
		private int prevCount = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			int count = intent.getIntExtra(
					"EXTRA_MESSAGE_UNREAD_COUNT", 0);
			if (count == prevCount) { // 未读消息数量无变化
				return;
			}
			prevCount = count;

			// 保存相应的未读消息数量
			int idx = CollectionHelper.indexOf(mImages,
					R.drawable.more_menu_item_message_center_selector);
			if (idx >= 0) {
				mCounts[idx] = count;
				mAdapter.notifyDataSetChanged();
			}
		}

	}

}
