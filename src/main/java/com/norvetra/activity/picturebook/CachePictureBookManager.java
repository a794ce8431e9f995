/*
 * Keeps recorded picture books in one folder per ID under RecordCache/ in the study picture-book
 * path, through a singleton created on first use. savePictureBook moves the audio and copies each
 * photo into that folder under hashed hidden names. It then points the book at the copies and
 * writes it as JSON to a file named by the ID's hash. getPictureBook parses that file back, and
 * deletePictureBook removes the whole folder.
 */
package com.norvetra.activity.picturebook;

import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 缓存文件的管理器
 */
public class CachePictureBookManager implements IPictureBookDirManager {
	private static CachePictureBookManager pictureBookManager = null;
	
	private CachePictureBookManager(){}
	
	public static CachePictureBookManager getInstance(){
		if(pictureBookManager==null){
			pictureBookManager = new CachePictureBookManager();
		}
		return pictureBookManager;
	}
	
	@Override
	public String getFileDir(String pictureID) {
		// For pictureID "a" this yields the study path followed by RecordCache/a/.
		StringBuilder filePath = new StringBuilder(BasePath.STUDY_PATH_PICTURE_BOOK);
		filePath.append("RecordCache/").append(pictureID).append("/");
		return filePath.toString();
	}
	@Override
	public String getFileName(String pictureID) {
		// Uses String.hashCode, so a name can be negative. "a" gives 97, and equal inputs always
		// give the same name.
		return String.valueOf(pictureID.hashCode());
	}
	
	
	public CPictureBook getPictureBook(String pictureID) {
		String filePath = getFilePath(pictureID);
		File file = new File(filePath);
		String msg = FileManager.getInstance().fileToString(file);
		CPictureBook cPictureBook;
		// A null read from FileManager yields a null book without parsing.
		if(msg==null){
			cPictureBook = null;
		}else {
			PictureJSON mPictureJSON = new PictureJSON();
			cPictureBook = mPictureJSON.parseJSONCPictureBook(msg);
		}
		return cPictureBook;
	}
	
	/**
	 * Copies the audio and photos into the book's directory and rewrites their paths in
	 * mPictureBook itself, then writes the JSON document. Returns false when the directory cannot
	 * be prepared or the document write fails.
	 */
	public boolean savePictureBook(String pictureID, CPictureBook mPictureBook) {
		String fileDir = getFileDir(pictureID);
		try {
			// A failure here stops the save before any file is copied or deleted.
			FileManager.getInstance().createDir(fileDir);
			//标记目录中的文件为私有文件的特殊命名
			FileManager.getInstance().createFile(fileDir+".nomedia");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		Helper.log("savePictrue after0:"+mPictureBook.getAudioUrl()+", isExist:"+FileManager.getInstance().isFileExist(mPictureBook.getAudioUrl()));	
		//音频：
		StringBuilder audioFilePath = new StringBuilder(fileDir);
		// The name is a dot, then the hash of the source path, then .amr. The file is hidden, and
		// the same source path always maps to the same name.
		audioFilePath.append(".").append(getFileName(mPictureBook.getAudioUrl())).append(".amr");
		FileManager.getInstance().fileChannelCopy(new File(mPictureBook.getAudioUrl()), new File(audioFilePath.toString()));
		// The original audio file is removed after copying. The photo sources below are copied but
		// kept.
		FileManager.getInstance().deleteSingleFile(mPictureBook.getAudioUrl());
		Helper.log("savePictrue after1:"+mPictureBook.getAudioUrl()+", isExist:"+FileManager.getInstance().isFileExist(mPictureBook.getAudioUrl()));
		
		// Changes the caller's object, so after the call its paths point into the cache folder.
		mPictureBook.setAudioUrl(audioFilePath.toString());
		Helper.log("savePictrue after2:"+mPictureBook.getAudioUrl()+", isExist:"+FileManager.getInstance().isFileExist(mPictureBook.getAudioUrl()));
		//图片：
		List<PictureItem> mList = mPictureBook.getContent();
		StringBuilder sb = new StringBuilder();
		for(PictureItem item : mList){
			// sb is reused, so it is emptied before each photo path is built.
			sb.delete(0, sb.length());
			sb.append(fileDir).append(".").append(getFileName(item.getPhoto())).append(".jpg");
			FileManager.getInstance().fileChannelCopy(new File(item.getPhoto()), new File(sb.toString()));
			item.setPhoto(sb.toString());
		}
		//保存文档
		String filePath = getFilePath(pictureID);
		File file = new File(filePath);
		PictureJSON mPictureJSON = new PictureJSON();
		String msg = mPictureJSON.parseToStringCustom(mPictureBook);
		// The return value depends only on the JSON write, not on the copy or delete steps.
		return FileManager.getInstance().writeInputString(file, msg);
	}
	private String getFilePath(String pictureID) {
		return getFileDir(pictureID)+getFileName(pictureID);
	}

	public void deletePictureBook(String pictureID) {
		String fileDir = getFileDir(pictureID);
		FileManager.getInstance().deleteFile(fileDir);
	}
}
