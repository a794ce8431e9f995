/*
 * Produces a cyclic page index on a schedule: a background java.util.Timer increments a shared
 * position, wraps it at the item count, and posts it through a Handler so the callback runs on the
 * Handler's thread. The position is guarded by this object's monitor, which lets the UI reset it
 * with setCurrentPosition between ticks.
 */
package com.norvetra.activity.home;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CustomTimer
{
    private Timer mTimer;
    private TimerTask mTimeTask;
    private int mCurrentPosition = 0;
    private String tag;
    private int itemSize = 0;

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public synchronized int getCurrentPosition()
    {
        // -1 is the value startTimer sets before the first tick, and callers see it as 0.
        if (mCurrentPosition == -1)
        {
            return 0;
        }
        return mCurrentPosition;
    }

    public synchronized void setCurrentPosition(int position)
    {
        mCurrentPosition = position;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, and
     * the position travels as the message's what field.
     */
    final Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (mTimerHandler != null)
            {
                mTimerHandler.timeResult(msg.what);
            }
        }
    };

    public interface CustomTimerHandler
    {
        void timeResult(int currentPosition);
    }

    private CustomTimerHandler mTimerHandler;

    public CustomTimer(CustomTimerHandler mTimerHandler)
    {
        this.mTimerHandler = mTimerHandler;
    }

    public void startTimer(int mItemSize, long delay, long period)
    {
        cancelTimer();
        if (mItemSize < 2)
            return;
        itemSize = mItemSize;
        // Starting at -1 makes the first tick post 0. With an itemSize of 3, the ticks post 0, 1,
        // 2, 0, and so on.
        mCurrentPosition = -1;
        // true makes the timer thread a daemon, so it does not keep the process alive.
        mTimer = new Timer(true);
        mTimeTask = new TimerTask()
        {
            @Override
            public void run()
            {
                synchronized (CustomTimer.this)
                {
                    mCurrentPosition++;
                    // The >= check also wraps a position set from outside that is at or past the
                    // end.
                    if (mCurrentPosition >= itemSize)
                    {
                        mCurrentPosition = 0;
                    }
                    mHandler.sendEmptyMessage(mCurrentPosition);
                }
            }
        };
        mTimer.schedule(mTimeTask, delay, period);
    }

    public void cancelTimer()
    {
        if (mTimer != null)
        {
            // cancel stops future runs, purge drops cancelled tasks, and nulling the field makes
            // repeated calls no-ops; a message already posted to the Handler is still delivered.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
}
