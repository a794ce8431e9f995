/*
 * Counts elapsed time on a Handler tied to the thread that builds this object. start records a
 * total, sends one tick at once and queues a delayed message. Each message adds interval to the
 * elapsed value, then either ticks and queues the next message or, once the total is reached,
 * stops and reports finish. stop resets every value to -1 and cancels the queued message, so
 * getSurplusTime then reads 0.
 */
package com.norvetra.activity.study;

import android.os.Handler;
import android.os.Message;

public class Chronometer {

	public void onChronometerListener(OnChronometerListener onChronometerListener) {
		this.mOnChronometerListener = onChronometerListener;
	}

	public interface OnChronometerListener {
		void onChronometerTick(int currentTime, int sumTime);

		void onChronometerFinish(int currentTime, int sumTime);
	}

	private static final int TICK_WHAT = 2;

	private boolean mStarted;
	private boolean mRunning;

	/**
	 * -1 means no limit is set; the handler only checks for finish while sumTime is not -1.
	 */
	private int sumTime = -1;
	private int currentSecond = -1;
	private int pictureTime;

	private OnChronometerListener mOnChronometerListener;
	private int interval = 200;

	private Handler mHandler= new Handler() {

		public void handleMessage(android.os.Message msg) {

			// With sumTime 1000 and interval 200, ticks report 0, 200, 400, 600 and 800. The
			// message that brings the value to 1000 reports finish instead of a tick.
			if (mRunning) {
				currentSecond += interval;
				if (sumTime != -1 && currentSecond >= sumTime) {
					dispatchChronometerFinish(currentSecond);
				} else {
					dispatchChronometerTick(currentSecond);
					mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), interval);
				}
			}
		};
	};

	public void start(int sumTime, int pictureTime) {
		start(0, sumTime, pictureTime);
	}

	private void start(int startSecond, int sumTime, int pictureTime) {
		this.sumTime = sumTime;
		this.currentSecond = startSecond;
		this.pictureTime = pictureTime;
		mStarted = true;
		updateRunning();
	}

	public void stop() {
		this.sumTime = -1;
		this.currentSecond = -1;
		this.pictureTime = -1;
		mStarted = false;
		updateRunning();
	}

	public int getSurplusTime() {
		return sumTime - currentSecond;
	}

	public int getPictureTime() {
		return pictureTime;
	}

	public void setInteralTime(int mInterval) {
		this.interval = mInterval;
	}

	/**
	 * Acts only on a change of state. Calling start while already running keeps the existing
	 * message chain with the new values and sends no extra immediate tick.
	 */
	private void updateRunning() {
		boolean running = mStarted;
		if (running != mRunning) {
			if (running) {
				dispatchChronometerTick(currentSecond);
				mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), interval);
			} else {
				mHandler.removeMessages(TICK_WHAT);
			}
			mRunning = running;
		}
	}

	void dispatchChronometerTick(int currentSecond) {
		if (mOnChronometerListener != null) {
			int tempSum = sumTime;
			int tempSecond = currentSecond;
			mOnChronometerListener.onChronometerTick(tempSecond, tempSum);
		}
	}

	void dispatchChronometerFinish(int currentSecond) {
		// The values are copied before stop(), because stop resets sumTime to -1; this way the
		// listener gets the finishing values.
		if (mOnChronometerListener != null) {
			int tempSum = sumTime;
			int tempSecond = currentSecond;
			stop();
			mOnChronometerListener.onChronometerFinish(tempSecond, tempSum);
		}
	}
}
