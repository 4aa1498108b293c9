// Stand-in for the in-house ZXing capture screen (com.google.zxing.activity.CaptureActivity; not served by any registry), written from the app's calls.
package com.google.zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.logistics.LogisticsResultActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * The camera scan screen. The camera is a device: it hands each preview frame to
 * {@link #onPreviewFrame(Bitmap)}, which decodes it with ZXing. A found code pauses decoding and goes
 * to handleNoRepeatDecode (extra scan_mode "scan_no_repeat") or handleRepeatDecode (any other mode:
 * the screens that store each code, such as the no-bill scans, open it without a scan_mode);
 * rescan() resumes decoding. Subclasses set their own layout in initLayout(); it holds the preview
 * view capture_preview.
 */
public class CaptureActivity extends AppBaseActivity {

    protected String mScanMode;
    private CameraManager cameraManager;
    private ImageView preview;
    private boolean decoding = true;

    /**
     * The viewfinder's place on the screen: framingY is the top of the framing area and offsetY
     * moves it further down, both in pixels.
     */
    public static class CameraManager {
        private int framingY;
        private int offsetY;
        private View viewfinder;

        public void setFramingY(int framingY) {
            this.framingY = framingY;
            apply();
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            apply();
        }

        void attach(View viewfinder) {
            this.viewfinder = viewfinder;
            apply();
        }

        private void apply() {
            if (viewfinder != null) {
                viewfinder.setTranslationY(framingY + offsetY);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScanMode = getIntent().getStringExtra("scan_mode");
        if (mScanMode == null) {
            mScanMode = "scan_repeat";
        }
        cameraManager = new CameraManager();
        initLayout();
    }

    /**
     * Sets the content; subclasses call setLayout with their own layout.
     */
    protected void initLayout() {
        setLayout(R.layout.activity_capture);
    }

    @Override
    protected void initView() {
        preview = (ImageView) findViewById(R.id.capture_preview);
        cameraManager.attach(preview);
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Resumes decoding after a code was found.
     */
    protected void rescan() {
        decoding = true;
    }

    /**
     * One frame from the camera: shown in the preview and, while decoding, searched for a code.
     */
    public void onPreviewFrame(Bitmap frame) {
        preview.setImageBitmap(frame);
        if (!decoding) {
            return;
        }
        Result result = decode(frame);
        if (result == null) {
            return;
        }
        decoding = false;
        if ("scan_no_repeat".equals(mScanMode)) {
            handleNoRepeatDecode(result, frame);
        } else {
            handleRepeatDecode(result, frame);
        }
    }

    private static Result decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            return null;
        }
    }

    /**
     * Continuous scanning: the default keeps scanning.
     */
    protected void handleRepeatDecode(Result rawResult, Bitmap barcode) {
        rescan();
    }

    /**
     * A single scan: the default shows the code's trace (LogisticsResultActivity reads it as
     * scan_barcode) and closes this screen.
     */
    protected void handleNoRepeatDecode(Result rawResult, Bitmap barcode) {
        Bundle bundle = new Bundle();
        bundle.putString("scan_barcode", rawResult.getText().trim());
        openActivity(this, LogisticsResultActivity.class, bundle, true);
    }
}
