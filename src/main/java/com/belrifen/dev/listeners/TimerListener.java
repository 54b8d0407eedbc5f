package com.belrifen.dev.listeners;

// Called by Timer each time its period ends
public interface TimerListener
{
    void onTimeOut(int timerId, int periodMs, long elapsedSeconds);
}
