/*
 * Builds Coil image loaders tuned to a network speed tier and installs them as the process-wide
 * Coil loader. `swapForSpeed` is the entry point. Under a lock it keeps the current loader when
 * the speed is unchanged. Otherwise it builds a new loader through `loaderFactory`, shuts down the
 * old one, installs the new one through `loaderInstaller` and records both. Each loader gets its
 * own OkHttp client with per-speed dispatcher limits and timeouts, a memory cache sized by
 * `MediaMemoryPolicy`, and a decode-size interceptor capped at the longest screen edge. All
 * loaders share one disk cache.
 */
package com.cyrorio.liketoknowit.account.auth0.network

import android.content.Context
import coil.Coil
import coil.ComponentRegistry
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.fullstory.FS
import com.cyrorio.liketoknowit.app.memory.DeviceMemoryTier
import com.cyrorio.liketoknowit.app.memory.MediaMemoryPolicy
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Owns Coil [ImageLoader] creation, network speed tuning, and installation into the singleton
 * [Coil] registry.
 */
class CoilImageLoaderController(
    private val appContext: Context,
    private val eventListenerFactory: () -> LowDataBandwidthEventListener
) {

    /**
     * Written only inside `swapForSpeed` under `swapLock`. It is volatile so `hasInstalledLoader`
     * can read it without taking the lock.
     */
    @Volatile
    private var currentImageLoader: ImageLoader? = null

    /**
     * Speed tier of the installed loader. It is compared together with `currentImageLoader` to
     * decide whether a swap can be skipped.
     */
    @Volatile
    private var currentSpeed: CoilNetworkOptimizer.NetworkSpeed? = null

    /**
     * Serialises swaps, so two callers cannot both shut down the same old loader or install
     * loaders out of order.
     */
    private val swapLock = Any()

    /**
     * One disk cache shared by every loader this controller builds, so only one instance
     * manages the folder.
     */
    private val sharedDiskCache: DiskCache by lazy {
        // Created on first access and then reused by every loader. The 512 MiB limit is
        // 536,870,912 bytes, stored under `cacheDir/image_cache`.
        DiskCache.Builder()
            .directory(appContext.cacheDir.resolve("image_cache"))
            .maxSizeBytes(512L * 1024L * 1024L)
            .build()
    }

    /**
     * Maps a tier to dispatcher limits, for example MODERATE allows 5 concurrent requests in total
     * and 3 per host. The `when` covers every tier, so a new tier needs a new branch here.
     */
    internal var loaderFactory: (CoilNetworkOptimizer.NetworkSpeed) -> ImageLoader = { speed ->
        val (maxTotal, maxPerHost) = when (speed) {
            CoilNetworkOptimizer.NetworkSpeed.SLOW -> 2 to 1
            CoilNetworkOptimizer.NetworkSpeed.MODERATE -> 5 to 3
            CoilNetworkOptimizer.NetworkSpeed.FAST -> 8 to 4
        }
        createOptimizedCoil(maxTotal, maxPerHost, speed)
    }

    /**
     * By default this replaces the singleton loader that Coil hands out app-wide.
     */
    internal var loaderInstaller: (ImageLoader) -> Unit = { loader -> Coil.setImageLoader(loader) }

    /**
     * The primary constructor runs first and assigns the default lambdas, and then they are
     * overwritten here, so the defaults are never invoked.
     */
    constructor(
        appContext: Context,
        eventListenerFactory: () -> LowDataBandwidthEventListener,
        loaderFactory: (CoilNetworkOptimizer.NetworkSpeed) -> ImageLoader,
        loaderInstaller: (ImageLoader) -> Unit
    ) : this(appContext, eventListenerFactory) {
        this.loaderFactory = loaderFactory
        this.loaderInstaller = loaderInstaller
    }

    fun hasInstalledLoader(): Boolean = currentImageLoader != null

    fun swapForSpeed(speed: CoilNetworkOptimizer.NetworkSpeed) {
        synchronized(swapLock) {
            // `currentSpeed` starts as null, so the first call always builds. Later calls with the
            // same speed keep the existing loader and its memory cache.
            if (currentImageLoader != null && currentSpeed == speed) {
                return
            }

            // The new loader is built before anything changes. If `loaderFactory` throws, the old
            // loader stays installed and the recorded state is untouched.
            val newLoader = loaderFactory(speed)
            val oldLoader = currentImageLoader
            oldLoader?.shutdown()
            loaderInstaller(newLoader)
            // State is recorded only after installation returns.
            currentImageLoader = newLoader
            currentSpeed = speed
        }
    }

    private fun createOptimizedCoil(
        maxRequests: Int,
        maxRequestsPerHost: Int,
        speed: CoilNetworkOptimizer.NetworkSpeed
    ): ImageLoader {
        return ImageLoader.Builder(appContext)
            .components(
                ComponentRegistry.Builder()
                    .add(
                        MaxDecodeSizeInterceptor(
                            maxDecodeDimensionPx()
                        )
                    )
                    .build()
            )
            .okHttpClient {
                // Each loader gets a fresh client with its own `Dispatcher`, so request limits
                // from one speed tier never carry over to the next loader.
                productionClient(maxRequests, maxRequestsPerHost, speed)
            }
            .diskCache {
                // Every loader reuses the single shared disk cache instance.
                sharedDiskCache
            }
            .memoryCache {
                // The share of app memory comes from the device memory tier and the speed, through
                // `memoryCachePercent`.
                MemoryCache.Builder(appContext)
                    .maxSizePercent(memoryCachePercent(speed))
                    .build()
            }
            .build()
    }

    /** Memory cache share for the device memory tier and network speed. */
    internal fun memoryCachePercent(speed: CoilNetworkOptimizer.NetworkSpeed): Double =
        MediaMemoryPolicy.imageMemoryCachePercent(
            DeviceMemoryTier.from(appContext),
            speed
        )

    internal companion object {
        // Upper bound on the decoded bitmap edge, in pixels, whatever the screen size.
        internal const val MAX_DECODE_DIMENSION_CEILING_PX = 2560

        /**
         * Clamps decoded bitmap edge length to [ceilingPx], and to at least 1.
         */
        internal fun clampDecodeDimension(longestScreenEdgePx: Int, ceilingPx: Int): Int =
            min(longestScreenEdgePx, ceilingPx).coerceAtLeast(1)
    }

    /**
     * Longest screen edge in physical pixels, capped at [MAX_DECODE_DIMENSION_CEILING_PX].
     */
    internal fun maxDecodeDimensionPx(): Int {
        val metrics = appContext.resources.displayMetrics
        // Taking the max makes the result independent of orientation.
        val longestEdge = max(metrics.widthPixels, metrics.heightPixels)
        // For example, a 1440x3200 display gives 3200, clamped to 2560, and a 1080x2400 display
        // gives 2400 unchanged. Zero metrics yield 1.
        return clampDecodeDimension(longestEdge, MAX_DECODE_DIMENSION_CEILING_PX)
    }

    private fun debugClient(
        maxRequests: Int,
        maxRequestsPerHost: Int,
        speed: CoilNetworkOptimizer.NetworkSpeed
    ): OkHttpClient {
        val (connect, read) = getTimeouts(speed)
        val builder = OkHttpClient.Builder().apply {
            FS.okhttp_addInterceptors(this)
        }
        val dispatcher = Dispatcher().also {
            it.maxRequests = maxRequests
            it.maxRequestsPerHost = maxRequestsPerHost
        }
        return builder
            .dispatcher(dispatcher)
            .eventListener(eventListenerFactory())
            .addNetworkInterceptor(CloudinaryImageFormatInterceptor())
            .addNetworkInterceptor { chain ->
                val response = chain.proceed(chain.request())
                // `contentLength` returns -1 when the length is unknown. The `size > 0` check
                // skips unknown and empty bodies, so only sized successful downloads are logged.
                val size = response.body?.contentLength() ?: -1L
                if (response.isSuccessful && size > 0) {
                    Timber.d("CoilOptimizer: Downloaded: %s", formatBytes(size))
                }
                // The response is returned without reading its body, so the stream stays available
                // to Coil.
                response
            }
            .connectTimeout(connect, TimeUnit.SECONDS)
            .readTimeout(read, TimeUnit.SECONDS)
            .build()
    }

    private fun productionClient(
        maxRequests: Int,
        maxRequestsPerHost: Int,
        speed: CoilNetworkOptimizer.NetworkSpeed
    ): OkHttpClient {
        val (connect, read) = getTimeouts(speed)
        val builder = OkHttpClient.Builder().apply {
            FS.okhttp_addInterceptors(this)
        }
        val dispatcher = Dispatcher().also {
            it.maxRequests = maxRequests
            it.maxRequestsPerHost = maxRequestsPerHost
        }
        // `eventListenerFactory` is called per client, so each loader's client gets its own
        // listener instance.
        return builder
            .dispatcher(dispatcher)
            .eventListener(eventListenerFactory())
            .addNetworkInterceptor(CloudinaryImageFormatInterceptor())
            .connectTimeout(connect, TimeUnit.SECONDS)
            .readTimeout(read, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Connect and read timeouts are equal and grow as the network slows, for example SLOW gives 30
     * seconds each and FAST gives 15.
     */
    private fun getTimeouts(speed: CoilNetworkOptimizer.NetworkSpeed): Pair<Long, Long> =
        when (speed) {
            CoilNetworkOptimizer.NetworkSpeed.SLOW -> 30L to 30L
            CoilNetworkOptimizer.NetworkSpeed.MODERATE -> 22L to 22L
            CoilNetworkOptimizer.NetworkSpeed.FAST -> 15L to 15L
        }

    /**
     * For example, 1536 bytes gives 1.5 KB and becomes "1.5 KB", while 2,621,440 bytes gives "2.50
     * MB". `String.format` uses the default locale, so the decimal separator can vary.
     */
    private fun formatBytes(bytes: Long): String {
        val kb = bytes / 1024.0
        val mb = kb / 1024.0
        return when {
            mb >= 1.0 -> String.format("%.2f MB", mb)
            kb >= 1.0 -> String.format("%.1f KB", kb)
            else -> "$bytes bytes"
        }
    }
}
