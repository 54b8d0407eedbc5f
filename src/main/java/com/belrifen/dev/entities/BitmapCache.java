/*
 * Keeps decoded bitmaps in an in-memory LruCache sized to one eighth of the app's maximum
 * heap, counted in kilobytes. Entries are stored either under a string key joined with an int type
 * or under a numeric id turned into a string, and both kinds share one key space. Each add, get
 * and remove also logs its key and outcome through DebugLog.
 */
package com.belrifen.dev.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.belrifen.dev.wrappers.DebugLog;

public class BitmapCache {
    private LruCache<String, Bitmap> memoryCache;

    public BitmapCache() {
        // Example: a 256 MB maxMemory gives 262144 KB, so cacheSize is 32768 KB, in the same unit
        // that sizeOf returns.
        final int memoryClass = (int)(Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = memoryClass / 8;

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The result of super.sizeOf is discarded; integer division means a bitmap under
                // 1024 bytes weighs 0 against the limit.
                super.sizeOf(key, bitmap);

                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap add(Context context, String key, int type, Bitmap bitmap) {
        DebugLog.w(context, "BitmapCache add key:" + ((key == null) ? "NULL" : key) + "|type:" + type + "|bitmap:" + ((bitmap == null) ? "NULL" : "OKAY") + "***");

        // Stores under key + type, for example "photo" and 3 as "photo3", only if both are
        // non-null and nothing is cached there yet, so an existing entry is never replaced; the
        // result is null when skipped and normally null after storing too.
        return ((key != null) && (bitmap != null) && get(context, key, type) == null) ? memoryCache.put(key + type, bitmap) : null;
    }

    public Bitmap get(Context context, String key, int type) {
        // String concatenation turns a null key into "null" plus the type, so lookups with a null
        // key do not throw.
        Bitmap result = memoryCache.get(key + type);

        DebugLog.w(context, "BitmapCache get bitmap:" + ((result == null) ? "NULL" : "OKAY") + "|key:" + ((key == null) ? "NULL" : key) + "|type:" + type + "***");

        return result;
    }

    public Bitmap remove(Context context, String key, int type) {
        Bitmap bitmap = memoryCache.remove(key + type);

        DebugLog.w(context, "BitmapCache remove bitmap:" + ((bitmap == null) ? "NULL" : "OKAY") + "|key:" + ((key == null) ? "NULL" : key) + "|type:" + type + "***");

        return bitmap;
    }

    public Bitmap add(Context context, long id, Bitmap bitmap) {
        DebugLog.w(context, "BitmapCache add id:" + id + "|bitmap:" + ((bitmap == null) ? "NULL" : "OKAY") + "***");

        // Unlike the keyed add, this replaces any existing entry for the id and returns the old
        // one; id 53 uses the same key as "5" with type 3.
        return memoryCache.put(String.valueOf(id), bitmap);
    }

    public Bitmap get(Context context, long id) {
        Bitmap result = memoryCache.get(String.valueOf(id));

        DebugLog.w(context, "BitmapCache get bitmap:" + ((result == null) ? "NULL" : "OKAY") + "|id:" + id + "***");

        return result;
    }

    public Bitmap remove(Context context, long id) {
        Bitmap bitmap = memoryCache.remove(String.valueOf(id));

        DebugLog.w(context, "BitmapCache remove bitmap:" + ((bitmap == null) ? "NULL" : "OKAY") + "|id:" + id + "***");

        return bitmap;
    }

    public int getListSize() {
        // With sizeOf overridden, LruCache.size() sums kilobytes, so this returns the cached total
        // in KB, not the number of entries.
        return memoryCache.size();
    }

    public void clear() {
        memoryCache.evictAll();
    }
}
