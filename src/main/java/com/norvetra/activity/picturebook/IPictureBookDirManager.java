/*
 * Maps a picture-book ID to the folder and the file name used to store it.
 */
package com.norvetra.activity.picturebook;

/**
 * 绘本文件路径的获取
 */
public interface IPictureBookDirManager {
	
	public String getFileDir(String pictureID);
	
	/**
	 * 根据ID得到文件名
	 */
	public String getFileName(String pictureID);
	
}
