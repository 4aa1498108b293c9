/*
 * Loads bitmaps from files and builds altered copies of existing bitmaps. The four-argument
 * createImage reads only the image header first, then decodes at a power-of-two sample size that
 * fits a target box. scaleImage resizes with a matrix, and drawTextCircle paints a text badge
 * inside a circle at the top-right corner. Every round and circle variant ends in the
 * five-argument createRoundImage. That method draws a rounded-rectangle mask, then composites the
 * source over it with SRC_IN. No method recycles its input bitmaps.
 */
package com.lorritra.library.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片辅助类
 */
public class ImageHelper {
    /** 创建图片，根据路径获取输入流形式的图片 */
    public static Bitmap createImage(String filePath) throws IOException {

        // A missing file is printed and becomes a null return. An IOException from close still
        // reaches the caller, and decodeStream itself yields null for data it cannot decode.
        try {
            InputStream is = new FileInputStream(filePath);
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Bitmap createImageWithSample(String filePath) {
        Bitmap bitmap = null;
        try {
            // Both dimensions are capped at 1000 (singleConstraint false), and any IOException is
            // swallowed, so callers only ever see a bitmap or null.
            bitmap = ImageHelper.createImage(filePath, 1000, 1000, false);
        } catch (IOException e1) {
        }

        return bitmap;
    }

    /** 根据规定档大小显示为合适的图片 */
    public static Bitmap createImage(String filePath, int targetWidth,
            int targetHeight, boolean singleConstraint) throws IOException {

        // theScale is the power-of-two exponent; the sample size becomes 2^theScale.
        int theScale = 0;
        boolean widthFits = false;
        boolean heightFits = false;

        BufferedInputStream stream = new BufferedInputStream(
                new FileInputStream(new java.io.File(filePath)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills outWidth and outHeight without allocating pixels. The stream is
        // used up afterwards, which is why a second stream is opened for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        stream.close();

        // Example: a 4000x3000 image with a 1000x1000 target and both constraints fails at shifts
        // 0 and 1, then fits at shift 2 (1000x750), so inSampleSize is 4. With singleConstraint, a
        // 4000x1000 image stops at shift 0 because its height already fits.
        while (true) {
            widthFits = options.outWidth >> theScale <= targetWidth;
            heightFits = options.outHeight >> theScale <= targetHeight;
            if ((singleConstraint && (widthFits || heightFits) || !singleConstraint
                    && (widthFits && heightFits))) {
                break;
            }
            theScale++;
        }
        BufferedInputStream stream1 = new BufferedInputStream(
                new FileInputStream(new java.io.File(filePath)));
        options.inSampleSize = (int) Math.pow(2, theScale);// 这个值必须是2的幂，否则将被设为最接近的2的幂次方
        // The bounds-only flag must be cleared, or the second decode would again return no pixels.
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(stream1, null, options);
        } finally {
            stream1.close();
        }

        return bitmap;
    }

    /** 缩放图片 */
    public static Bitmap scaleImage(Bitmap bitmap, float scale) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // With filtering on, the result is smoothed; a 200x100 bitmap at scale 0.5 becomes 100x50.
        Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

        return b2;
    }

    /** 在原图副本的右上角绘制带圆形背景的文字 */
    public static Bitmap drawTextCircle(Bitmap src, String num, Paint numPaint,
            Paint circlePaint) {
        // An empty num returns src itself rather than a copy, so callers cannot assume they get a
        // new bitmap.
        if (src == null)
            return src;
        if (StringHelper.isNullOrEmpty(num))
            return src;

        int srcWidth = (int) src.getWidth();
        int srcHeight = (int) src.getHeight();
        // Drawing onto an ARGB_8888 copy leaves src untouched and works even when src is
        // immutable.
        Bitmap dest = Bitmap
                .createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(src, 0f, 0f, new Paint());

        Paint.FontMetrics metrics = numPaint.getFontMetrics();
        float strWidth = numPaint.measureText(num);
        float strHeight = metrics.descent - metrics.ascent;

        // The badge is a square whose side is the larger text dimension plus 4 px. Example: text
        // 10 wide and 14 high gives length 18, radius 9, strLeft 4 and strTop 2, with the square
        // starting at srcWidth - 18.
        float length = Math.max(strWidth, strHeight) + 4;
        float radius = length / 2;
        float strLeft = (length - strWidth) / 2;
        float strTop = (length - strHeight) / 2;
        float left = srcWidth - length;
        float top = 0;

        canvas.drawCircle(left + radius, top + radius, radius, circlePaint);
        // drawText 的 y 坐标是基线位置
        canvas.drawText(num, left + strLeft, top + strTop - metrics.ascent, numPaint);

        return dest;
    }

    /**
     * 获取圆角图片
     */
    public static Bitmap createRoundImage(Bitmap src, float rx, float ry) {
        if (src == null)
            return null;

        // The output keeps the full source size.
        return createRoundImage(src, src.getWidth(), src.getHeight(), rx, ry);
    }

    /**
     * 获取圆角图片,超出部分会被切除
     * 
     * @param src
     *            图片bitmap
     * @param minWidth
     *            生成的图片的宽度
     * @param minHeight
     *            生成的图片的高度
     * @param rx
     *            圆角的X半径(根据两个半径可以形成一个椭圆)
     * @param ry
     *            圆角的Y半径
     */
    public static Bitmap createRoundImage(Bitmap src, int minWidth,
            int minHeight, float rx, float ry) {
        if (src == null)
            return null;

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        // Clamping means the output is never larger than the source.
        minWidth = Math.min(minWidth, srcWidth);
        minHeight = Math.min(minHeight, srcHeight);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The opaque mask is drawn first; SRC_IN then keeps source pixels only where the mask has
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(minWidth, minHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRoundRect(new RectF(0, 0, minWidth, minHeight), rx, ry,
                paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 只保留与圆角矩形重叠的部分
        canvas.drawBitmap(src, (minWidth - srcWidth) / 2,
                (minHeight - srcHeight) / 2, paint);

        return bitmap;
    }

    /**
     * 获取圆角图片,超出部分会被切除
     * 
     * @param src
     *            图片bitmap
     * @param minWidth
     *            生成的图片的宽度
     * @param minHeight
     *            生成的图片的高度
     */
    public static Bitmap createCircleImage(Bitmap src, int minWidth,
            int minHeight) {
        if (src == null)
            return null;

        // Using half of each output dimension as radii turns the rounded rectangle into an
        // ellipse, or a circle when the width equals the height.
        return createRoundImage(src, minWidth, minHeight, minWidth / 2,
                minHeight / 2);
    }

    /**
     * 获取圆角图片,超出部分会被切除
     * 
     * @param src
     *            图片bitmap
     */
    public static Bitmap createCircleImage(Bitmap src) {
        if (src == null)
            return null;

        int width = src.getWidth();
        int height = src.getHeight();

        // The output is half the source size, so a 200x200 source gives a 100x100 circle cut from
        // its central region.
        return createRoundImage(src, width / 2, height / 2);
    }
}
