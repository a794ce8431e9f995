/*
 * Resolves media Uris to file paths and classifies local files as image, audio or video by the
 * extension in their file name. Each check first requires the file to exist, then lowercases the
 * last path segment and looks for a known extension anywhere in it.
 */
package com.norvetra.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.Locale;

public class MediaUtil {

    public static final String IMAGE_JPEG =".jpeg";
    public static final String IMAGE_JPG =".jpg";
    public static final String IMAGE_PNG =".png";
    public static final String IMAGE_GIF =".gif";
    public static final String IMAGE_BMP =".bmp";

    public static final String VIDEO_MP4 =".mp4";
    public static final String VIDEO_3GP =".3gp";
    public static final String VIDEO_AVI =".avi";
    public static final String VIDEO_FLV =".flv";
    public static final String AUDIO_AMR =".amr";
    public static final String AUDIO_MP3  =".mp3";

    /**
     * 根据从 Activity的 onActivityResult（）方法中获取到的 返回值 data.getData()
     * 返回 Uri转换，解析出真实路径。
     * @param selectedImage intent.getData() 获取的Uri
     * @return 可用的本机真实文件路径
     */
    public static String getLocalMediaPath(Uri selectedImage, Context context) {
        try{
            String[] projection = {MediaStore.Images.Media.DATA};
            // Asks the content resolver for the file-path column of the picked item; a null cursor
            // means no provider could answer for this Uri.
            Cursor cursor = context.getContentResolver().query(selectedImage, projection, null, null, null);
            int data_column_index;
            String targetImg =null;

            if(cursor !=null){
                try {
                    // If the provider has no such column this throws; the outer catch then makes
                    // the method return null.
                    data_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Only the first row is read. If no row matches, targetImg stays null and
                    // null is returned.
                    if(cursor.moveToNext()&&-1 !=data_column_index)
                        targetImg = cursor.getString(data_column_index);
                } finally {
                    cursor.close();
                }
            }else  targetImg = selectedImage.toString().replace("file:///", "/");    //当地文件数据库中不存在该Uri的信息
            // For the Uri fallback, decoding turns escapes back into characters, for example "%20"
            // into a space. It also turns "+" into a space. A path read from the database is not decoded.
            return  cursor != null ? targetImg : URLDecoder.decode(targetImg, "UTF-8"); //网址转码，主要是防止文件路径中出现中文的时候会获取到错误的路径

        }catch (Exception e){
            // Any failure, including a failed query or decode, ends in a null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据给定的文件路径检查是否为图片格式的文件
     *
     * @param originalPath 本机文件路径
     * @return 如果是图片文件则返回true, 否则则返回false
     */
    public static boolean isImageFile(String originalPath) {
        boolean result = false;
        // Null or empty paths return false without touching the file system.
        if (!TextUtils.isEmpty(originalPath)) {
            File imageFile = new File(originalPath);
            // A file that does not exist is never reported as an image, even when its name has an
            // image extension.
            if (imageFile.exists()) {
                String[] splitStr = originalPath.split("/");
                // Only the name after the last "/" is examined. Lowercasing makes "IMG.PNG" match
                // ".png".
                String simpleName=splitStr[splitStr.length-1].toLowerCase(Locale.getDefault()); //应小写比较
                // contains is used rather than endsWith, so "a.jpg.txt" also counts as an image;
                // ".jpeg" and ".jpg" are tested separately.
                if (simpleName.contains(IMAGE_JPEG) || simpleName.contains(IMAGE_JPG)
                        || simpleName.contains(IMAGE_PNG) || simpleName.contains(IMAGE_GIF)
                        || simpleName.contains(IMAGE_BMP)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 根据给定的文件路径检查是否为音频格式的文件
     *
     * @param originalPath 原始文件路径
     * @return 如果是音频文件则返回true, 否则则返回false
     */
    public static boolean isAudioFile(String originalPath){
        boolean result = false;
        if (!TextUtils.isEmpty(originalPath)) {
            File audioFile = new File(originalPath);
            // As with images, the file must exist before its name is checked.
            if (audioFile.exists()) {
                String[] splitStr = originalPath.split("/");
                String simpleName =splitStr[splitStr.length-1].toLowerCase(Locale.getDefault());  //应小写比较
                // Only AMR and MP3 names count as audio. A name such as "song.mp3.bak" still
                // matches because the test is contains.
                if(simpleName.contains(AUDIO_AMR) || simpleName.contains(AUDIO_MP3)){
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 根据给定的文件路径检查是否为video视频文件
     *
     * @param originalPath 原始文件路径
     * @return 如果是video视频文件则返回true, 否则则返回false
     */
    public static boolean isVideoFile(String originalPath) {
        boolean result = false;
        if (!TextUtils.isEmpty(originalPath)) {
            File videoFile = new File(originalPath);
            // The file must exist, and then its lowercased name must contain one of four video
            // extensions.
            if (videoFile.exists()) {
                String[] splitStr = originalPath.split("/");
                String simpleName =splitStr[splitStr.length-1].toLowerCase(Locale.getDefault());  //应小写比较
                if (simpleName.contains(VIDEO_MP4) || simpleName.contains(VIDEO_3GP)
                        || simpleName.contains(VIDEO_AVI) || simpleName.contains(VIDEO_FLV)) {
                    result = true;
                }
            }
        }
        return result;
    }
}
