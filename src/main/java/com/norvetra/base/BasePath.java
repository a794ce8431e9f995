/*
 * Defines fixed folder paths under the external storage root and creates them on demand. The paths
 * are built once, when the class is loaded, from the current external storage directory.
 * createFileDirectory makes each folder in order and adds a .nomedia file to the MicroMsg folder.
 */
package com.norvetra.base;

import android.os.Environment;

import com.norvetra.util.FileManager;

import java.io.IOException;

public class BasePath {

    /**
     * Paths nest by concatenation. For example, STUDY_PATH_WORD is BASE_PATH + "MicroMsg/" +
     * "study/" + "WordRes/", and each part ends with a slash.
     */
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().toString() + "/" + "kschool" + "/";
    private static final String MICRO_MSG = BASE_PATH + "MicroMsg/";
    private static final String HIDE_FILE = MICRO_MSG + ".nomedia";//增加隐藏文件，防止图片出现
    public static final String STUDY_PATH = MICRO_MSG + "study/";//课后练习
    /**绘本，白板等**/
    public static final String STUDY_PATH_PICTURE_BOOK = MICRO_MSG + "PictureBookRes/";//绘本
    public static final String STUDY_PATH_WORD = STUDY_PATH + "WordRes/";//课后练习
    public static final String CACHE_PATH = MICRO_MSG + "cache/";
    /**
     * RESOURCE_PATH and MEDIA_PATH are not final, so createFileDirectory uses whatever value they
     * hold when it is called.
     */
    public static String RESOURCE_PATH = BASE_PATH + "DownLoadRes/";//资源下载
    public static String MEDIA_PATH = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";//照片拍照图片
    public static final String CHAT_PATH = MICRO_MSG + "chat/";//聊天图片，语音


    /***
     * 创建文件目录结构
     */
    public static void createFileDirectory() {
        // When storage is not mounted nothing is created and no error is reported.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileManager mFileManager = FileManager.getInstance();
            // Parents come before their children, so each folder exists before any folder inside
            // it is made.
            mFileManager.createDir(BASE_PATH);
            mFileManager.createDir(MICRO_MSG);
            mFileManager.createDir(CACHE_PATH);
            mFileManager.createDir(STUDY_PATH);
            mFileManager.createDir(RESOURCE_PATH);
            mFileManager.createDir(STUDY_PATH_WORD);
            mFileManager.createDir(CHAT_PATH);
            mFileManager.createDir(MEDIA_PATH);
            try {
                // A failure to create the .nomedia file is only logged, and the folders already
                // made are kept.
                mFileManager.createFile(HIDE_FILE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
