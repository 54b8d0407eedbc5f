package com.belrifen.dev.listeners;

import android.content.Context;
import java.io.File;

// End of a FileDownloadTask; the file is null when cancelled
public interface FileDownloadTaskListener
{
    void onFileDownloadCompleted(Context context, long controlId, int type, File downloadedFile, boolean success);
}
