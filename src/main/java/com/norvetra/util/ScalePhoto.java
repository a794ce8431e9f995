/*
 * Decodes images at a reduced size so that the shorter side ends up near a target length, 640 by
 * default, and can save the result as a JPEG. Each decode runs twice: first for bounds only, then
 * with the sample size that getSampleSize derives from those bounds. scalePhoto combines this
 * decode with saveBitmap and then frees the bitmap.
 */
package com.norvetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScalePhoto {
    public static final int MIN = 640;

    /**
     * 缩放图片，并保存到另一路径
     *
     * @param srcImgPath    要缩放的图片路径
     * @param targetImgPath 缩放后的新图片路径
     */
    public static void scalePhoto(String srcImgPath, String targetImgPath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // Reads only the image dimensions into opt; no pixel memory is allocated by this call.
        BitmapFactory.decodeFile(srcImgPath, opt);
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = getSampleSize(opt,MIN);
        Bitmap bitmap = BitmapFactory.decodeFile(srcImgPath, opt);
        // A file that cannot be decoded yields null, and then nothing is written.
        if (bitmap != null) {
            saveBitmap(bitmap, targetImgPath);
            bitmap.recycle();
        }
    }

    /**
     * 速度更新快，不对源数据做保存修改
     */
    public static Bitmap scaleBitmap(String imagePath) {
        return scaleBitmap(imagePath, MIN);
    }


    /**
     * 自定义缩放尺寸算法
     *
     * @param imagePath 图片路径
     * @param min       设定的最小边尺寸
     * @return 返回缩放后的Bitmap 对象
     */
    public static Bitmap scaleBitmap(String imagePath, final int min) {
        Bitmap bitmap;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opt);
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = getSampleSize(opt, min);
        // Returns null when the file cannot be decoded.
        bitmap = BitmapFactory.decodeFile(imagePath, opt);
        return bitmap;
    }

    /**
     * 取最小的缩放倍数
     *
     * @param opt 方式对象
     * @param min 预估的最小边
     * @return 该图片的最小缩放倍数
     */
    private static int getSampleSize(BitmapFactory.Options opt, final int min) {
        int sampleSize;
        int outWidth = opt.outWidth;
        int outHeight = opt.outHeight;
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        if (outWidth >= outHeight) {
            sampleSize = Math.round((float) outHeight / min);
        } else {
            sampleSize = Math.round((float) outWidth / min);
        }
        return sampleSize;
    }

    public static void saveBitmap(Bitmap bitmap, String filePath) {
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            File dir = file.getParentFile();
            // Missing parent folders are created first so that the output stream can be opened.
            if (!dir.exists()) {   //父目录不存在时先创建文件夹
                dir.mkdirs();
            }
            fos = new FileOutputStream(file);
            // JPEG at quality 75 whatever the source format, so transparency is not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);

        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (null != fos) {
                    // Runs even when writing failed, so the stream is always closed once it was
                    // opened.
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
