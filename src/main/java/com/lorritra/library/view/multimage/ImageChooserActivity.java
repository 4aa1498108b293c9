/*
 * Shows a grid of images, either every image in the device albums or only the paths the caller
 * passes. The user can select images up to a limit, take a new photo or preview the selection, and
 * the selected paths come back as the result. initData builds dataList on a background task and
 * creates the grid adapter when that finishes. Each item's isSelected flag in dataList is the one
 * record of selection, read by the counters, the preview and the result. Preview runs
 * GalleryImageActivity, and images deleted there come back as deselections.
 */
package com.lorritra.library.view.multimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lorritra.library.R;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.CameraHelper;
import com.lorritra.library.view.multimage.util.AlbumHelper;
import com.lorritra.library.view.multimage.util.ImageBucket;
import com.lorritra.library.view.multimage.util.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：图片选择Activity
 */
public class ImageChooserActivity extends Activity {
    public static final int RequestCode_Gallery = 1;
    public static final int RequestCode_TakePic = 2;
    public static final String PARAM_SELECTED_PATHS = "PARAM_SELECTED_PATHS";
    public static final String DATA_SELECTED_PATHS = "DATA_SELECTED_PATHS";
    public static final String PARAM_CAMERA_ENABLED = "PARAM_CAMERA_ENABLED";
    public static final String PARAM_MAX_COUNT = "PARAM_MAX_COUNT";
    public static final String PARAM_BASE_COUNT = "PARAM_BASE_COUNT";
    public static final String PARAM_PATHS = "PARAM_PATHS";
    public static final String PARAM_TEXT_LOADING_PICTURE = "PARAM_TEXT_LOADING_PICTURE";
    public static final String PARAM_TEXT_NO_PICTURE = "PARAM_TEXT_NO_PICTURE";
    /**
     * Limit on the total count including baseCount. Zero or less means no limit: the finish text
     * shows no denominator and the grid gets no limit.
     */
    private int maxCount = 0;
    /**
     * Images counted as already chosen. It is added to the shown count and subtracted from the
     * room left under maxCount.
     */
    private int baseCount = 0;
    private boolean cameraEnabled = true;
    private List<String> selectedPaths;
    /**
     * When non-empty, the grid shows only these paths and the device albums are not read.
     */
    private List<String> paths;
    private String loadingPictureText = "正在加载图片...";
    private String noPictureText = "没有图片";
    private Button btnTakePic;
    private Button preview, okButton;
    private AlbumHelper helper;
    //标题栏上的取消按钮和返回按钮
    private Button back, cancel;
    private GridView gridView;
    private AlbumGridViewAdapter gridImageAdapter;
    // 用来装载数据源的列表
    private ArrayList<ImageItem> dataList;

    private TextView tv;
    private Bundle bundle;
    //拍照返回的图片地址
    private String takePicPath;

    /**
     * Redraws the grid when the action registered in onCreate is broadcast. It is unregistered in
     * onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            gridImageAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_chooser);
        IntentFilter intentFilter = new IntentFilter(
                "data.broadcast.action");
        // 通知广播
        registerReceiver(broadcastReceiver, intentFilter);

        initParams();
        initComponents();
        initData();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCode_Gallery) {
            if (dataList != null) {
                // The gallery returns the paths it kept. Each item stays selected only if its path
                // is among them, so images deleted in the preview become unselected, and a missing
                // list unselects everything.
                ArrayList<String> paths = data.getStringArrayListExtra("DATA_PATHS");

                for (ImageItem item : dataList) {
                    item.isSelected = paths == null ? false : paths.contains(item.imagePath);
                }
                gridImageAdapter.notifyDataSetChanged();
                isShowOkBt();
            }
        } else if (requestCode == RequestCode_TakePic) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // Asks the media scanner to index the new file so the photo shows up in the albums.
            CameraHelper.notifyScanFile(this, new File(takePicPath));
            ImageItem item = new ImageItem();
            item.imagePath = takePicPath;
            item.isSelected = false;
            // Selects the photo only while there is room. With maxCount 9 and baseCount 3 it is
            // selected at 5 selected but not at 6; with no limit it is always selected.
            if (maxCount <= 0 || getSelectedCount() < maxCount - baseCount) {
                item.isSelected = true;
            }

            // Put at the front, so the photo is the first cell and the first returned path.
            dataList.add(0, item);

            if (isShowLocalPic()) {
                // Only in album mode is the photo also added to the helper, under the bucket name
                // Default.
                helper.addImage("Default", item);
            }

            gridImageAdapter.notifyDataSetChanged();
            isShowOkBt();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("NewApi")
    private void initParams() {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            maxCount = bundle.getInt(PARAM_MAX_COUNT, 0);
            baseCount = bundle.getInt(PARAM_BASE_COUNT, 0);
            cameraEnabled = bundle.getBoolean(PARAM_CAMERA_ENABLED, true);
            selectedPaths = bundle.getStringArrayList(PARAM_SELECTED_PATHS);
            paths = bundle.getStringArrayList(PARAM_PATHS);

            // Caller texts replace the defaults only when their keys are present.
            loadingPictureText = bundle.getString(PARAM_TEXT_LOADING_PICTURE, loadingPictureText);
            noPictureText = bundle.getString(PARAM_TEXT_NO_PICTURE, noPictureText);
        }
    }

    private void initComponents() {
        back = (Button) findViewById(R.id.back);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new CancelListener());
        back.setOnClickListener(new BackListener());
        preview = (Button) findViewById(R.id.preview);
        preview.setOnClickListener(new PreviewListener());
        btnTakePic = (Button) findViewById(R.id.btnTakePic);
        btnTakePic.setOnClickListener(new TakePicListener());

        gridView = (GridView) findViewById(R.id.myGrid);
        tv = (TextView) findViewById(R.id.myText);
        tv.setText(loadingPictureText);
        // The empty view shows the loading text while data loads and the no-picture text
        // afterwards.
        gridView.setEmptyView(tv);

        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new AlbumSendListener());

        if (!cameraEnabled) {
            btnTakePic.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshFinishText(int selectedCount) {
        String finishText = getString(R.string.multimage_finish);
        String text = "";
        // With 2 selected and baseCount 3, the button shows (5) after the finish text when there
        // is no limit, or (5/9) when maxCount is 9.
        if (maxCount <= 0) {
            text = String.format("%s(%d)", finishText, selectedCount + baseCount);
        } else {
            text = String.format("%s(%d/%d)", finishText, selectedCount + baseCount, maxCount);
        }
        okButton.setText(text);
    }

    public void refreshFinishText() {
        refreshFinishText(getSelectedCount());
    }

    public boolean isShowLocalPic() {
        return paths == null || paths.size() == 0;
    }

    private void initData() {
        if (isShowLocalPic()) {
            // The album helper is needed only when the grid reads the device albums.
            helper = AlbumHelper.getHelper();
            helper.init(getApplicationContext());
        }


        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                tv.setText(loadingPictureText);

                MyDialog.showProgressDialog(ImageChooserActivity.this, "", "正在加载图片...");
            }

            @Override
            protected Object doInBackground(Object... params) {
                // Built off the main thread and first used in onPostExecute. Bucket contents are
                // flattened in order, and each item's selection comes from selectedPaths.
                dataList = new ArrayList<ImageItem>();

                if (isShowLocalPic()) {
                    List<ImageBucket> tempDataList = helper.getImagesBucketList(true);

                    for (int i = 0, size = tempDataList.size(); i < size; i++) {
                        for (ImageItem item : tempDataList.get(i).imageList) {
                            item.isSelected = selectedPaths == null ? false : selectedPaths.contains(item.imagePath);
                            dataList.add(item);
                        }
                    }
                } else {
                    for (String path : paths) {
                        ImageItem item = new ImageItem();
                        item.imagePath = path;
                        item.isSelected = (selectedPaths == null ? false : selectedPaths.contains(item.imagePath));
                        dataList.add(item);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                gridImageAdapter = new AlbumGridViewAdapter(ImageChooserActivity.this, dataList);
                if (maxCount > 0) {
                    // The grid gets the room left after baseCount; for example, maxCount 9 and
                    // baseCount 3 leave 6.
                    gridImageAdapter.setMaxCount(maxCount - baseCount);
                }
                gridImageAdapter.setOnItemClickListener(new AlbumItemClickedListener());
                gridView.setAdapter(gridImageAdapter);

                tv.setText(noPictureText);

                isShowOkBt();

                MyDialog.dismissProgressDialog();
            }
        }.execute();
    }

    public int getSelectedCount() {
        int selectedCount = 0;
        // Returns zero until the background load has filled dataList.
        if (dataList != null) {
            for (ImageItem item : dataList) {
                if (item.isSelected) {
                    selectedCount++;
                }
            }
        }
        return selectedCount;
    }

    public ArrayList<String> getSelectedPaths() {
        // Returns null before loading; otherwise the selected paths in grid order.
        if (dataList == null) {
            return null;
        }

        ArrayList<String> list = new ArrayList<String>();
        for (ImageItem item : dataList) {
            if (item.isSelected) {
                list.add(item.imagePath);
            }
        }

        return list;
    }

    // 预览按钮的监听
    private class PreviewListener implements View.OnClickListener {
        public void onClick(View v) {
            // Sends only the selected paths. The key matches GalleryImageActivity.PARAM_PATHS, and
            // its DATA_PATHS result is read in onActivityResult.
            if (getSelectedCount() > 0) {
                ArrayList<String> paths = getSelectedPaths();
                Intent intent = new Intent(ImageChooserActivity.this, GalleryImageActivity.class);
                intent.putStringArrayListExtra("PARAM_PATHS", paths);
                startActivityForResult(intent, RequestCode_Gallery);
            }
        }

    }

    // 完成按钮的监听
    private class AlbumSendListener implements View.OnClickListener {
        public void onClick(View v) {
            overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);

            // The result must be set before finish so it carries the current selection.
            setData();

            finish();
        }
    }

    private class CancelListener implements View.OnClickListener {//取消按钮的监听器
        public void onClick(View v) {
            // Cancel and back never call setResult, so the caller gets RESULT_CANCELED with no
            // data.
            finish();
        }
    }

    private class BackListener implements View.OnClickListener {// 返回按钮添加的监听器
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class TakePicListener implements View.OnClickListener {
        public void onClick(View v) {
            // The photo gets a timestamped name in DCIM/Camera. The path is kept in takePicPath
            // because onActivityResult builds the new grid item from it.
            String trueFileName = "image_chooser_" + String.valueOf(System.currentTimeMillis());

            String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/";
            File path = new File(fileName);
            File file = new File(path, trueFileName + ".jpg");

            takePicPath = file.getAbsolutePath();

            CameraHelper.openCamera(ImageChooserActivity.this, RequestCode_TakePic, file);
        }
    }

    private class AlbumItemClickedListener implements AlbumGridViewAdapter.OnItemClickListener {
        @Override
        public void onItemClick(int position, boolean isChecked) {
            // Recomputes the buttons and counter from dataList after each grid click.
            isShowOkBt();
        }
    }

    /**
     * Preview and finish look active and clickable only while something is selected; the finish
     * text is refreshed either way.
     */
    private void isShowOkBt() {
        int selectedCount = getSelectedCount();

        if (selectedCount > 0) {
            preview.setPressed(true);
            okButton.setPressed(true);
            preview.setClickable(true);
            okButton.setClickable(true);
            okButton.setTextColor(Color.WHITE);
            preview.setTextColor(Color.WHITE);
        } else {
            preview.setPressed(false);
            preview.setClickable(false);
            okButton.setPressed(false);
            okButton.setClickable(false);
            okButton.setTextColor(Color.parseColor("#E1E0DE"));
            preview.setTextColor(Color.parseColor("#E1E0DE"));
        }

        refreshFinishText(selectedCount);
    }

    private void setData() {
        setData(getSelectedPaths());
    }

    private void setData(ArrayList<String> list) {
        Intent intent = new Intent();
        // The caller's extras are echoed back with DATA_SELECTED_PATHS added.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putStringArrayListExtra(DATA_SELECTED_PATHS, list);
        setResult(RESULT_OK, intent);
    }
}
