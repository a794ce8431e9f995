/*
 * Cycles a position counter through 0 to itemSize - 1 on a background Timer thread. Each new
 * position is delivered to the CustomTimerHandler through an Android Handler on the thread that
 * created this object. Callers may overwrite the counter with setCurrentPosition to keep it in
 * step with the UI. The tick and the accessors lock the same monitor.
 */
package com.norvetra.util.view;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器
 *
 */
public class CustomTimer {

	private Timer mTimer;
	private TimerTask mTimeTask;
	private static final int DEF_VALUE = 0;
	private CustomTimerHandler mTimerHandler;
	//记录位置
	private int mCurrentPosition = DEF_VALUE;
	private int itemSize = 0;
	private String tag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public synchronized int getCurrentPosition() {
		return mCurrentPosition == 0 ? mCurrentPosition = 0 : mCurrentPosition;
	}

	public synchronized void setCurrentPosition(int position) {
		this.mCurrentPosition = position;
	}

	public CustomTimer(CustomTimerHandler mTimerHandler) {
		this.mTimerHandler = mTimerHandler;
	}

	/**
	 * Any earlier schedule is cancelled first, and fewer than two items then leaves the timer
	 * stopped. With three items the counter starts at 0 and the ticks deliver 1, 2, 0, 1 and so
	 * on.
	 */
	public void startTimer(int mItemSize, long delay, long period) {
		cancelTimer();
		if (mItemSize >= 2) {
			itemSize = mItemSize;
			mCurrentPosition = DEF_VALUE;
			// A daemon timer thread does not keep the process alive on its own.
			mTimer = new Timer(true);
			mTimeTask = new TimerTask() {
				@Override
				public void run() {
					// Locks the same monitor as the synchronized getter and setter, so a
					// setCurrentPosition from the UI cannot interleave with the increment and
					// wrap.
					synchronized (CustomTimer.this) {
						mCurrentPosition++;
						if (mCurrentPosition >= itemSize)
							mCurrentPosition = DEF_VALUE;
						// The position travels as the message's what field.
						mHandler.sendEmptyMessage(mCurrentPosition);
					}
				}
			};
			mTimer.schedule(mTimeTask, delay, period);
		}
	}

	/**
	 * Cancelling stops future runs, purge drops cancelled tasks, and nulling the field makes
	 * repeat calls do nothing.
	 */
	public void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	/**
	 * A Handler built without a Looper binds to the creating thread's looper, so timeResult runs
	 * on that thread and not on the Timer thread.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mTimerHandler != null) {
				mTimerHandler.timeResult(msg.what);
			}
		}
	};

	public interface CustomTimerHandler {
		void timeResult(int currentPosition);
	}

}
