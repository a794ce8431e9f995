package com.norvetra.activity.more.favorite;

import java.util.ArrayList;

/**
 * 收藏相册的一组: its title (ArrayName) and its images.
 */
public class AlbumItem {
    private String title;
    private ArrayList<BaseImage> folderData;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<BaseImage> getFolderData() {
        return folderData;
    }

    public void setFolderData(ArrayList<BaseImage> folderData) {
        this.folderData = folderData;
    }
}
