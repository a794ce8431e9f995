/*
 * Downloads a picture book. It first fetches the book's JSON, then fetches every page photo and
 * any cover image, video and audio into the book's own folder, each named by the hash of its URL.
 * When all files are done, the JSON is written next to them under the hash of the item id. The
 * picture book manager supplies folder and tag, and its stored book decides whether the item
 * counts as downloaded.
 */
package com.norvetra.activity.study.download;

import android.text.TextUtils;

import com.norvetra.activity.picturebook.PictureBook;
import com.norvetra.activity.picturebook.PictureItem;
import com.norvetra.activity.picturebook.PictureJSON;
import com.norvetra.activity.picturebook.StudyPictureBookManager;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.util.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemDownloadByPictureBook extends IItemDownload {

    public void startDownload(StudyItem studyItem, IItemDownloadListener mlistener) {
        downloadResource(studyItem, mlistener);
    }

    @Override
    public String getFileName(String url) {
        // Hash codes give URLs a file-name-safe name; equal strings always map to the same name,
        // so a file's path can be rebuilt from its URL.
        return String.valueOf(url.hashCode());
    }

    @Override
    public String getFileDir(StudyItem studyItem) {
        return StudyPictureBookManager.getInstance().getFileDir(studyItem.getId());
    }

    @Override
    public String getTAG(StudyItem studyItem) {
        return StudyPictureBookManager.getInstance().getTagUrl(studyItem.getId());
    }

    @Override
    public ArrayList<String> getDownloadList(String resInfo) {
        // Order is page photos first, then cover image, video and audio when present; progress is
        // split evenly over these entries.
        PictureBook mbook = new PictureJSON().parseJSONPictureBook(resInfo);
        ArrayList<String> list = new ArrayList<String>();
        List<PictureItem> contentList = mbook.getContent();
        for (PictureItem item : contentList) {
            list.add(item.getPhoto());
        }
        if (TextUtils.isEmpty(mbook.getImgUrl()) == false) {
            list.add(mbook.getImgUrl());
        }
        if (TextUtils.isEmpty(mbook.getVideoUrl()) == false) {
            list.add(mbook.getVideoUrl());
        }
        if (TextUtils.isEmpty(mbook.getAudioUrl()) == false) {
            list.add(mbook.getAudioUrl());
        }
        return list;
    }

    public boolean alreadyDownload(StudyItem studyItem) {
        PictureBook mPictureBook = StudyPictureBookManager.getInstance().getPictureBook(studyItem.getId());
        // Downloaded state comes from the manager finding a stored book, not from checking the
        // image files.
        return mPictureBook != null;
    }

    @Override
    public void deleteRes(StudyItem studyItem) {
        // Removes the book's whole folder, so pages, media and the saved JSON all go together.
        FileManager.getInstance().deleteFile(getFileDir(studyItem));
    }

    @Override
    public void downloadFinish(String fileDir, RequestInfo requestInfo) {
        // Saving the JSON under the item id hash is done last, after every file succeeded.
        File file = new File(fileDir, getFileName(requestInfo.studyItemID));
        FileManager.getInstance().writeInputString(file, requestInfo.resInfo);
    }
}
