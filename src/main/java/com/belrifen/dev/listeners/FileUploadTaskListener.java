package com.belrifen.dev.listeners;

import android.content.Context;

// End of a FileUploadTask; result is the JSON {statusCode,statusMessage,result} or null
public interface FileUploadTaskListener
{
    void onFileUploadCompleted(Context context, long controlId, String url, String result);
}
