/*
 * Counts elapsed time in fixed steps with a Handler bound to the creating thread's looper. start
 * records the start count and an optional total, reports one tick at once, then schedules a
 * delayed message. Each message adds interval to currentSecond and reports a tick until the total
 * is reached; at that point it reports finish and stops. stop resets both counters to -1 and drops
 * queued messages. A total of -1 means the count runs until stop is called.
 */
package com.norvetra.util;

import android.os.Handler;
import android.os.Message;

public class CustomChronometer2 {
    private static final int TICK_WHAT = 2;
    /**
     * Default step of 200. It is both the amount added to currentSecond per tick and the delay in
     * milliseconds between messages, so the count advances in milliseconds.
     */
    private static final int INTERVAL = 200;

    private OnChronometerListener2 mOnChronometerListener;
    /**
     * -1 means no limit, or that the chronometer is stopped.
     */
    private int sumTime = -1;
    private int currentSecond = -1;
    private int interval = INTERVAL;
    private boolean mStarted;
    private boolean mRunning;
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {

            if (mRunning) {
                // With start(0, 1000) and interval 200, ticks report 0, 200, 400, 600, 800, and
                // the message that reaches 1000 reports finish instead of a tick.
                currentSecond += interval;

                if (sumTime != -1 && currentSecond >= sumTime) {
                    dispatchChronometerFinish(currentSecond);
                    // Returns without rescheduling, which ends the message chain.
                    return;
                }

                dispatchChronometerTick(currentSecond);
                mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), interval);
            }
        };
    };

    public void onChronometerListener(OnChronometerListener2 l) {
        this.mOnChronometerListener = l;
    }
    public void start() {
    	// No offset and no limit: the first tick reports -1 and the next reports 199.
    	start(-1, -1);
    }

    public void start(final int sumTime) {
    	start(0, sumTime);
    }

    public void start(final int startSecond, final int sumTime) {
        this.sumTime = sumTime;
        currentSecond = startSecond;
        mStarted = true;
        // updateRunning acts only when the running state changes, so start while already running
        // resets the counters without an extra immediate tick or a second message chain.
        updateRunning();
    }

    public void stop() {
        sumTime = -1;
        currentSecond = -1;
        mStarted = false;
        updateRunning();
    }

    public int getCurrentTime() {
        return currentSecond;
    }

    public int getSumTime() {
        return sumTime;
    }

    /**
     * Only affects messages sent afterwards; a message already queued keeps its old delay.
     */
    public void setInteralTime(int mInterval) {
        interval = mInterval;
    }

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
            final int tempSum = sumTime;
            final int tempSecond = currentSecond;
            mOnChronometerListener.onChronometerTick(tempSecond, tempSum);
        }
    }

    void dispatchChronometerFinish(int currentSecond) {
        if (mOnChronometerListener != null) {
            final int tempSum = sumTime;
            final int tempSecond = currentSecond;
            // Values are copied before stop resets them, and stop runs before the callback, so the
            // listener can restart from inside onChronometerFinish.
            stop();
            mOnChronometerListener.onChronometerFinish(tempSecond, tempSum);
        }
    }

    public interface OnChronometerListener2 {

        void onChronometerTick(int currentSecond, int sumTime);

        void onChronometerFinish(int currentSecond, int sumTime);
    }
}
