/*
 * Manages picture books used in chat, stored in one folder per ID under Chat/ in the study
 * picture-book path, through a singleton created on first use. Download state goes to a single
 * IPictureBookDownloadManager keyed by the book's JSON file path. isDownloading, registerListener
 * and cancel therefore find a download only when given the same pictureID that startDownload used.
 * The book is read and written as JSON at that path. formatPictureBook turns its stored resource
 * names into full paths inside the folder.
 */
package com.norvetra.activity.picturebook;

import com.norvetra.base.BasePath;
import com.norvetra.util.FileManager;

import java.io.File;
import java.util.List;

/**
 * 聊天中所使用的绘本的管理器
 */
public class ChatPictureBookManager implements IPictureBookDirManager {
	private static ChatPictureBookManager pictureBookManager=null;
	
	private IPictureBookDownloadManager mDownloadManager;
	
	private ChatPictureBookManager(){
		mDownloadManager = new IPictureBookDownloadManager();
	}
	
	public static ChatPictureBookManager getInstance(){
		if(pictureBookManager==null){
			pictureBookManager = new ChatPictureBookManager();
		}
		return pictureBookManager;
	}
	
	public boolean isDownloading(String pictureID){
		String filePath = getFilePath(pictureID);
		return mDownloadManager.isDownloading(filePath);
	}
	
	public void registerListener(String pictureID,IPictureBookDownloadManager.PictureBookDownloadListener l){
		String filePath = getFilePath(pictureID);
		mDownloadManager.registerListener(filePath,l);
	}
	
	public void startDownload(String pictureID, String url, IPictureBookDownloadManager.PictureBookDownloadListener l){
		String fileDir = getFileDir(pictureID);
		String filePath = getFilePath(pictureID);
		// The file path is passed twice, and it is also the key used for later lookups.
		mDownloadManager.downloadPictureBook(fileDir, filePath,filePath, url, l);
	}
	
	public void cancel(String pictureID){
		String filePath = getFilePath(pictureID);
		mDownloadManager.cancel(filePath);
	}
	
	
	@Override
	public String getFileDir(String pictureID) {
		StringBuilder filePath = new StringBuilder(BasePath.STUDY_PATH_PICTURE_BOOK);
		filePath.append("Chat/").append(pictureID).append("/");
		return filePath.toString();
	}
	@Override
	public String getFileName(String pictureID) {
		// Same hashCode scheme as the cache manager, so an ID gives the same file name in both
		// folders.
		return String.valueOf(pictureID.hashCode());
	}
	
	public PictureBook getPictureBook(String pictureID) {
		String filePath = getFilePath(pictureID);
		File file = new File(filePath);
		String msg = FileManager.getInstance().fileToString(file);
		PictureBook mPictureBook;
		if(msg==null){
			mPictureBook = null;
		}else {
			PictureJSON mPictureJSON = new PictureJSON();
			mPictureBook = mPictureJSON.parseJSONPictureBook(msg);
		}
		return mPictureBook;
	}
	
	public boolean savePictureBook(String pictureID, PictureBook mPictureBook) {
		String filePath = getFilePath(pictureID);
		File file = new File(filePath);
		PictureJSON mPictureJSON = new PictureJSON();
		String msg = mPictureJSON.parseToString(mPictureBook);
		return FileManager.getInstance().writeInputString(file, msg);
	}

	public void deletePictureBook(String pictureID) {
		String fileDir = getFileDir(pictureID);
		FileManager.getInstance().deleteFile(fileDir);
	}
	
	/**
	 * 将绘本中的本地资源全部绝对路径化
	 */
	public void formatPictureBook(String pictureID,PictureBook mPictureBook){
		String audioUrl = mPictureBook.getAudioUrl();
		StringBuilder sb = new StringBuilder();
		// Each resource becomes the folder plus the hash of its stored value, with no dot prefix
		// or extension. The result only resolves if the files in the folder use those names.
		sb.append(getFileDir(pictureID)).append(getFileName(audioUrl));
		mPictureBook.setAudioUrl(sb.toString());
		
		List<PictureItem> itemList = mPictureBook.getContent();
		for(PictureItem item : itemList){
			// sb is reused, so it is emptied before each photo path.
			sb.delete(0, sb.length());
			sb.append(getFileDir(pictureID)).append(getFileName(item.getPhoto()));
			item.setPhoto(sb.toString());
		}
	}

	private String getFilePath(String pictureID) {
		return getFileDir(pictureID)+getFileName(pictureID);
	}
}
