/*
 * Keeps raw image bytes in an in-memory LruCache limited to one eighth of the app's maximum
 * heap, measured in kilobytes. Byte arrays are stored either under a string key or under a numeric
 * id turned into a string, both in the same map. Each add, get and remove logs the key and the
 * array length or NULL through DebugLog.
 */
package com.belrifen.dev.entities;

import android.content.Context;
import android.util.LruCache;

import com.belrifen.dev.wrappers.DebugLog;

public class ImageCache {
    private LruCache<String, byte[]> memoryCache;

    public ImageCache() {
        // Example: a maxMemory of 512 MB gives 524288 KB, leaving a 65536 KB budget that sizeOf
        // charges against.
        final int memoryClass = (int)(Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = memoryClass / 8;

        memoryCache = new LruCache<String, byte[]>(cacheSize) {
            @Override
            protected int sizeOf(String key, byte[] imageData) {
                // Integer division makes arrays shorter than 1024 bytes weigh 0, so many small
                // images never count toward eviction.
                return (int)((imageData.length) / 1024);
            }
        };
    }

    public byte[] add(Context context, String key, byte[] imageData) {
        DebugLog.w(context, "ImageCache add key:" + ((key == null) ? "NULL" : key) + "|imageData:" + ((imageData == null) ? "NULL" : imageData.length) + "***");

        // Adds only when key and data are non-null and the key is not yet cached, so the first
        // stored array for a key is kept; the result is null when skipped and normally null after
        // storing.
        return ((key != null) && (imageData != null) && get(context, key) == null) ? memoryCache.put(key, imageData) : null;
    }

    public byte[] get(Context context, String key) {
        byte[] result = memoryCache.get(key);

        DebugLog.w(context, "ImageCache get imageData:" + ((result == null) ? "NULL" : result.length) + "|key:" + ((key == null) ? "NULL" : key) + "***");

        return result;
    }

    public byte[] remove(Context context, String key) {
        byte[] imageData = memoryCache.remove(key);

        DebugLog.w(context, "ImageCache remove imageData:" + ((imageData == null) ? "NULL" : imageData.length) + "|key:" + ((key == null) ? "NULL" : key) + "***");

        return imageData;
    }

    public byte[] add(Context context, long id, byte[] imageData) {
        DebugLog.w(context, "ImageCache add id:" + id + "|imageData:" + ((imageData == null) ? "NULL" : imageData.length) + "***");

        // The id form does no null or presence check: it replaces any array already under the same
        // string, including one added by string key, and returns the array it replaced.
        return memoryCache.put(String.valueOf(id), imageData);
    }

    public byte[] get(Context context, long id) {
        byte[] result = memoryCache.get(String.valueOf(id));

        DebugLog.w(context, "ImageCache get id:" + id + "|imageData:" + ((result == null) ? "NULL" : result.length) + "***");

        return result;
    }

    public byte[] remove(Context context, long id) {
        byte[] imageData = memoryCache.remove(String.valueOf(id));

        DebugLog.w(context, "ImageCache remove id:" + id + "|imageData:" + ((imageData == null) ? "NULL" : imageData.length) + "***");

        return imageData;
    }

    public int getListSize() {
        // Because sizeOf is overridden, this is the sum of entry sizes in kilobytes rather than an
        // entry count.
        return memoryCache.size();
    }

    public void clear() {
        memoryCache.evictAll();
    }
}
