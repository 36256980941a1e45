package com.brimevex.android.greword.Utils;

import android.content.Context;
import android.util.LruCache;

/**
 * One in-memory LRU cache of box texts for the process, keyed by StringManipulation.getkey.
 */
public class Cache {
    private static final int MAX_ENTRIES = 8;
    private static Cache instance;
    private final LruCache<String, String> lru = new LruCache<>(MAX_ENTRIES);

    private Cache() {
    }

    public static synchronized Cache getInstance(Context context) {
        if (instance == null)
            instance = new Cache();
        return instance;
    }

    public LruCache<String, String> getLru() {
        return lru;
    }
}
