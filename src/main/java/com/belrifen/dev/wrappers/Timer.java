/*
 * Runs a one-shot or repeating delay on a Handler created with the constructing thread's Looper;
 * period is in milliseconds. Each firing adds period to elapsedTime and reports it to the listener
 * in whole seconds. When repeating, the runnable reposts itself.
 */
package com.belrifen.dev.wrappers;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.belrifen.dev.listeners.TimerListener;

@SuppressWarnings("ALL")
public class Timer
{
    private boolean isRunning;
    private boolean isRepeating;
    private int period;
    private long elapsedTime;
    private Runnable runnable;
    private Handler handler;

    public Timer(final int timerId, final int period, final TimerListener listener)
    {
        isRunning = false;
        isRepeating = false;
        this.period = period;
        elapsedTime = 0;
        handler = new Handler();
        runnable = new Runnable()
        {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void run()
            {
                elapsedTime += period;
                // With a period of 300, the fifth firing has elapsedTime 1500 and reports 1,
                // because the division truncates.
                if(listener != null)
                {
                    // elapsed time is reported in seconds
                    listener.onTimeOut(timerId, period, elapsedTime / 1000);
                    if(isRepeating)
                    {
                        handler.postDelayed(this, period);
                        isRunning = true;
                    }
                    else
                    {
                        isRunning = false;
                    }
                }
            }
        };
    }

    public boolean startTimer(boolean isRepeating)
    {
        elapsedTime = 0;
        isRunning = true;
        this.isRepeating = isRepeating;
        // Does not remove a post that is already pending, so calling this twice queues two runs;
        // restartTimer stops first to avoid that.
        return handler.postDelayed(runnable, period);
    }

    public void stopTimer()
    {
        // Resets the elapsed time so the next start counts from zero.
        elapsedTime = 0;
        isRunning = false;
        handler.removeCallbacks(runnable);
    }

    public boolean restartTimer(boolean isRepeating)
    {
        stopTimer();
        return startTimer(isRepeating);
    }

    public boolean isRunning()
    {
        return isRunning;
    }

    public boolean isRepeating()
    {
        return isRepeating;
    }
}
