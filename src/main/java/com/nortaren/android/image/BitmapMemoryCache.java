/*
 * Memory LRU cache of bitmaps keyed by String, whose size limit is counted in bytes rather than
 * entries.
 */
package com.nortaren.android.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapMemoryCache extends LruCache {

    final ImageLoader loader;

    BitmapMemoryCache(ImageLoader loader, int size) {
        super(size);
        this.loader = loader;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return sizeOfEntry((String) key, (Bitmap) value);
    }

    protected int sizeOfEntry(String key, Bitmap value) {
        // A 100x100 ARGB_8888 bitmap has 400-byte rows, so it counts 40,000.
        return value.getRowBytes() * value.getHeight();
    }
}
