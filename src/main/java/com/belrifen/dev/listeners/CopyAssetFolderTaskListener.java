package com.belrifen.dev.listeners;

// Each copied asset path, then the destination folder (or null on failure)
public interface CopyAssetFolderTaskListener
{
    void onAssetCopied(String resultingPath);
}
