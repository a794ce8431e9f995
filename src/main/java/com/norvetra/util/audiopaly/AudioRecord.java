/*
 * Records microphone audio to a timestamped AMR file under BasePath.CHAT_PATH through one shared
 * instance. start(callBack, maxsecond) tears down any earlier session and configures and starts a
 * MediaRecorder. It then begins a 300 ms amplitude poll and a chronometer whose ticks drive
 * progress reports and the automatic stop. stop() ends a session and decides, from its length and
 * how much the file grew, whether to report success or an error; cancel() discards the session.
 * The poll, the tick listener and the public methods all share the fields, and stopRecord()
 * clearing state is what halts the poll.
 */
package com.norvetra.util.audiopaly;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import com.norvetra.base.BasePath;
import com.norvetra.util.CustomChronometer2;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.io.File;
import java.io.IOException;

public class AudioRecord {

	private static AudioRecord mAudioRecord;
	private MediaRecorder mMediaRecorder;

	private AudioRecord() {
	}

	/**
	 * Lazily creates the one shared instance on the first call; every session reuses its fields.
	 */
	public static AudioRecord getInstance() {
		if (mAudioRecord == null) {
			mAudioRecord = new AudioRecord();
		}
		return mAudioRecord;
	}

	public static final int MAX_RECORD_TIME = 60;

	private final String TAG = "AudioRecord";
	private String filePath;
	private long defaultSize;
	private File recordFile;
	
	private AudioRecordCallBack callBack;
	/**
	 * Last chronometer value seen; stop() compares it with 2000 to reject short recordings.
	 */
	private int recordTime ;
	
	/**
	 * The recording limit in chronometer units: start() stores the given seconds times 1000, so 60
	 * becomes 60000.
	 */
	private int maxSecond = 60 * 1000;
	
	private CustomChronometer2 mChronometer = new CustomChronometer2();
	private Handler handler;
	/**
	 * True only between a successful recorder start and stopRecord(); the poll and the tick
	 * handler do nothing once it is false.
	 */
	private boolean state;
	
	public void start(AudioRecordCallBack callBack, int maxsecond){
		this.callBack= callBack;
		// -1 means no limit and becomes Integer.MAX_VALUE, so the maxSecond check in the tick
		// handler never trips.
		if(maxsecond == -1){
			this.maxSecond = Integer.MAX_VALUE;
		} else {
			this.maxSecond = maxsecond * 1000;
		}
		// Releases any recorder still running from a previous session and forgets its file before
		// a new one is created.
		stopRecord();
        filePath = null;
        recordFile = null;
		start();
	}
	/**
	 * 开始录音
	 */
	private void start() {
		try {
	        filePath = BasePath.CHAT_PATH + System.currentTimeMillis() + ".amr";
	    
	        FileManager mFm = FileManager.getInstance();
			mFm.createDir(BasePath.CHAT_PATH);
	        recordFile = mFm.createFile(filePath);
	        
	        mMediaRecorder = new MediaRecorder();
	        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener(){

	            @Override
	            public void onError(MediaRecorder mr, int what, int extra) {
	                Helper.log(TAG,"mMediaRecorder onError-what:"+what+", extra:"+extra);
	            }
	        });
	        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener(){

                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    Helper.log(TAG,"mMediaRecorder onInfo-what:"+what+", extra:"+extra);
                }
            });
	        
	        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	        // SDK level 10 and above writes raw AMR-NB, matching the .amr name; older levels fall
	        // back to a 3GPP container.
	        mMediaRecorder.setOutputFormat(Build.VERSION.SDK_INT >= 10 ? MediaRecorder.OutputFormat.AMR_NB : MediaRecorder.OutputFormat.THREE_GPP);
	        mMediaRecorder.setAudioSamplingRate(8000);
	        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	        mMediaRecorder.setOutputFile(filePath);
	        
			mMediaRecorder.prepare();
			mMediaRecorder.start();
	        
			// The file size right after start is the baseline; a file that never grows past it is
			// treated as empty.
			defaultSize = recordFile.length();
			
	        state = true;
	        callBack.start();
	        startTime();
	        Helper.log(TAG,"onTouch mMediaRecorder:"+mMediaRecorder +" maxSecond:"+maxSecond);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			cancel();
			callBack.error("录音设备启动失败，请退出程序后再次进入");
		} catch (IOException e) {
			e.printStackTrace();
			cancel();
			callBack.error("录音失败,请稍后重试");
		} catch (RuntimeException e) {
            e.printStackTrace();
            cancel();
            callBack.permissionError();
        }
	}
	
	private void deleteAudioFile() {
	    if(recordFile != null && recordFile.exists()){
	        Helper.log(TAG, "savePictrue delete file length:"+filePath+" , "+recordFile.length());
	        recordFile.delete();
        }
    }
	
	/**
	 * 启动音量检测和计时
	 */
	private void startTime(){
	    handler = new Handler();
	    handler.post(micRunnable);
	    //录音结束监听器
	    mChronometer.onChronometerListener(mOnChronometerListener);
	    // An unbounded chronometer is used only for a negative maxSecond; -1 passed to start() has
	    // already become Integer.MAX_VALUE and takes the bounded branch.
	    if(maxSecond < 0){
	        mChronometer.start();
	    } else {
	        mChronometer.start(maxSecond);
	    }
	}
	
	private Runnable micRunnable = new Runnable() {
		@Override
		public void run() {
			if (state) {
				// getMaxAmplitude returns the peak since the previous call, from 0 to 32767, so
				// this scales it to 0..5 and the callback receives 1..6. For example, a peak of
				// 16384 gives 16384*6/32768 = 3, reported as 4.
				int vuSize = mMediaRecorder.getMaxAmplitude() * 6 / 32768;
				// The poll reposts only while state is true, so stopRecord() ends it at its next
				// run.
				handler.postDelayed(micRunnable, 300);
				if (callBack != null) {
					callBack.micSize(vuSize + 1);
				}
			}
		}
	};
	
	CustomChronometer2.OnChronometerListener2 mOnChronometerListener = new CustomChronometer2.OnChronometerListener2() {
		@Override
		public void onChronometerTick(int currentSecond, int countSecond) {
			if(state){
		        if(callBack != null){
	    			callBack.progress(currentSecond);
	    		}
		        Helper.log(TAG, "fileSize :"+getAudioFileSize()+", defaultSize:"+defaultSize);
		        recordTime = currentSecond;
		        // If the file has not grown beyond its baseline after 3000 chronometer units, the
		        // microphone is taken to deliver nothing: the file is dropped and a permission
		        // error is reported instead of a result.
		        if(currentSecond >= 3000 && getAudioFileSize() <= defaultSize){
		            stopRecord();
		            deleteAudioFile();
                    callBack.onFinish();
                    callBack.permissionError();
                } else if (currentSecond > maxSecond) {  
	                recordTime = maxSecond;
	                stop();  
	            }
			}
		}
		@Override
		public void onChronometerFinish(int currentSecond, int countSecond) {
		    Helper.log("onChronometerFinish"+currentSecond+", "+countSecond);
		    // When the chronometer reports it has finished, the session ends through stop(), with
		    // the last value taken as its length.
		    recordTime = currentSecond;
		    stop();
		}
	};
	
	/**
	 * 获取文件大小
	 */
	private long getAudioFileSize() {
	    // Returns 0 when the file is gone, which stop() and the tick check count as no growth.
	    if(recordFile.exists()){
	        return recordFile.length();
	    } else {
	        return 0;
	    }
	}
	
	public boolean isRecording(){
		return state;
	}
	
	/**
	 * 停止录音
	 */
	public void stop() {
	    Helper.log(TAG,"stop : "+recordTime);
		// Acts only on a live session, so repeated calls report once. A length under 2000, or a
		// file no larger than its baseline, is deleted and reported as an error; otherwise success
		// carries the path and the length.
		if(state){
			Helper.log(TAG,"file length1:"+recordFile.length()+", filePath:"+filePath);
			stopRecord();
			callBack.onFinish();
			if (recordTime < 2000) {
				callBack.error("录音时间太短!");
				deleteAudioFile();
			} else {
				if(getAudioFileSize() <= defaultSize){
					callBack.error("录音失败,请稍后重试 ");
					deleteAudioFile();
				} else {
					callBack.success(filePath, recordTime);
				}
			}
		}
	}
	
	
	/**
	 * 停止录音,释放Recorder资源
	 */
	public void cancel() {
	    Helper.log(TAG,"cancel");
		// callBack may be null if cancel() runs before any start(). Unlike stop(), this always
		// deletes the file.
		if(callBack != null){
		    callBack.onFinish();
		}
		stopRecord();
		deleteAudioFile();
	}
	
	/**
	 * 停止录音,释放Recorder资源
	 */
	private void stopRecord(){
		// Repeatable: a null recorder is skipped, and state is cleared either way, which also ends
		// the amplitude poll.
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		state = false;
		mChronometer.stop();
	}
	
	
	public int getCurrentTime(){
	    return mChronometer.getCurrentTime();
	}


    /**
     * Events of a recording session. stop() sends onFinish before success or error, while micSize
     * and progress arrive repeatedly during recording.
     */
    public interface AudioRecordCallBack{

		public void micSize(int micSize);
		public void start();
		public void progress(int progress);
		public void error(String error);
        public void onFinish();
		public void success(String filePath, int recordTime);
		public void permissionError();
	}
}
