package com.almetix.iapppdf.common.cache;

import android.graphics.Bitmap;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. Rendered pages kept for redraws; {@link #clear()} drops them. */
public class CacheManager {

    private static final Map<String, Bitmap> pages = new HashMap<String, Bitmap>();

    public static synchronized Bitmap get(String key) {
        return pages.get(key);
    }

    public static synchronized void put(String key, Bitmap bitmap) {
        pages.put(key, bitmap);
    }

    public static synchronized void clear() {
        pages.clear();
    }
}
