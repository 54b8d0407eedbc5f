package com.belrifen.dev.listeners;

import android.content.Context;
import java.io.File;

// End of the FileSave* tasks; the file is null when cancelled
public interface FileSaveTaskListener
{
    void onFileSaveCompleted(Context context, long controlId, int type, File savedFile, boolean success);
}
