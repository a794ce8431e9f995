/*
 * Queries the device's external image store through a CursorLoader and groups each row into a
 * FolderInfo keyed by its parent directory, then passes the folder list to an
 * ICourseLoaderListener. onCreateLoader builds the query only for loader id 0, with the newest
 * images first. onLoadFinished reads the cursor once and makes a FileItem for each row. It files
 * only .png, .jpg and .jpeg paths into folders and sorts the folders by name before delivering
 * them.
 */
package com.norvetra.util.imageselect;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 课程图片加载器
 */
public class CourseLoaderImage implements LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * Column order matters: both callbacks read this array by index, with index 2 as the sort key
     * and indexes 0 to 5 read back for each row.
     */
    private final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.MINI_THUMB_MAGIC,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    Context context;
    private ICourseLoaderListener listener;

    CourseLoaderImage(Context context, ICourseLoaderListener mLoaderListener) {
        this.context = context;
        this.listener = mLoaderListener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Any other id returns null, so this loader must be started with id 0.
        if (i == 0) {
            // Rows arrive newest first, so the first image kept for a folder is its newest one,
            // and that image becomes the cover below.
            return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, IMAGE_PROJECTION[2] + " DESC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor delivers nothing to the listener, while an empty one still delivers an
        // empty list.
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
                    long dateTime = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[3]));
                    String thumbPath = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[4]));
                    String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[5]));

                    FileItem mFileItem = new FileItem();
                    mFileItem.setPath(path);
                    mFileItem.setFileName(name);
                    mFileItem.setId(id);
                    // The file path itself doubles as the thumbnail path.
                    mFileItem.setThumbnailPath(path);
                    mFileItem.setItemType(FileItem.ItemType.IMAGE);
                    images.add(mFileItem);

                    File imageFile = new File(path);
                    File parent = imageFile.getParentFile();
                    // Folders are matched through FolderInfo.equals, which compares paths ignoring
                    // case, so each directory produces one entry.
                    FolderInfo folder = new FolderInfo(parent.getName());
                    folder.setFolderFunType(FolderInfo.FolderFunType.ITEM);
                    folder.setName(parent.getName());
                    folder.setPath(parent.getAbsolutePath());
                    // The extension check ignores case, so IMG.JPG is kept; any other file is only
                    // logged and is placed in no folder.
                    if (path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg")) {
                        if (imageFolder.contains(folder)) {
                            FolderInfo info = imageFolder.get(imageFolder.indexOf(folder));
                            info.getFileList().add(mFileItem);
                        } else {
                            folder.getFileList().add(mFileItem);
                            folder.setAlbumPath(mFileItem.getPath());
                            imageFolder.add(folder);
                        }
                    } else {
                        Log.i("CursorLoad", "path:" + path);
                    }
                } while (cursor.moveToNext());
                //按文件夹名称排序
                Collections.sort(imageFolder, new Comparator<FolderInfo>() {
                    @Override
                    public int compare(FolderInfo file, FolderInfo newFile) {
                        String f1Name = file.getName();
                        String f2Name = newFile.getName();
                        return f1Name.compareTo(f2Name);

                    }
                });
            }
            if (listener != null) {
                listener.loaderSuccess(imageFolder);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
