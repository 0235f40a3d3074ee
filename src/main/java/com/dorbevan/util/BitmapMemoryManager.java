package com.dorbevan.util;

import android.os.Handler;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.ImageCacheStatsTracker;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

import timber.log.Timber;

/**
 * Object which configures and keeps track of bitmap memory usage. Based on bitmap memory usage, the
 * size of our bitmap cache can be adjusted
 */
public class BitmapMemoryManager implements Supplier<MemoryCacheParams>, ImageCacheStatsTracker {

  /**
   * Floor for the cache size, 1 MB. It keeps the computed size positive when the heap-based
   * formula goes to zero or below.
   */
  public final static int MIN_CACHE_SIZE = 1024 * 1024;
  private final static int MEGABYTE = 1024 * 1024;

  private final Handler mHandler = new Handler();
  private final long baseMemUsage;
  private final Runtime runtime;

  /** The cache for decoded images which we may update the size for as needed */
  private CountingMemoryCache<?,?> mBitmapMemoryCache;
  private CountingMemoryCache<?,?> mEncodedMemoryCache;

  private int bitmapCacheHitCount;
  private int bitmapCacheMissCount;
  private int bitmapCachePutCount;
  private int memoryCacheHitCount;
  private int memoryCacheMissCount;
  private int memoryCachePutCount;

  public BitmapMemoryManager() {
    // Capture the memory usage when we start so we can track our bitmap cache size based on that
    runtime = Runtime.getRuntime();
    baseMemUsage = runtime.totalMemory();
    Timber.v("Initial non-image mem: %d", (int) (baseMemUsage / MEGABYTE));
  }

  /**
   * Allow Fresco to ask us for our memory parameters for the ImagePipelineConfig
   */
  @Override
  public MemoryCacheParams get() {
    int size;

    // The bitmap cache is only known after Fresco calls registerBitmapMemoryCache. Until then,
    // sizing falls back to a share of the maximum heap.
    if (mBitmapMemoryCache != null) {
      final long usedMem = runtime.totalMemory();
      final long capMemUsage = usedMem / 2; // Half of the currently used heap
      final long bitmapMem = mBitmapMemoryCache.getInUseSizeInBytes();

      // Half of what is left of that cap once non-bitmap memory is subtracted
      size = (int) ((capMemUsage - (usedMem - bitmapMem)) * 0.5f);
      size = Math.max(MIN_CACHE_SIZE, size);

      // Compares against the bytes in use now, not against the previously returned size.
      if (size > bitmapMem) {
        Timber.v("increasing Fresco cache size");
      } else {
        Timber.e("decreasing Fresco cache size");
      }

    } else {
      Timber.v("setting Fresco cache size arbitrarily to a tenth of maximum");

      final long maxMem = runtime.maxMemory();
      // For example, maxMemory() of 256 MB gives about 25.6 MB.
      size = Math.max(MIN_CACHE_SIZE, (int) (maxMem / 10));
    }

    Timber.v("setting Fresco max cache size to %d", size / MEGABYTE);

    // Entry counts and per-entry size are unbounded, so only the byte size limits the cache and
    // its eviction queue.
    return new MemoryCacheParams(
        size,              // Max total size of elements in the cache
        Integer.MAX_VALUE, // Max entries in the cache
        size,              // Max total size of elements in eviction queue
        Integer.MAX_VALUE, // Max length of eviction queue
        Integer.MAX_VALUE  // Max cache entry size
    );
  }

  @Override public void onBitmapCachePut() {
    bitmapCachePutCount++;
  }

  @Override public void onBitmapCacheHit() {
    bitmapCacheHitCount++;
  }

  @Override public void onBitmapCacheMiss() {
    bitmapCacheMissCount++;
  }

  @Override public void onDiskCacheHit() {

  }

  @Override public void onDiskCacheMiss() {

  }

  @Override public void onDiskCacheGetFail() {

  }

  @Override public void onMemoryCachePut() {
    memoryCachePutCount++;
  }

  @Override public void onMemoryCacheHit() {
    memoryCacheHitCount++;
  }

  @Override public void onMemoryCacheMiss() {
    memoryCacheMissCount++;
  }

  /**
   * After this is called, get() switches from the max-heap fallback to usage-based sizing.
   */
  @Override public void registerBitmapMemoryCache(CountingMemoryCache<?, ?> bitmapMemoryCache) {
    mBitmapMemoryCache = bitmapMemoryCache;
  }

  @Override public void registerEncodedMemoryCache(CountingMemoryCache<?, ?> encodedMemoryCache) {
    mEncodedMemoryCache = encodedMemoryCache;
  }

  @Override public void onStagingAreaHit() {

  }

  @Override public void onStagingAreaMiss() {

  }
}
