package com.lanberio.util;

/**
 * 退出教室时释放课件位图
 */
public class BitmapUtils {

    /**
     * 课件图片都不进缓存（ImageLoader 用 NO_CACHE/NO_STORE 加载），位图随视图释放，这里没有要回收的
     */
    public static void cleanBitmap() {
    }
}
