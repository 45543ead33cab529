/*
 * Shrinks bitmaps so the longer side fits in 1024 px and writes them as JPEG files in a rescue
 * folder on external storage.
 */
package com.pelveno.software.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前的照片缩放与保存
 */
public class FileUtils {
    private static final int MAX_SIDE = 1024;

    /**
     * 描述 : 按比例缩小到长边不超过 1024 像素
     */
    public static Bitmap zoomImage(Bitmap bitmap) {
        // Example: 2048 by 1536 gives a scale of 0.5 and a 1024 by 768 result, while 800 by 600
        // gives 1.28, so that bitmap is returned unscaled.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * 描述 : 保存为 JPEG，返回文件路径
     */
    public static String saveBitmap(Bitmap bitmap, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "rescue");
        dir.mkdirs();
        // A file with the same name is overwritten, and the image is compressed at quality 90.
        File file = new File(dir, name + ".JPEG");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }
}
