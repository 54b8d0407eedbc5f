package com.belrifen.dev.listeners;

// The soft keyboard was shown or hidden
public interface SoftKeyboardListener
{
    void onSoftKeyboardShown(boolean shown, int rootHeight, int currentHeight);
}
