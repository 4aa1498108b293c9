package com.lorritra.library.view.multimage.util;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * One picture of a chooser: a file path or a bitmap, and whether it is selected.
 */
public class ImageItem {
    public String imagePath;
    public boolean isSelected;
    private Bitmap bitmap;

    /**
     * The bitmap set, else the picture at imagePath scaled down (decoded once); null when neither
     * gives one.
     */
    public Bitmap getBitmap() {
        if (bitmap == null && imagePath != null) {
            try {
                bitmap = Bimp.revitionImageSize(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * A new path drops the bitmap decoded from the old one.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        this.bitmap = null;
    }
}
