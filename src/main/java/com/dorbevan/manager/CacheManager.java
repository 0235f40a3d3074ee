package com.dorbevan.manager;

import android.content.Context;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

/**
 * The Class CacheManager.
 */
public class CacheManager {


    /**
     * Instantiates a new cache manager.
     */
    public CacheManager() {
        // Sets the size limits of the image memory caches.
        BitmapAjaxCallback.setIconCacheLimit(50);
        BitmapAjaxCallback.setCacheLimit(20);
    }

    /**
     * cleans up cache.
     *
     * @param context the context
     */
    public void cleanUp(Context context) {
        // The two byte sizes are the trigger and target: about 10 MB and 3 MB.
        AQUtility.cleanCacheAsync(context, 10000000L, 3000000L);
    }

    /**
     * Cleans the memory cache.
     */
    public void cleanMemoryCache() {
        BitmapAjaxCallback.clearCache();
    }

}
