package com.belrifen.dev.listeners;

import android.content.Context;
import android.view.View;

// End of a LoadLargeBlobTask; the blob is null when it could not be read
public interface LoadLargeBlobTaskListener
{
    void onLargeBlobLoaded(Context context, byte[] blob, int type, int cursorPosition, View[] views);
}
