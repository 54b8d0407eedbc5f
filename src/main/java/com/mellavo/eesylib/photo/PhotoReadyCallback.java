package com.mellavo.eesylib.photo;

import java.io.File;

/**
 * Result of a {@link CameraSaveTask}
 */
public interface PhotoReadyCallback {

    void onSaveFailed();

    void onSaveCompleted(File file);
}
