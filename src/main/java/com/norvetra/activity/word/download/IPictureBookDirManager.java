package com.norvetra.activity.word.download;

/**
 * 描述：绘本文件工具类，主要用户存放路径等
 */
public interface IPictureBookDirManager {

    /** 文件夹路径 */
    public String getFileDir(String pictureID);

    /** 文件名 */
    public String getFileName(String pictureID);

}
