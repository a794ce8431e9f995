/*
 * Keeps one lazily created logger that writes timestamped lines to dby.log at the external storage
 * root. The holder class builds it on the first getInstance call, and record writes only if a
 * regular file is found at that path.
 */
package com.lanberio.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AnalysisUtils {
	
	private File userLogFile;
	
	private AnalysisUtils() {
		
		userLogFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "dby.log");
		if (LogCollectorUtility.isSDcardExsit() && (!userLogFile.exists() || userLogFile.isDirectory())) {
			try {
				userLogFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 采用单例模式
	 */
	public static final AnalysisUtils getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final AnalysisUtils INSTANCE = new AnalysisUtils();
	}
	
	 /**
	  * Synchronized so concurrent callers write one at a time; if the file is missing or is a
	  * directory, the line is dropped.
	  */
	 public synchronized void record(String info) {
		    if(userLogFile.exists() && userLogFile.isFile()){
		        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        String strResult = dateFormat.format(new Date())+"--->"+info;
		        FileUtil.writeString(userLogFile,strResult);
		    }
	    }
}
