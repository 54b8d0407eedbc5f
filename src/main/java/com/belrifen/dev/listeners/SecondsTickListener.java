package com.belrifen.dev.listeners;

// Called once per second by SecondsTick
public interface SecondsTickListener
{
    void onSecondTick(long currentTimeMillis);
}
