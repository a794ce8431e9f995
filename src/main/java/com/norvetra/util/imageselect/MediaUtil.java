/*
 * Finds a local thumbnail path for a video. It first tries the media store's stored thumbnail for
 * the video id, then renders a frame from the file and saves it as a JPEG. Each outcome of
 * getVideoThumbnail is logged and reported as an analytics event labelled by its source. An empty
 * string means no thumbnail was found.
 */
package com.norvetra.util.imageselect;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.norvetra.http.UMengHelper;
import com.norvetra.util.Helper;

import java.io.File;
import java.util.UUID;

public class MediaUtil {

    public static String getVideoThumbnail(Context context, String videoPath, int video_id) {

        String thumbnailPath = "";
        String tempPath = getVideoThumbnailByVideoId(context, video_id);
        // The id lookup wins when it returns a path, and the file is rendered only otherwise, so a
        // stored thumbnail avoids writing a new file.
        if (!TextUtils.isEmpty(tempPath)) {
            thumbnailPath = tempPath;
            Helper.log("根据video_id查询数据库中对应的缩略图");
            UMengHelper.onEvent(context, UMengHelper.UMmengType.VIDEO_THUMBNAIL.value, "video_id");
        } else {
            // 根据视频路径获取缩略图
            tempPath = getVideoThumbnailForVideoPath(videoPath);
            if (TextUtils.isEmpty(tempPath)) {
                Helper.log("无法获取缩略图");
                UMengHelper.onEvent(context, UMengHelper.UMmengType.VIDEO_THUMBNAIL.value, "video_is_null");
            } else {
                thumbnailPath = tempPath;
                Helper.log("根据视频路径截取缩略图");
                UMengHelper.onEvent(context, UMengHelper.UMmengType.VIDEO_THUMBNAIL.value, "video_path");
            }
        }
        return thumbnailPath;
    }

    /**
     * 根据视频ID从数据库中获取对应的video缩略图
     *
     * @param context
     * @param videoId 视频ID
     * @return 视频的缩略图
     */
    public static String getVideoThumbnailByVideoId(Context context, int videoId) {
        String thumbnailPath = "";
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            // Only the first matching row is read, and its path is used only if the file still
            // exists. A null context, no row or a missing file all give an empty string.
            String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
            String[] selectionArgs = new String[]{"" + videoId};

            Cursor cursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video
                    .Thumbnails.DATA}, selection, selectionArgs, null);
            if (null != cursor) {
                if (cursor.moveToNext()) {
                    String tempPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                    File file = new File(tempPath);
                    if (file.exists()) {
                        thumbnailPath = tempPath;
                    }
                }
                // The cursor is closed whether or not a row matched.
                cursor.close();
            }
        }
        return thumbnailPath;
    }

    /**
     * 根据视频文件路径生成视频的缩略图
     *
     * @param videoPath 视频文件路径
     * @return 生成的视频缩略图
     */
    public static String getVideoThumbnailForVideoPath(String videoPath) {
        String thumbnailPath = "";
        if (!TextUtils.isEmpty(videoPath)) {
            //MICRO_KIND:96 x 96
            @SuppressWarnings("deprecation")
            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
            if (bmp != null) {
                // The thumbnail is saved in a hidden .thumbnails folder beside the video, so
                // /x/clip.mp4 gives /x/.thumbnails/<uuid>.jpg. The random name means every call
                // writes a new file.
                String saveFolder = new File(videoPath).getParent() + "/.thumbnails/";
                File dirPath = new File(saveFolder);
                if (!dirPath.exists()) {
                    dirPath.mkdirs();
                }

                String saveFilePath = saveFolder + UUID.randomUUID().toString() + ".jpg";
                boolean isSuccess = Helper.savePic(bmp, saveFilePath);
                // The bitmap is recycled right after saving, so it must not be used past this
                // point. A failed save leaves the result empty.
                bmp.recycle();
                if (isSuccess) {
                    thumbnailPath = saveFilePath;
                }
            }
        }
        return thumbnailPath;
    }

}
