package com.cyrorio.liketoknowit.video.cache

import android.app.ActivityManager
import android.content.Context
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File
import timber.log.Timber

/**
 * Process-scoped ExoPlayer cache.
 *
 * This wrapper hands out a [CacheDataSource.Factory] that tees every byte
 * fetched by the underlying [DefaultDataSource] into [androidx.media3.datasource.cache.SimpleCache],
 * so a replayed clip is served from disk the second time around.
 *
 * Sizing: the cache size depends on the device (see [cacheSizeBytesForDevice]).
 * Entries are evicted in LRU order.
 *
 * Lifecycle: the cache is opened lazily on the first [getInstance] call and
 * shared by every caller until [release] or [clear] closes it.
 */
internal object VideoCache {

    /**
     * Binary megabyte, so the 150 MB default is 157,286,400 bytes.
     */
    private const val MB = 1024L * 1024
    private const val CACHE_SIZE_BYTES_DEFAULT = 150L * MB // 150 MB
    private const val CACHE_SIZE_BYTES_HIGH_MEMORY = 200L * MB // 200 MB
    private const val CACHE_SIZE_BYTES_LOW_RAM = 64L * MB // 64 MB
    private const val HIGH_MEMORY_CLASS_MB = 256
    private const val CACHE_DIR_NAME = "exo_hls_cache"

    /**
     * Volatile so the unsynchronized fast-path read in getInstance sees a cache published by
     * another thread.
     */
    @Volatile
    private var cache: SimpleCache? = null

    fun getInstance(context: Context): SimpleCache {
        return cache ?: synchronized(this) {
            val activityManager = context.getSystemService(ActivityManager::class.java)
            // The size is computed on every locked entry but only used when a new cache is opened;
            // an open cache keeps its original evictor size.
            val cacheSize = cacheSizeBytesForDevice(
                activityManager != null && activityManager.isLowRamDevice,
                activityManager?.memoryClass,
            )
            // Re-checked under the lock: two threads can both miss the fast path, and only the
            // first may open a SimpleCache over the directory.
            val existing = cache
            if (existing != null) return existing
            val fresh = SimpleCache(
                File(context.cacheDir, CACHE_DIR_NAME),
                LeastRecentlyUsedCacheEvictor(cacheSize),
            )
            cache = fresh
            fresh
        }
    }

    /**
     * Picks the cache size: smallest on low-RAM devices, largest when the
     * per-app memory class is at least [HIGH_MEMORY_CLASS_MB], default otherwise.
     */
    internal fun cacheSizeBytesForDevice(isLowRamDevice: Boolean, memoryClassMb: Int?): Long {
        // Low-RAM wins even when the memory class is high, e.g. (true, 512) gives 64 MB.
        if (isLowRamDevice) {
            return CACHE_SIZE_BYTES_LOW_RAM
        }
        // A null memory class (no ActivityManager) falls through to the default, as does 255; 256
        // or more gives 200 MB.
        if (memoryClassMb != null && memoryClassMb >= HIGH_MEMORY_CLASS_MB) {
            return CACHE_SIZE_BYTES_HIGH_MEMORY
        }
        return CACHE_SIZE_BYTES_DEFAULT
    }

    fun buildCacheDataSourceFactory(context: Context): DataSource.Factory {
        // Each call builds a new factory, but all of them share the single process-wide cache.
        val upstream = DefaultDataSource.Factory(context)
        return CacheDataSource.Factory()
            .setCache(getInstance(context))
            .setUpstreamDataSourceFactory(upstream)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    /**
     * Releases the cache; the next [getInstance] call opens it again.
     */
    fun release() {
        synchronized(this) {
            // After release the instance must not be reused, so the field is cleared in the same
            // locked step.
            cache?.release()
            cache = null
        }
    }

    /**
     * Wipes the on-disk byte cache.
     *
     * The cache is released first so the evictor stops referencing directory
     * children before we recursively delete them. After deletion the next
     * [getInstance] call will re-open a fresh [SimpleCache] over the same dir.
     * Thread-safe against concurrent [getInstance] calls via the `synchronized`
     * block.
     *
     * When the cache was never opened there is nothing to release, and a
     * missing directory is left alone.
     */
    fun clear(context: Context) {
        synchronized(this) {
            cache?.release()
            cache = null
            // Same directory as getInstance, so the next open starts empty.
            val dir = File(context.cacheDir, CACHE_DIR_NAME)
            if (dir.exists()) {
                val deleted = dir.deleteRecursively()
                if (!deleted) {
                    // A partial wipe is only logged; the method still returns normally.
                    Timber.w("ANDROID-1593 VideoCache.clear could not fully wipe %s", dir.absolutePath)
                }
            }
        }
    }
}
