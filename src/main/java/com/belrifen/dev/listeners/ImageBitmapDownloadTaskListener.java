package com.belrifen.dev.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

// End of an ImageBitmapDownloadTask; the bitmap is null on failure
public interface ImageBitmapDownloadTaskListener
{
    void onImageBitmapDownloadCompleted(Context context, ImageView imageView, ProgressBar progressBar, long controlId, int type, String url, Bitmap bitmap);
}
