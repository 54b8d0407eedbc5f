package com.belrifen.dev.listeners;

import android.content.Context;

// Progress of a copy, upload or download, then its end
public interface ProgressListener
{
    void onProgress(float dividend, float divisor);
    void onComplete(Context context, boolean success);
}
