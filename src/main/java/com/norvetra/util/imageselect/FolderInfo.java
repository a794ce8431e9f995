/*
 * Holds one media folder: its name, directory path, cover path, type and the FileItems found in
 * it. Two instances are equal when their paths match ignoring case, and the loaders rely on this
 * with contains and indexOf to merge rows into one folder.
 */
package com.norvetra.util.imageselect;

import java.util.ArrayList;

/**
 * 课程文件夹信息
 */
public class FolderInfo {
    /**
     * 文件夹id
     */
    private int id;
    /**
     * 文件夹名称
     */
    private String name;
    /**
     * 路径
     */
    private String path;
    /**
     * 相册封面图片路径
     */
    private String albumPath;

    private ArrayList<FileItem> fileList;
    /**
     * 文件夹类型：照相机，视频拍摄，普通文件夹
     */
    private FolderFunType folderFunType;

    public FolderInfo(String name) {
        this.name = name;
        fileList = new ArrayList<>();
    }

    public FolderInfo(int id, String name) {
        this.id = id;
        this.name = name;
        fileList = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public FolderFunType getFolderFunType() {
        return folderFunType;
    }

    public void setFolderFunType(FolderFunType folderFunType) {
        this.folderFunType = folderFunType;
    }

    /**
     * Skips items already present by FileItem equality, whereas the loaders add through
     * getFileList, which does no such check.
     */
    public void addFile(FileItem item) {
        if (!fileList.contains(item)) {
            fileList.add(item);
        }
    }

    /**
     * Returns the live list, so changes made by callers alter this folder's contents.
     */
    public ArrayList<FileItem> getFileList() {
        return fileList;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof FolderInfo)) {
            return false;
        }
        // An argument with no path never equals a folder that has one.
        if (((FolderInfo) obj).getPath() == null && this.path != null) {
            return false;
        }
        String oPath = ((FolderInfo) obj).getPath().toLowerCase();
        return oPath.equals(this.path.toLowerCase());
    }

    /**
     * PHOTOGRAPH and RECORD_VIDEO select the camera and video rows in FolderListAdapter, and ITEM
     * marks an ordinary folder.
     */
    enum FolderFunType {
        //照相机，录像机，文件夹
        PHOTOGRAPH, RECORD_VIDEO, ITEM
    }
}
