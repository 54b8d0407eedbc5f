package com.belrifen.dev.wrappers;

import android.os.Handler;

import com.belrifen.dev.listeners.SecondsTickListener;

// Calls the listener once per second while running, rescheduling itself through a Handler
public class SecondsTick implements Runnable
{
    private volatile boolean isRunning;
    private SecondsTickListener listener;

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
        }
    }

    @Override
    public void run()
    {
        synchronized (this)
        {
            if(listener != null)
            {
                listener.onSecondTick(System.currentTimeMillis());
            }
            if(isRunning)
            {
                new Handler().postDelayed(this, 1000L);
            }
        }
    }
}
