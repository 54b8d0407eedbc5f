/*
 * Checks the bitmap and byte-array caches: an entry added under a string key keeps its first
 * value, while one added under a long id is replaced and the previous value returned. Each cache
 * also reports its held size, and clear empties it.
 */
package com.belrifen.dev.entities;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CachesTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bitmapCacheKeepsTheFirstByKeyAndReplacesById()
    {
        BitmapCache cache = new BitmapCache();
        Bitmap first = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        assertNull(cache.add(app, "photo", 3, first));
        assertNull(cache.add(app, "photo", 3, second));
        assertSame(first, cache.get(app, "photo", 3));
        // The int 3 is part of the key: the same name with 4 finds nothing.
        assertNull(cache.get(app, "photo", 4));
        assertNull(cache.add(app, 7L, first));
        assertSame(first, cache.add(app, 7L, second));
        assertSame(second, cache.get(app, 7L));
        // Two 64×64 ARGB_8888 bitmaps take 16384 bytes each, and 32 is their 32768 bytes counted
        // in units of 1024, so string-keyed and id-keyed entries share one count.
        assertEquals(32, cache.getListSize());
        assertSame(first, cache.remove(app, "photo", 3));
        assertSame(second, cache.remove(app, 7L));
        assertNull(cache.get(app, 7L));
        cache.add(app, "photo", 3, first);
        cache.clear();
        assertEquals(0, cache.getListSize());
    }

    @Test
    public void imageCacheKeepsTheFirstByKeyAndReplacesById()
    {
        ImageCache cache = new ImageCache();
        byte[] first = new byte[2048];
        byte[] second = new byte[4096];
        assertNull(cache.add(app, "logo", first));
        assertNull(cache.add(app, "logo", second));
        assertSame(first, cache.get(app, "logo"));
        // A null key is accepted without throwing and returns null, as any first add does.
        assertNull(cache.add(app, null, first));
        assertNull(cache.add(app, 9L, first));
        assertSame(first, cache.add(app, 9L, second));
        assertSame(second, cache.get(app, 9L));
        // The 2048- and 4096-byte arrays held make 6 in units of 1024 bytes.
        assertEquals(6, cache.getListSize());
        assertSame(first, cache.remove(app, "logo"));
        assertSame(second, cache.remove(app, 9L));
        cache.add(app, "logo", first);
        cache.clear();
        // After clear, the string-keyed entry is gone as well as the size.
        assertNull(cache.get(app, "logo"));
        assertEquals(0, cache.getListSize());
    }
}
