/*
 * Queries the external video store through a CursorLoader, drops clips shorter than one second,
 * and groups the rest into FolderInfo entries by parent directory for an ICourseLoaderListener.
 * Only loader id 0 builds a query, ordered newest first by date added. Unlike the image loader,
 * this one leaves the folders unsorted and sets no folder type, and each folder's name comes only
 * from the constructor.
 */
package com.norvetra.util.imageselect;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.io.File;
import java.util.ArrayList;

public class CourseLoaderVideo implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Index 6 holds the duration in milliseconds, which is read for each row along with the same
     * six columns used for images.
     */
    private final String[] IMAGE_PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.MINI_THUMB_MAGIC,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION};
    Context context;
    private ICourseLoaderListener listener;

    CourseLoaderVideo(Context context, ICourseLoaderListener mLoaderListener) {
        this.context = context;
        this.listener = mLoaderListener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        if (i == 0) {
            // Ids other than 0 return null.
            return new CursorLoader(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, IMAGE_PROJECTION[2] + " DESC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            ArrayList<FolderInfo> imageFolder = new ArrayList<>();
            ArrayList<FileItem> images = new ArrayList<>();
            int count = cursor.getCount();
            //遍历Cursor对象
            if (count > 0) {
                cursor.moveToFirst();
                do {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                    long dataTime = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[3]));
                    String thumbPath = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[4]));
                    String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[5]));
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[6]));
                    // A continue inside do-while jumps to the moveToNext condition, so short clips
                    // are skipped without ending the loop; a 999 ms clip is dropped and a 1000 ms
                    // clip is kept.
                    if (duration < 1000)
                        continue;
                    System.out.println("path:" + path);
                    FileItem mFileItem = new FileItem();
                    mFileItem.setPath(path);
                    mFileItem.setFileName(name);
                    mFileItem.setId(id);
                    mFileItem.setThumbnailPath(path);
                    // The duration stays in milliseconds, and FileItemAdapter formats it as
                    // HH:MM:SS.
                    mFileItem.setDuration(duration);
                    mFileItem.setItemType(FileItem.ItemType.VIDEO);
                    images.add(mFileItem);

                    File imageFile = new File(path);
                    File parent = imageFile.getParentFile();
                    // A folder's identity is its parent's absolute path, compared ignoring case by
                    // FolderInfo.equals, so each directory collects all its clips in query order.
                    FolderInfo folder = new FolderInfo(parent.getName());
                    folder.setPath(parent.getAbsolutePath());

                    if (imageFolder.contains(folder)) {
                        FolderInfo info = imageFolder.get(imageFolder.indexOf(folder));
                        info.getFileList().add(mFileItem);
                    } else {
                        folder.getFileList().add(mFileItem);
                        // The first clip seen, which is the newest, becomes the folder's cover.
                        folder.setAlbumPath(mFileItem.getPath());
                        imageFolder.add(folder);
                    }
                } while (cursor.moveToNext());
            }
            // An empty cursor still reaches the listener, with an empty list.
            if (listener != null) {
                listener.loaderSuccess(imageFolder);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
