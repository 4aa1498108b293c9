/*
 * Decodes a picture in two passes. The first reads only the size, and the second decodes with a
 * power-of-two sample factor chosen from that size.
 */
package com.lorritra.library.view.multimage.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picture scaled down so that neither side exceeds 1000 pixels.
 */
public class Bimp {
    private static final int MAX_SIDE = 1000;

    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        // The factor doubles until both sides fit. For 3000x2000, 1 leaves 3000 and 2 leaves 1500,
        // so sample becomes 4, giving 750x500.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // A fresh stream is opened because the first one has been read.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
