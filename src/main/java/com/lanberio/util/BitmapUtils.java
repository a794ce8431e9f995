package com.lanberio.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 课件位图缓存，退出教室时回收
 */
public class BitmapUtils {

    private static final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public static synchronized void addBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmaps.add(bitmap);
        }
    }

    public static synchronized void cleanBitmap() {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }
}
