package tb;

import android.util.LruCache;

/**
 * Stand-in for Picasso's obfuscated LRU memory cache (referred to only by KifuStats' unused
 * toStats()). An android.util.LruCache of bitmaps keyed by string.
 */
public class k_2 extends LruCache<String, Object> {
    public k_2(int maxSize) {
        super(maxSize);
    }
}
