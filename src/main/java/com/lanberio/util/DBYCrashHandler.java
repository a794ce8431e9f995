/*
 * Records uncaught exceptions as JSON crash reports and posts logged reports to a server. init
 * must run first with a Context: it stores the Context, and only when permission is granted does
 * it install this singleton as the default handler, keeping the previous one, and start an upload.
 * On a crash the report is saved through LogFileStorage before control passes on. The upload reads
 * the file LogFileStorage offers on a pool thread, splits it on LOG_SPLIT and posts the records as
 * one JSON list.
 */
package com.lanberio.util;

import android.content.Context;
import android.os.Build;

import com.lanberio.bean.ErrorMsgBean;
import com.lanberio.configure.URLBean;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

public class DBYCrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static final String TAG = "DBYCrashHandler";
	
    private static final String KEY = "result";
    
    /**
     * Copied from Constants when this class initialises, so later changes to
     * Constants.LOG_UPLOAD_URL are not seen here.
     */
    private static String LOG_UPLOAD_URL = Constants.LOG_UPLOAD_URL;

	private Thread.UncaughtExceptionHandler mDefaultCrashHandler;

	private Context context;

	private String lastErrorLog;

	private static DBYCrashHandler myCrashHandler;

	private ErrorMsgBean emBean;
	
	private DBYCrashHandler() {

	}

	public synchronized static DBYCrashHandler getInstance() {
		if (myCrashHandler != null) {
			return myCrashHandler;
		} else {
			myCrashHandler = new DBYCrashHandler();
			return myCrashHandler;
		}
	}

	public void init(Context context) {
		this.context = context;
		if (this.context != null) {
			boolean b = LogCollectorUtility.hasPermission(context);
			if (b) {
				// The previous handler is captured before it is replaced, so uncaughtException can
				// still hand the crash on to it.
				mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(this);
				uploadFile();
			}
		}
	}

	private static final String splitStr = Constants.LOG_SPLIT;

	@Override
	public synchronized void uncaughtException(Thread thread, Throwable ex) {
				String versionName = LogCollectorUtility.getVerName(context);
				String versionCode = LogCollectorUtility.getVerCode(context);
				String sysVer = android.os.Build.VERSION.RELEASE;
				String vendor = android.os.Build.MANUFACTURER;
				String modelName = android.os.Build.MODEL;
				// 用户UID
				String uidName = LogCollectorUtility.getMid(context);

				String desc = LogCollectorUtility.getErrorInfo(ex);

				String errorTime = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date());
				emBean = new ErrorMsgBean(versionName, versionCode, sysVer, vendor, modelName, uidName, errorTime, desc);
				
				// Saved before delegating because the next step may end the process; the trailing
				// separator marks where this record stops when the file is split later.
				LogFileStorage.getInstance(context).saveLogFile2Internal(JsonUtils.GsonString(emBean) + splitStr);
				ex.printStackTrace();

				if (mDefaultCrashHandler != null) {
					mDefaultCrashHandler.uncaughtException(thread, ex);
				} else {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}

	public void uploadFile() {
		// The file is looked up on the calling thread; reading, parsing and posting happen on a
		// pool thread.
		final File file = LogFileStorage.getInstance(context).getUploadLogFile();
		ThreadPoolManager.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				
				if (context != null) {
					LogFileStorage.getInstance(context).deleteSdcardLog();
				}

				if (file != null) {
					lastErrorLog = FileUtil.readFile(file).toString();

					try {
						List<ErrorMsgBean> list = new ArrayList<ErrorMsgBean>();
						// String.split drops trailing empty strings, so text like A, SEP, B, SEP
						// yields just A and B, with no empty record for the final separator.
						String[] arr = lastErrorLog.split(splitStr);
						for (String item : arr) {
							list.add(JsonUtils.GsonToBean(item, ErrorMsgBean.class));
						}
						boolean upResult = uploadFile(LOG_UPLOAD_URL, KEY, JsonUtils.GsonString(list));
						if (upResult) {
							LogFileStorage.getInstance(context).deleteUploadLogFile();
						}
						LogFileStorage.getInstance(context).deleteUploadLogFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}

    public static boolean uploadFile(final String logPath, final String KEY, final String errorMsg) throws IOException {
		List<String> backupiplist=new ArrayList<String>();
		if(Constants.GlobalConfigure!=null && Constants.GlobalConfigure.configureAndroid!=null){
			ArrayList<URLBean> urlBeans=Constants.GlobalConfigure.configureAndroid.PLATFORM_LOG_UPLOAD_URL;
			if(urlBeans!=null){
				for (URLBean urlBean : urlBeans) {
					backupiplist.add(urlBean.url);
				}
			}
		}
		
		FormBody reqBody = new FormBody.Builder().add(KEY, errorMsg).build();
		OkhttpUtils.getInstance().post(logPath, reqBody, new OkhttpUtils.DefaultResultCallback<>());
    	
		// True on every path that returns, whatever the server replies.
		return true;
	}

}
