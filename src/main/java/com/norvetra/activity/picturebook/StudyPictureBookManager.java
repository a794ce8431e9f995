/*
 * A singleton, created on first use, that wraps one IPictureBookDownloadManager and turns each tag
 * into local paths: a directory under STUDY_PATH_PICTURE_BOOK + "Study/<tag>/" and, inside it, an
 * info file named by the tag's hash. That info file path is also used as the download key, so
 * startDownload, isDownloading, registerListener and cancel all reach the same job for a given
 * tag. It also reads, writes and deletes the saved book JSON, and rewrites a book's URLs to point
 * at the local files named by URL hash, which is how the downloader names them.
 */
package com.norvetra.activity.picturebook;

import com.norvetra.activity.picturebook.IPictureBookDownloadManager.PictureBookDownloadListener;
import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.io.File;
import java.util.List;

public class StudyPictureBookManager implements IPictureBookDirManager{
    private static StudyPictureBookManager pictureBookManager;
    private IPictureBookDownloadManager mDownloadManager;
    private StudyPictureBookManager() {
        mDownloadManager = new IPictureBookDownloadManager();
    }

    public static StudyPictureBookManager getInstance() {
        if (pictureBookManager == null)
            pictureBookManager = new StudyPictureBookManager();
        return pictureBookManager;
    }

    /***************************************************资源下载*****************************************************/
    /**
     * 下载名称
     */
    public String getTagUrl(String tag) {
        // The download key is the path of the info file, not a URL.
        String url = getFilePath(tag);
        return url;
    }

    /**
     * 是否正在下载
     */
    public boolean isDownloading(String tag) {
        String url = getFilePath(tag);
        return mDownloadManager.isDownloading(url);
    }

    /**
     * 注册回调
     */
    public void registerListener(String tag, PictureBookDownloadListener mlistener) {
        String url = getFilePath(tag);
        mDownloadManager.registerListener(url, mlistener);
    }

    /**
     * 开始下载
     */
    public void startDownload(String tag, String url, PictureBookDownloadListener mlistener) {
        String dirPath = getFileDir(tag);
        String filePath = getFilePath(tag);
        // filePath is passed both as the path to save the book info to and as the task's key.
        mDownloadManager.downloadPictureBook(dirPath, filePath, filePath, url, mlistener);
    }

    /**
     * 停止下载
     */
    public void cancel(String tag) {
        String url = getFilePath(tag);
        mDownloadManager.cancel(url);
    }

    /***************************************************资源存储*****************************************************/
    @Override
    public String getFileDir(String tag) {
        // Example: tag "42" gives STUDY_PATH_PICTURE_BOOK + "Study/42/", which always ends with a
        // slash so a file name can be appended directly.
        StringBuilder filePath = new StringBuilder(BasePath.STUDY_PATH_PICTURE_BOOK);
        filePath.append("Study/");
        filePath.append(tag);
        filePath.append("/");
        return filePath.toString();
    }

    @Override
    public String getFileName(String photoUrl) {
        // The decimal String.hashCode of the text, which can be negative; the downloader names
        // asset files the same way.
        return String.valueOf(photoUrl.hashCode());
    }

    /**
     * 获取绘本信息
     */
    public PictureBook getPictureBook(String tag) {
        // The logged time covers only reading the file, not the JSON parse that follows it.
        long Start = System.currentTimeMillis();
        PictureBook mPictureBook;
        String filePath = getFilePath(tag);
        File file = new File(filePath);
        String msg = FileManager.getInstance().fileToString(file);
        if (msg == null) {
            mPictureBook = null;
            long end = System.currentTimeMillis();
            Helper.log("getPictureBookTime null :" + (end - Start));
        } else {
            PictureJSON mPictureJSON = new PictureJSON();
            long end = System.currentTimeMillis();
            Helper.log("getPictureBookTime:" + (end - Start));
            // Returns null when the file read gives null or when the parse fails.
            mPictureBook = mPictureJSON.parseJSONPictureBook(msg);
        }
        return mPictureBook;
    }

    /**
     * 保存绘本信息
     */
    public boolean savePictureBook(String tag, PictureBook mPictureBook) {
        String filePath = getFilePath(tag);
        File file = new File(filePath);
        PictureJSON mPictureJSON = new PictureJSON();
        String msg = mPictureJSON.parseToString(mPictureBook);
        return FileManager.getInstance().writeInputString(file, msg);
    }


    /**
     * 删除绘本信息
     */
    public void deletePictureBook(String url) {
        // Deletes the whole tag directory, including the downloaded assets and the info file.
        String filePath = getFileDir(url);
        FileManager.getInstance().deleteFile(filePath);
    }

    /**
     * 格式化绘本信息，将音频和图片地址替换为本地路径
     */
    public void formatPictureBook(String tag, PictureBook mPictureBook) {
        // Changes the given book in place: the audio URL and each page photo become fileDir plus
        // the hash of the original URL.
        String temp_url = mPictureBook.getAudioUrl();
        StringBuilder sb = new StringBuilder();
        sb.append(getFileDir(tag));
        sb.append(getFileName(temp_url));
        String filePath = sb.toString();
        mPictureBook.setAudioUrl(filePath);

        List<PictureItem> itemList = mPictureBook.getContent();
        for (PictureItem item : itemList) {
            // The builder is cleared and reused for each page path.
            sb.delete(0,sb.length());
            sb.append(getFileDir(tag));
            sb.append(getFileName(item.getPhoto()));
            filePath = sb.toString();
            item.setPhoto(filePath);
        }
    }

    private String getFilePath(String tag) {
        // Example: the info file for tag T is getFileDir(T) followed by
        // String.valueOf(T.hashCode()).
        String filePath = getFileDir(tag) + getFileName(tag);
        return filePath;
    }

}
