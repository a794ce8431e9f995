/*
 * Single entry point that routes each study item to the media, picture book or word downloader by
 * its file type. Each downloader keeps its own tag maps, so a tag is only tracked by the
 * downloader that started it. State queries treat types other than video, audio, picture book and
 * word as not downloading. Start, register, cancel, delete and tag lookup send such types to the
 * media downloader.
 */
package com.norvetra.activity.study.download;

import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyItemType;

public class ItemDownloadManager {
    /**
     * Created on first getInstance call; the three downloaders live as long as this instance, so
     * their listener and request maps persist across screens.
     */
    private static ItemDownloadManager mItemDownloadManager;
    private IItemDownload downloadPicture;
    private IItemDownload downloadWord;
    private IItemDownload downloadMedia;

    private ItemDownloadManager() {
        this.downloadMedia = new ItemDownloadByMedia();
        this.downloadPicture = new ItemDownloadByPictureBook();
        this.downloadWord = new ItemDownloadByWord();
    }

    public static ItemDownloadManager getInstance() {
        if (mItemDownloadManager == null) {
            mItemDownloadManager = new ItemDownloadManager();
        }
        return mItemDownloadManager;
    }

    /**
     * VIDEO and AUDIO go to the media downloader; any unlisted type is reported as UN_DOWNLOAD
     * without asking a downloader.
     */
    public IItemDownload.DownloadState getStudyItemState(StudyItem studyItem) {
        StudyItemType type = studyItem.getFileType2();
        return (type == StudyItemType.VIDEO || type == StudyItemType.AUDIO) ? this.downloadMedia.getStudyState(studyItem)
                : ((type == StudyItemType.PICTURE_BOOK) ? this.downloadPicture.getStudyState(studyItem)
                : ((type == StudyItemType.WORD) ? this.downloadWord.getStudyState(studyItem) : IItemDownload.DownloadState.UN_DOWNLOAD));
    }

    public boolean isDownloading(StudyItem studyItem) {
        StudyItemType type = studyItem.getFileType2();
        // The tag is looked up here with the same type rules, so it matches the key the downloader
        // stored when starting.
        return (type == StudyItemType.VIDEO || type == StudyItemType.AUDIO) ? this.downloadMedia.isDownloading(getItemTAG(studyItem))
                : ((type == StudyItemType.PICTURE_BOOK) ? this.downloadPicture.isDownloading(getItemTAG(studyItem))
                : ((type == StudyItemType.WORD) ? this.downloadWord.isDownloading(getItemTAG(studyItem)) : false));
    }

    public String getItemTAG(StudyItem studyItem) {
        StudyItemType type = studyItem.getFileType2();
        // Unlike the state queries, every type other than picture book and word takes the media
        // tag, the item id.
        return (type == StudyItemType.PICTURE_BOOK) ? this.downloadPicture.getTAG(studyItem)
                : ((type == StudyItemType.WORD) ? this.downloadWord.getTAG(studyItem) : this.downloadMedia
                .getTAG(studyItem));
    }

    /**
     * Starting again for an item already in progress only adds the listener, because the
     * downloader checks its stored request first.
     */
    public void startDownload(StudyItem studyItem, IItemDownloadListener mlistener) {
        StudyItemType type = studyItem.getFileType2();
        if (type == StudyItemType.PICTURE_BOOK) {
            this.downloadPicture.startDownload(studyItem, mlistener);
        } else if (type == StudyItemType.WORD) {
            this.downloadWord.startDownload(studyItem, mlistener);
        } else {
            this.downloadMedia.startDownload(studyItem, mlistener);
        }
    }

    /*
     * 注册监听类
     */
    public void register(StudyItem studyItem, IItemDownloadListener mlistener) {
        StudyItemType type = studyItem.getFileType2();
        if (type == StudyItemType.PICTURE_BOOK) {
            this.downloadPicture.registerListener(getItemTAG(studyItem), mlistener);
        } else if (type == StudyItemType.WORD) {
            this.downloadWord.registerListener(getItemTAG(studyItem), mlistener);
        } else {
            this.downloadMedia.registerListener(getItemTAG(studyItem), mlistener);
        }
    }

    /*
     * 取消当前的网络连接
     */
    public void cancel(StudyItem studyItem) {
        StudyItemType type = studyItem.getFileType2();
        if (type == StudyItemType.PICTURE_BOOK) {
            this.downloadPicture.cancel(getItemTAG(studyItem));
        } else if (type == StudyItemType.WORD) {
            this.downloadWord.cancel(getItemTAG(studyItem));
        } else {
            this.downloadMedia.cancel(getItemTAG(studyItem));
        }
    }

    /*
     * 删除资源
     */
    public void deleteResource(StudyItem studyItem) {
        StudyItemType type = studyItem.getFileType2();
        if (type == StudyItemType.PICTURE_BOOK) {
            this.downloadPicture.deleteRes(studyItem);
        } else if (type == StudyItemType.WORD) {
            this.downloadWord.deleteRes(studyItem);
        } else {
            this.downloadMedia.deleteRes(studyItem);
        }
    }
}
