/*
 * Downloads a video or audio item as one file named by the item id in the shared study folder.
 * Downloaded state, deletion and file path all use the same folder plus id path, and the tag is
 * the item id.
 */
package com.norvetra.activity.study.download;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;

import java.io.File;
import java.util.ArrayList;

public class ItemDownloadByMedia extends IItemDownload {

    @Override
    public void startDownload(StudyItem studyItem, IItemDownloadListener mlistener) {
        downloadMediaResource(studyItem, mlistener);
    }

    @Override
    public String getFileName(String itemID) {
        // Media files are named by the item id, not by their URL, which is why alreadyDownload,
        // deleteRes and getFilePath can rebuild the path from the id alone.
        return itemID;
    }

    @Override
    public String getFileDir(StudyItem studyItem) {
        return BasePath.STUDY_PATH;
    }

    @Override
    public String getTAG(StudyItem studyItem) {
        return studyItem.getId();
    }

    @Override
    public boolean alreadyDownload(StudyItem studyItem) {
        String path = getFileDir(studyItem) + getFileName(studyItem.getId());
        File file = new File(path);
        return file.exists();
    }

    /**
     * A single-element list means the sequential download runs once, for the item's own URL.
     */
    public ArrayList<String> getDownloadList(String mediaURL) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(mediaURL);
        return list;
    }

    @Override
    public void downloadFinish(String fileDir, RequestInfo requestInfo) {
    }

    public void deleteRes(StudyItem studyItem) {
        String path = getFileDir(studyItem) + getFileName(studyItem.getId());
        FileManager.getInstance().deleteSingleFile(path);
    }

    public String getFilePath(StudyItem studyItem) {
        String path = getFileDir(studyItem) + getFileName(studyItem.getId());
        return path;
    }
}
