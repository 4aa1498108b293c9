package com.lorritra.library.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The system camera: takes a picture into a given file, and adds saved files to the media store.
 */
public class CameraHelper {

    /**
     * Opens the camera screen, which writes the picture to output and answers requestCode.
     */
    public static void openCamera(Activity activity, int requestCode, File output) {
        File dir = output.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Asks the media scanner to index the file, so galleries list it.
     */
    public static void notifyScanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
    }
}
