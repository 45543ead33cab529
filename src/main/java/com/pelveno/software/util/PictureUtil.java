/*
 * Decodes photos at reduced size using a power-of-two sample size, and draws a red title and
 * coordinate caption onto a copy of a photo.
 */
package com.pelveno.software.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 照片的读取与水印
 */
public class PictureUtil {

    /**
     * 描述 : 读取适合上传的小图（约 480x800）
     */
    public Bitmap getSmallBitmap(String path) {
        return decode(path, 480, 800);
    }

    /**
     * 描述 : 在照片底部画上标题和经纬度
     */
    public Bitmap watermarkBitmap(Bitmap bitmap, String title, String longitude, String latitude) {
        // Copied into a mutable ARGB_8888 bitmap because Canvas needs a mutable target; the input
        // bitmap is left untouched.
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // Example: a width of 480 gives text size 20 and a line height of 26. The title baseline
        // then sits 52 px and the coordinates 26 px above the bottom, both 10 px from the left.
        paint.setTextSize(Math.max(12, marked.getWidth() / 24f));
        float line = paint.getTextSize() * 1.3f;
        canvas.drawText(title, 10, marked.getHeight() - line * 2, paint);
        canvas.drawText("经度:" + longitude + " 纬度:" + latitude, 10, marked.getHeight() - line, paint);
        return marked;
    }

    /**
     * 描述 : 读取缩略图
     */
    public static Bitmap getBitmap(String path) {
        return decode(path, 200, 200);
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving still meets both targets. For example,
        // 1920 by 1080 with a 200 by 200 target stops at 4, which decodes to about 480 by 270.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
