/*
 * Shows a grid of chosen images, each with a delete button, plus an optional trailing add cell.
 * The imageItems list is the only model: GridAdapter derives its count, the add cell and each
 * bitmap from it. Callers must call refresh() after changing the list. The openAlbum,
 * openSystemAlbum, openCamera and openGallery methods each start an activity, and the host must
 * pass the result to the matching onActivityResult_ method to merge it into the list. cameraFile
 * links openCamera to onActivityResult_Camera and is kept in saved instance state so it survives
 * recreation of the host between the two calls.
 */
package com.lorritra.library.view.multimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorritra.library.R;
import com.lorritra.library.utility.CameraHelper;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.UriHelper;
import com.lorritra.library.view.multimage.util.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 图片选择控件，用于显示图片，添加和删除图片
 */
public class ImageChooserView extends GridView {

	/**
	 * Target file of the pending camera capture; set by openCamera, read by
	 * onActivityResult_Camera, and saved or restored with instance state.
	 */
	private File cameraFile;
	/**
	 * Add-button icon, decoded once in initLayout and returned by GridAdapter.getItem for the add
	 * cell.
	 */
	private Bitmap bitmap;

	// 用于展示的图片列表
	private List<ImageItem> imageItems = new ArrayList<ImageItem>();
	// 是否允许添加图片，默认为true
	private boolean imageAddEnabled = true;
	// 是否允许删除图片，默认为true
	private boolean imageDeleteEnabled = true;
	// 允许添加的图片的最大数量，默认为0，无限制
	private int imageMaxCount;
	// 图片展示宽度，默认为60，单位px
	private int imageWidth = 60;
	// 图片展示高度，默认为60，单位px
	private int imageHeight = 60;
	// 是否用于ScrollView，默认为false
	// 如果该属性设置为true，控件将会被扩展到整个高度，而不会显示滚动条了
	// 该属性主要是为了解决GridView在ScrollView内部只能显示1行的问题
	private boolean forScrollView;
	// 适配器
	private GridAdapter adapter;

	// 添加图片的事件监听器
	private OnImageAddActionListener onImageAddActionListener;
	// 预览图片点击的事件监听器
	private OnImagePreviewActionListener onImagePreviewActionListener;

	/**
	 * Skips initAttrs, so the field defaults stay: 60x60 px and forScrollView false.
	 */
	public ImageChooserView(Context context) {
		super(context);
		initLayout(context);
	}

	public ImageChooserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
		initLayout(context);
	}

	@SuppressLint("NewApi")
	public ImageChooserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
		initLayout(context);
	}

	/**
	 * The adapter reads the size and flag fields on each bind, not here, so later setter calls
	 * take effect at the next refresh.
	 */
	private void initLayout(Context context) {
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		// 设置适配器
		adapter = new GridAdapter(getContext());
		setAdapter(adapter);

		// 设置图片点击事件监听器
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 如果点击的是添加图片按钮
				if (isLastPosition(position) && isShowAddImage()) {
					notifyOnImageAddAction();
					return;
				}
				// 点击的是图片，预览该图片
				notifyOnImagePreviewAction(position, getImagePath(position));
			}
		});
	}

	/**
	 * The defaults are the current field values, so the XML may omit either size; getDimension
	 * returns pixels as a float, which the cast truncates.
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		// 获取全部自定义属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ImageChooserView);
		int defaultValue = imageWidth;
		imageWidth = (int) typedArray.getDimension(
				R.styleable.ImageChooserView_imageWidth, defaultValue);
		defaultValue = imageHeight;
		imageHeight = (int) typedArray.getDimension(
				R.styleable.ImageChooserView_imageHeight, defaultValue);
		forScrollView = typedArray.getBoolean(
				R.styleable.ImageChooserView_forScrollView, false);
		// Returns the TypedArray to the framework; it must not be read after this.
		typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With forScrollView set, the height spec becomes AT_MOST a huge size, so GridView
		// measures every row instead of the one row a ScrollView would give it. The value is
		// shifted right by 2 because the top two bits of a MeasureSpec hold the mode.
		super.onMeasure(widthMeasureSpec, forScrollView ? MeasureSpec
				.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST) : heightMeasureSpec);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// Wraps the parent state in a Bundle so cameraFile's path can travel with it; the path is
		// stored only when a capture was started.
		Bundle bundle = new Bundle();
		bundle.putParcelable("icv_super_state", super.onSaveInstanceState());
		if (cameraFile != null) {
			bundle.putString("icv_camera_file", cameraFile.getAbsolutePath());
		}
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Only the Bundle built by onSaveInstanceState is unwrapped; any other state goes to the
		// parent unchanged.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			String path = bundle.getString("icv_camera_file");
			if (path != null) {
				cameraFile = new File(path);
			}
			super.onRestoreInstanceState(bundle.getParcelable("icv_super_state"));
			return;
		}
		super.onRestoreInstanceState(state);
	}

	/**
	 * 是否用于ScrollView，默认为false <br>
	 * 如果该属性设置为true，控件将会被扩展到整个高度，而不会显示滚动条了 <br>
	 * 该属性主要是为了解决GridView在ScrollView内部只能显示1行的问题
	 *
	 * @return
	 */
	public boolean isForScrollView() {
		return forScrollView;
	}

	public void setForScrollView(boolean forScrollView) {
		this.forScrollView = forScrollView;
	}

	/**
	 * 获取适配器中的总记录数
	 *
	 * @return
	 */
	private int getAdapterCount() {
		// Includes the add cell when it is shown, so this is the adapter count, not the image
		// count.
		int count = imageItems.size();
		return isShowAddImage() ? count + 1 : count;
	}

	/**
	 * 判断是否是适配器中的最后一项
	 *
	 * @param position
	 * @return
	 */
	private boolean isLastPosition(int position) {
		// Depends on isShowAddImage through getAdapterCount; with the add cell hidden, the last
		// position is the last image.
		return position == getAdapterCount() - 1;
	}

	/**
	 * 判断当前适配器中时候显示添加图片的按钮
	 *
	 * @return
	 */
	private boolean isShowAddImage() {
		// 如果不允许添加图片
		if (!imageAddEnabled) {
			// Disabling adding hides the add cell whatever the count.
			return false;
		}

		// 如果没有图片数量限制
		if (imageMaxCount <= 0) {
			// Zero or any negative limit means unlimited.
			return true;
		}

		// 如果最大图片数量大于当前总共的展示数量
		return imageItems.size() < imageMaxCount;
	}

	/**
	 * 打开相册选择界面选择图片
	 *
	 * @param activity
	 *            打开Activity
	 * @param requestCode
	 *            请求码
	 * @param cameraEnabled
	 *            相册视图中是否显示【拍摄】按钮
	 * @param defaultChecked
	 *            是否在默认情况下使用相册中已选的图片
	 *
	 */
	public void openAlbum(Activity activity, int requestCode,
			boolean cameraEnabled, boolean defaultChecked) {
		// The picker's limit depends on defaultChecked. With a limit of 9 and 4 images,
		// defaultChecked passes 9, because the 4 images are preselected and will be replaced;
		// otherwise it passes 5, the slots left. With no limit, no maximum is passed.
		Intent intent = new Intent(getContext(), ImageChooserActivity.class);
		intent.putExtra("PARAM_CAMERA_ENABLED", cameraEnabled);
		// 如果总共有数量限制
		if (imageMaxCount > 0) {
			// 如果不使用已选图片，则还可以添加的图片数量=最大数量-已选图片
			int maxCount = defaultChecked ? imageMaxCount : imageMaxCount
					- getImageCount();
			intent.putExtra("PARAM_MAX_COUNT", maxCount);
		}
		// 设置默认选中的图片
		if (defaultChecked) {
			// 将ImageChooserView中的图片列表传递给选择器界面
			intent.putStringArrayListExtra("PARAM_SELECTED_PATHS",
					(ArrayList<String>) getImagePaths());
		}
		// 将参数“选择是的图片再附加时是否清空”也传过去
		intent.putExtra("icv_param_default_checked", defaultChecked);
		// onActivityResult_Album reads the default-checked flag back from the result data and
		// treats its absence as false, so the clear-before-add step depends on the returned Intent
		// carrying it.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 处理相册的回调结果。onActivityResult_Album
	 *
	 * @param requestCode
	 *            onActivityResult接收到的请求码
	 * @param resultCode
	 *            onActivityResult接收到的结果码
	 * @param data
	 *            onActivityResult接收到到数据
	 */
	public void onActivityResult_Album(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results leave the list unchanged; data is only dereferenced when the
		// result is OK.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// 获取是否设置了默认选中了已选图片
		boolean defaultChecked = data.getBooleanExtra(
				"icv_param_default_checked", false);

		// 得到新拍的图片和以存在的地址
		ArrayList<String> paths = data
				.getStringArrayListExtra("DATA_SELECTED_PATHS");

		// 将图片添加到界面中

		// 如果设置了默认选中已选图片，则先清空
		if (defaultChecked) {
			// Clearing first makes the returned selection replace the preselected images instead
			// of adding them twice; a null paths list then leaves the grid empty.
			clearImages();
		}
		addImages(paths);

		// 刷新界面
		refresh();
	}

	/**
	 * 处理相册的回调结果。doAlbumResult<br>
	 * 已废弃，请使用onActivityResult_Album方法代替
	 *
	 * @param requestCode
	 *            onActivityResult接收到的请求码
	 * @param resultCode
	 *            onActivityResult接收到的结果码
	 * @param data
	 *            onActivityResult接收到到数据
	 */
	@Deprecated
	public void doAlbumResult(int requestCode, int resultCode, Intent data) {
		// Kept only as an alias; it behaves exactly like onActivityResult_Album.
		onActivityResult_Album(requestCode, resultCode, data);
	}

	/**
	 * 直接使用系统API来选择相册
	 *
	 * @param activity
	 * @param requestCode
	 */
	public void openSystemAlbum(Activity activity, int requestCode) {
		// Asks any app that can pick one image; the result is handled by
		// onActivityResult_SystemAlbum.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 直接使用系统API来选择相册的回调结果处理。onActivityResult_SystemAlbum<br>
	 *
	 * @param requestCode
	 *            onActivityResult接收到的请求码
	 * @param resultCode
	 *            onActivityResult接收到的结果码
	 * @param data
	 *            onActivityResult接收到到数据
	 * @return 成功选择相册的图片的地址，失败则返回null
	 */
	public String onActivityResult_SystemAlbum(int requestCode, int resultCode,
			Intent data) {
		// Returns null without touching the list on cancel.
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}

		// 得到所选图片的Uri
		Uri uri = data.getData();
		// 将Uri转换为本地存储地址
		String path = UriHelper.getPath(getContext(), uri);
		// 将图片列表添加到界面中
		addImage(path);
		// 刷新界面
		refresh();
		// The path is returned even when null or empty; in that case addImage added nothing, and
		// only the refresh ran.
		return path;
	}

	/**
	 * 直接使用系统API来选择相册的回调结果处理。doSystemAlbumResult
	 *
	 * @param requestCode
	 *            onActivityResult接收到的请求码
	 * @param resultCode
	 *            onActivityResult接收到的结果码
	 * @param data
	 *            onActivityResult接收到到数据
	 * @return 成功选择相册的图片的地址，失败则返回null
	 */
	@Deprecated
	public String doSystemAlbumResult(int requestCode, int resultCode,
			Intent data) {
		return onActivityResult_SystemAlbum(requestCode, resultCode, data);
	}

	/**
	 * 打开图片的浏览界面进行查看和删除，并接收返回的删除的图片地址
	 *
	 * @param activity
	 *            打开浏览界面的Activity
	 * @param requestCode
	 *            启动的请求号
	 * @param position
	 *            当前需要进行浏览的图片索引
	 * @param deleteEnabled
	 *            是否允许删除
	 */
	public void openGallery(Activity activity, int requestCode, int position,
			boolean deleteEnabled) {
		// 启动查看图片的界面
		Intent intent = new Intent(getContext(), GalleryImageActivity.class);
		// 设置当前需要查看的图片的指引
		intent.putExtra("PARAM_POSITION", position);
		// 设置是否允许进行删除
		intent.putExtra("PARAM_DELETE_ENABLED", deleteEnabled);
		// 将可以查看的图片的地址传递过去
		ArrayList<String> paths = new ArrayList<String>(getImagePaths());
		// Passes a copy of the current paths; the gallery's deletions come back by path, not by
		// index.
		intent.putStringArrayListExtra("PARAM_PATHS", paths);

		// The result should be routed to onActivityResult_Gallery with the same request code.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 处理查看图片界面的返回结果。onActivityResult_Gallery
	 *
	 * @param requestCode
	 *            onActivityResult接收到的请求码
	 * @param resultCode
	 *            onActivityResult接收到的结果码
	 * @param data
	 *            onActivityResult接收到到数据
	 */
	public void onActivityResult_Gallery(int requestCode, int resultCode,
			Intent data) {
		// On cancel the list is kept as is.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// 获取删除的图片地址
		List<String> paths = data
				.getStringArrayListExtra("DATA_DELETED_PATHS");
		// 如果有删除，则更新界面
		if (paths != null && paths.size() > 0) {
			// 刷新界面
			removeImages(paths);
			// Refreshes only when at least one path came back; removeImages drops each match
			// case-insensitively.
			refresh();
		}
	}

	/**
	 * 处理查看图片界面的返回结果。doGalleryResult<br>
	 * 已废弃，请使用onActivityResult_Gallery方法代替
	 *
	 * @param requestCode
	 *            onActivityResult接收到的请求码
	 * @param resultCode
	 *            onActivityResult接收到的结果码
	 * @param data
	 *            onActivityResult接收到到数据
	 */
	@Deprecated
	public void doGalleryResult(int requestCode, int resultCode, Intent data) {
		// Alias of onActivityResult_Gallery.
		onActivityResult_Gallery(requestCode, resultCode, data);
	}

	/**
	 * 打开系统的相机的界面。
	 *
	 * @param activity
	 *            操作相机的Activity
	 * @param requestCode
	 *            请求码
	 */
	public void openCamera(Activity activity, int requestCode) {
		// 生成相应的文件名，以时间命名
		String fileName = "icv_"
				+ DateTimeHelper.formatDate("yyyyMMddHHmmssSSS", new Date())
				+ ".jpg";

		// 文件存放的目录，为外置存储卡上的相册
		String dirPath = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				+ "/Camera/";

		// 相应的文件
		cameraFile = new File(dirPath, fileName);

		// 打开系统的相机界面的标准API
		CameraHelper.openCamera(activity, requestCode, cameraFile);
	}

	/**
	 * 处理系统相机的返回结果。onActivityResult_Camera
	 *
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            界面返回的数据
	 *
	 * @return 新拍照的图片的全路径
	 */
	public File onActivityResult_Camera(int requestCode, int resultCode,
			Intent data) {
		// On cancel this returns null and cameraFile keeps pointing at the unused target.
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}

		// 通知手机扫描
		CameraHelper.notifyScanFile(getContext(), cameraFile);

		// When the limit is already reached, the photo is still scanned and its file returned, but
		// it is not added. For example, with a limit of 3 and 3 images, the grid stays at 3.
		if (imageMaxCount > 0) {
			// 如果此时全部的图片数量
			int currentCount = getImageCount();
			if (currentCount >= imageMaxCount) {
				return cameraFile;
			}
		}

		// 将图片列表添加到界面中
		addImage(cameraFile.getAbsolutePath());
		// 刷新界面
		refresh();
		// Returns the same file whether or not it was added.
		return cameraFile;
	}

	/**
	 * 处理系统相机的返回结果。doCameraResult<br>
	 * 已废弃，请使用onActivityResult_Camera方法代替
	 *
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            界面返回的数据
	 *
	 * @return 新拍照的图片的全路径
	 */
	@Deprecated
	public File doCameraResult(int requestCode, int resultCode, Intent data) {
		return onActivityResult_Camera(requestCode, resultCode, data);
	}

	/**
	 * 添加图片，只需传入图片的本地全地址
	 *
	 * @param fullPath
	 *            图片的本地全地址，包括文件名
	 */
	public void addImage(String fullPath) {
		// 如果无效
		if (StringHelper.isNullOrEmpty(fullPath)) {
			// Null or empty paths are ignored; the same path can be added more than once.
			return;
		}

		// The new item goes to the end, before the add cell, which the adapter always places last.
		ImageItem imageItem = new ImageItem();
		imageItem.imagePath = fullPath;
		imageItems.add(imageItem);
	}

	/**
	 * 添加图片，只需传入图片的Bitmap
	 *
	 * @param bitmap
	 *            图片的Bitmap
	 */
	public void addImage(Bitmap bitmap) {
		// 如果无效
		if (bitmap == null) {
			// A null bitmap is ignored.
			return;
		}

		ImageItem imageItem = new ImageItem();
		imageItem.setBitmap(bitmap);
		imageItems.add(imageItem);
	}

	/**
	 * 批量添加图片，只需传入图片的本存全地址的列表
	 *
	 * @param fullPathCollection
	 *            图片的本存全地址的列表
	 */
	public void addImages(Collection<String> fullPathCollection) {
		// 如果无效
		if (fullPathCollection == null) {
			// A null collection is a no-op; each element goes through addImage, so null or empty
			// entries are skipped.
			return;
		}

		for (String path : fullPathCollection) {
			addImage(path);
		}
	}

	/**
	 * 删除制定索引的图片
	 *
	 * @param position
	 *            需要删除的索引
	 */
	public void removeImage(int position) {
		// Position must be an image index in range, or List.remove throws
		// IndexOutOfBoundsException; the caller must refresh.
		imageItems.remove(position);
	}

	/**
	 * 删除制定文件名的图片
	 *
	 * @param path
	 *            需要删除的图片的地址
	 */
	public void removeImage(String path) {
		// 如果无效
		if (StringHelper.isNullOrEmpty(path)) {
			return;
		}

		// 获取索引
		int index = -1;
		// Linear search for the first case-insensitive path match; with duplicates, each call
		// removes only one.
		for (int i = 0; i < imageItems.size(); i++) {
			if (path.equalsIgnoreCase(imageItems.get(i).imagePath)) {
				index = i;
				break;
			}
		}

		// 删除
		if (index > -1) {
			// An unmatched path leaves the list unchanged.
			imageItems.remove(index);
		}
	}

	/**
	 * 删除指定地址列表的图片列表
	 *
	 * @param paths
	 */
	public void removeImages(Collection<String> paths) {
		// 如果无效
		if (paths == null) {
			return;
		}

		// Each path removes at most one item, so two identical entries here remove two duplicates.
		for (String path : paths) {
			removeImage(path);
		}
	}

	/**
	 * 清空全部的图片列表
	 */
	public void clearImages() {
		// The caller must call refresh to redraw.
		imageItems.clear();
	}

	/**
	 * 刷新图片界面
	 */
	public void refresh() {
		// Makes the GridView re-query getCount and rebind every visible cell from imageItems.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取全部的图片的本地存储地址
	 *
	 * @return
	 */
	public List<String> getImagePaths() {
		// Built as a new ArrayList each call, which is why openAlbum's cast to ArrayList holds and
		// why callers may change it freely.
		List<String> list = new ArrayList<String>();
		for (ImageItem imageItem : imageItems) {
			list.add(imageItem.imagePath);
		}
		return list;
	}

	/**
	 * 获取制定索引图片的本地存储地址
	 *
	 * @param position
	 *            指定的索引
	 * @return
	 */
	public String getImagePath(int position) {
		// Only image indexes are valid; the add cell's position has no item.
		return imageItems.get(position).imagePath;
	}

	/**
	 * 设置指定索引图片的本地存储地址
	 *
	 * @param position
	 *            指定的索引
	 * @param path
	 *            图片的本地存储地址
	 */
	public void setImagePath(int position, String path) {
		imageItems.get(position).setImagePath(path);
	}

	/**
	 * 获取第一张图片的本地存储地址
	 *
	 * @return
	 */
	public String getImagePath() {
		// Returns null on an empty list instead of throwing.
		if (imageItems.size() == 0) {
			return null;
		}
		return getImagePath(0);
	}

	/**
	 * 获取全部的图片的Bitmap
	 *
	 * @return
	 */
	public List<Bitmap> getImages() {
		// Holds one entry per item, in grid order.
		List<Bitmap> list = new ArrayList<Bitmap>();
		for (ImageItem imageItem : imageItems) {
			list.add(imageItem.getBitmap());
		}
		return list;
	}

	/**
	 * 获取制定索引图片的Bitmap
	 *
	 * @param position
	 *            指定的索引
	 * @return
	 */
	public Bitmap getImage(int position) {
		return imageItems.get(position).getBitmap();
	}

	/**
	 * 设置指定索引位置的Bitmap
	 *
	 * @param position
	 *            指定的索引
	 * @param bitmap
	 *            Bitmap
	 */
	public void setImage(int position, Bitmap bitmap) {
		// Clearing the path makes the item bitmap-only, so path lookups no longer match it.
		ImageItem imageItem = imageItems.get(position);
		imageItem.setImagePath(null);
		imageItem.setBitmap(bitmap);
	}

	/**
	 * 获取当前预览图片的数量<br>
	 * 未包含【添加】按钮的
	 *
	 * @return
	 */
	public int getImageCount() {
		// Excludes the add cell; the limit checks in openAlbum and onActivityResult_Camera use
		// this count.
		return imageItems.size();
	}

	/**
	 * 点击添加图片时触发事件
	 */
	public void notifyOnImageAddAction() {
		// Without a listener, tapping the add cell does nothing.
		if (onImageAddActionListener != null) {
			onImageAddActionListener.onImageAddAction();
		}
	}

	/**
	 * 通知点击图片时的操作
	 *
	 * @param position
	 *            点击的位置
	 * @param path
	 *            当前图片的本地全路径
	 */
	public void notifyOnImagePreviewAction(int position, String path) {
		// Without a listener, tapping an image does nothing.
		if (onImagePreviewActionListener != null) {
			onImagePreviewActionListener.onImagePreviewAction(position, path);
		}
	}

	/**
	 * 是否允许添加图片，默认为true
	 *
	 * @return
	 */
	public boolean isImageAddEnabled() {
		return imageAddEnabled;
	}

	public void setImageAddEnabled(boolean imageAddEnabled) {
		this.imageAddEnabled = imageAddEnabled;
	}

	/**
	 * 是否允许删除图片，默认为true
	 *
	 * @return
	 */
	public boolean isImageDeleteEnabled() {
		return imageDeleteEnabled;
	}

	public void setImageDeleteEnabled(boolean imageDeleteEnabled) {
		this.imageDeleteEnabled = imageDeleteEnabled;
	}

	/**
	 * 允许添加的图片的最大数量，默认为0，无限制。
	 *
	 * @return
	 */
	public int getImageMaxCount() {
		return imageMaxCount;
	}

	public void setImageMaxCount(int imageMaxCount) {
		this.imageMaxCount = imageMaxCount;
	}

	/**
	 * 图片展示宽度，默认为60，单位px
	 *
	 * @return
	 */
	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	/**
	 * 图片展示高度，默认为60，单位px
	 *
	 * @return
	 */
	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	/**
	 * 设置【添加图片】时的事件监听器
	 *
	 * @param onImageAddActionListener
	 *            【添加图片】时的事件监听器
	 */
	public void setOnImageAddActionListener(
			OnImageAddActionListener onImageAddActionListener) {
		this.onImageAddActionListener = onImageAddActionListener;
	}

	/**
	 * 设置预览图片时的事件监听器
	 *
	 * @param onImagePreviewActionListener
	 *            预览图片时的事件监听器
	 */
	public void setOnImagePreviewActionListener(
			OnImagePreviewActionListener onImagePreviewActionListener) {
		this.onImagePreviewActionListener = onImagePreviewActionListener;
	}

	public interface OnImagePreviewActionListener {

		/**
		 * 点击图片时的操作
		 *
		 * @param position
		 *            点击的位置
		 * @param path
		 *            当前图片的本地全路径
		 */
		public void onImagePreviewAction(int position, String path);
	}

	public interface OnImageAddActionListener {

		/**
		 * 添加图片（拍照和相册）时的操作
		 */
		public void onImageAddAction();
	}

	/**
	 * 适配器
	 */
	public class GridAdapter extends BaseAdapter {

		/**
		 * Created from the view's context and reused for every new cell.
		 */
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts the images plus the add cell when it is shown.
			return getAdapterCount();
		}

		@Override
		public Object getItem(int position) {
			// 【添加】图片的按钮
			if (isLastPosition(position) && isShowAddImage()) {
				// The add cell shares the one icon bitmap decoded in initLayout.
				return bitmap;
			}

			// Any other position is an image index, looked up in imageItems.
			return imageItems.get(position).getBitmap();
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0, so nothing in this class relies on item ids.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;

			// Inflates with the parent so the layout params are set, but does not attach, because
			// the GridView adds the cell itself.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.plugin_camera_image_chooser_view_item, parent,
						false);
				holder = new ViewHolder();
				View v = convertView.findViewById(R.id.item_grida_image);
				// If the view is not an ImageView, holder.image stays null and the check below
				// returns the cell unbound.
				if (v instanceof ImageView) {
					holder.image = (ImageView) v;
				}
				holder.del = (ImageView) convertView
						.findViewById(R.id.item_grida_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A cell missing either view is returned as inflated, without size, bitmap or delete
			// handling.
			if (holder.image == null || holder.del == null) {
				return convertView;
			}

			// The pixel size is reapplied on every bind, so a recycled cell picks up changed sizes
			// after refresh.
			if (holder.image.getLayoutParams() != null) {
				holder.image.getLayoutParams().width = imageWidth;
				holder.image.getLayoutParams().height = imageHeight;
			}

			// A new listener is set on each bind to capture this position; after a removal,
			// refresh rebinds the cells with shifted positions.
			holder.del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeImage(position);
					refresh();
				}
			});

			// The add cell gets the icon, and images get their item's bitmap.
			Bitmap bitmap = (Bitmap) getItem(position);

			holder.image.setImageBitmap(bitmap);

			// The delete button is hidden when deleting is disabled or on the add cell. With 2
			// images and adding enabled, positions 0 and 1 show it and position 2 does not.
			int visible = (!imageDeleteEnabled
					|| (isLastPosition(position) && isShowAddImage()) ? View.GONE
					: View.VISIBLE);
			holder.del.setVisibility(visible);
			return convertView;
		}

		/**
		 * Cached in the cell's tag so recycled cells skip the findViewById lookups.
		 */
		public class ViewHolder {
			public ImageView image;
			public ImageView del;
		}
	}
}
