/*
 * Keeps decoded bitmaps for Volley's ImageLoader in memory, evicting the least recently used once
 * the total passes one-eighth of the heap limit.
 */
package app.net;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
    }

    @Override
    public int sizeOf(String key, Bitmap bitmap) {
        int rowBytes = bitmap.getRowBytes();
        // Sizes are in kilobytes to match the limit: a 256 MB heap gives 32768 KB, and a bitmap
        // 100 pixels high with 400 row bytes counts as 39.
        return bitmap.getHeight() * rowBytes / 1024;
    }

    @Override
    public Bitmap getBitmap(String s) {
        return get(s);
    }

    @Override
    public void putBitmap(String s, Bitmap bitmap) {
        put(s, bitmap);
    }
}
