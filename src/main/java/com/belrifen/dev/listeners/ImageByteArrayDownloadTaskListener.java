package com.belrifen.dev.listeners;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

// End of an ImageByteArrayDownloadTask; the data is null on failure
public interface ImageByteArrayDownloadTaskListener
{
    void onImageByteArrayDownloadCompleted(Context context, ImageView imageView, ProgressBar progressBar, View[] views, long controlId, int type, boolean flag, String url, byte[] data);
}
