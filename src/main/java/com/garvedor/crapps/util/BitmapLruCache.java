package com.garvedor.crapps.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps keyed by their full URL, sized in kilobytes to an eighth of the VM's maximum memory.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount() / 1024;
    }

    /**
     * Returns null when nothing is cached under url.
     */
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    /**
     * A null bitmap (a failed download) is not stored.
     */
    public void putBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            put(url, bitmap);
        }
    }

    public void clearCache() {
        evictAll();
    }
}
