/*
 * startScanning sets the flag and calls run directly, so the first tick fires at once. Each run
 * then posts itself one second later on a new Handler bound to the calling thread's Looper.
 * stopScanning clears the flag and removes the pending post.
 */
package com.belrifen.dev.wrappers;

import android.os.Handler;

import com.belrifen.dev.listeners.SecondsTickListener;

// Calls the listener once per second while running, rescheduling itself through a Handler
public class SecondsTick implements Runnable
{
    private volatile boolean isRunning;
    private SecondsTickListener listener;
    private Handler handler;

    public SecondsTick(SecondsTickListener l)
    {
        this.listener = l;
    }

    public boolean isRunning()
    {
        return isRunning;
    }

    public void startScanning()
    {
        synchronized (this)
        {
            isRunning = true;
            run();
        }
    }

    public void stopScanning()
    {
        synchronized (this)
        {
            isRunning = false;
            if(handler != null)
            {
                handler.removeCallbacks(this);
            }
        }
    }

    @Override
    public void run()
    {
        synchronized (this)
        {
            if(isRunning && listener != null)
            {
                listener.onSecondTick(System.currentTimeMillis());
            }
            if(isRunning)
            {
                if(handler != null)
                {
                    handler.removeCallbacks(this);
                }
                // Pending posts on the previous handler are removed first, so a second
                // startScanning does not start a second chain. new Handler() needs a Looper on the
                // current thread.
                handler = new Handler();
                handler.postDelayed(this, 1000L);
            }
        }
    }
}
