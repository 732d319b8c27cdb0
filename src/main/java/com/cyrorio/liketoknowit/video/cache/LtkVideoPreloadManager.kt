package com.cyrorio.liketoknowit.video.cache

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri

import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec

import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

import java.security.MessageDigest
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

/**
 * Preloads the video urls closest to the visible position into the shared video cache
 * ([VideoCache]) so that playback can start from cached bytes.
 *
 * Usage:
 * ```
 * LtkVideoPreloadManager.warmUp(context)
 * LtkVideoPreloadManager.announceVisibleUrls(context, surface, urls)
 * ```
 */
object LtkVideoPreloadManager {

    /**
     * The prefetch budget is 3 × 1024 × 1024 = 3,145,728 bytes per url.
     */
    private const val MAX_PREFETCH_BYTES = 3L * 1024L * 1024L // ~3MB initial buffer for fast start
    internal const val MAX_CONCURRENT = 3
    private const val MAX_WARMED_ENTRIES = 64 // bound warmed map to prevent unbounded growth
    // Deep-warm reads the master playlist, the first variant playlist and its
    // first media segment instead of a big blind byte prefetch.
    private const val DEEP_WARM_PLAYLIST_BYTES = 32L * 1024L // first variant playlist
    private const val DEEP_WARM_SEGMENT_BYTES = 512L * 1024L // first media segment
    private const val BUFFER_SIZE = 64 * 1024
    private const val URL_HASH_BYTES = 6

    /**
     * SupervisorJob keeps one failing preload from cancelling its siblings or the scope itself.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val jobs = ConcurrentHashMap<String, Job>()
    /**
     * The access-ordered LinkedHashMap plus removeEldestEntry gives LRU eviction. When a 65th
     * entry is added, the least recently touched url is evicted. The map is wrapped because job
     * coroutines write it concurrently.
     */
    private val warmed: MutableMap<String, Boolean> = Collections.synchronizedMap(
        object : LinkedHashMap<String, Boolean>(MAX_WARMED_ENTRIES, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Boolean>?): Boolean =
                size > MAX_WARMED_ENTRIES
        }
    )
    private val inFlight = ConcurrentHashMap.newKeySet<String>()
    private val mutex = Mutex()
    @Volatile private var dataSourceFactory: DataSource.Factory? = null

    private const val LOW_MEMORY_CLASS_MB = 192
    private const val MAX_CONCURRENT_LOW_MEMORY_CLASS = 2
    private const val MAX_CONCURRENT_LOW_RAM = 1

    /**
     * Announce the urls currently visible on screen, using the middle one as the center.
     *
     * This is a no-op when the preload feature flag is off.
     */
    fun announceVisibleUrls(context: Context, surface: String, urls: List<String>) {
        if (urls.isEmpty()) return
        // Integer division picks the middle, or the upper-middle for even sizes. 5 urls give
        // center 2, and 4 urls give center 2.
        announceVisible(context, surface, urls, urls.size / 2)
    }

    /**
     * Builds the shared cache data source factory once. Safe to call multiple times.
     */
    fun warmUp(context: Context) {
        // The fast path skips the lock once the factory is set. The volatile field makes the value
        // written inside synchronized visible to the unlocked read.
        if (dataSourceFactory != null) return
        synchronized(this) {
            if (dataSourceFactory == null) {
                dataSourceFactory = VideoCache.buildCacheDataSourceFactory(context.applicationContext)
            }
        }
    }

    /**
     * Preloads the urls nearest to [centerIndex], up to a concurrency cap.
     *
     * The cap is resolved on every call from the current network speed and the
     * `lowDataSkipAllPreload` flag (see [effectiveMaxConcurrent]) and is clamped by the
     * device memory ceiling ([maxConcurrentForDeviceMemory]). A cap of 0 skips preloading.
     *
     * The top-ranked candidate gets a deep-warm (see [deepWarm]) when [shouldDeepWarm] allows
     * it; every other candidate uses the plain byte prefetch ([fetchFirstBytes]).
     */
    fun announceVisible(
        context: Context,
        surface: String,
        urls: List<String>,
        centerIndex: Int
    ) {
        if (!IsFeatureFlag.videoStartupPreloadManager()) return
        if (urls.isEmpty()) return
        val speed = CoilNetworkOptimizer.networkSpeed.value
        // Re-resolve the remote flag once per announce so a flip is observable on a re-fire.
        val skipAllPreload = IsFeatureFlag.lowDataSkipAllPreload()
        val activityManager = context.getSystemService(ActivityManager::class.java)
        val memoryCap = maxConcurrentForDeviceMemory(
            isLowRamDevice = activityManager?.isLowRamDevice == true,
            memoryClassMb = activityManager?.memoryClass
        )
        // Both caps apply and the smaller wins. For example, a FAST network with the flag on gives
        // 3, a low-RAM device gives 1, so the result is 1.
        val resolvedCap = effectiveMaxConcurrent(speed, skipAllPreload).coerceAtMost(memoryCap)
        // A cap of 0 comes from a SLOW network with the skip-all flag on, since the memory ceiling
        // is at least 1. In that case, no factory is built and no coroutine is launched.
        if (resolvedCap <= 0) {
            Timber.d(
                "ANDROID-1547: preload: all preload skipped surface=%s speed=%s lowDataSkipAllPreload=%s memoryCap=%d",
                surface,
                speed,
                skipAllPreload,
                memoryCap
            )
            return
        }
        warmUp(context)
        val candidates = rank(urls, centerIndex).take(resolvedCap)
        if (candidates.isEmpty()) return

        scope.launch {
            mutex.withLock {
                // Slots count jobs still running from earlier announces, so the cap holds across
                // calls. The mutex serialises this check-and-claim, so two announces cannot both
                // see free slots.
                var availableSlots = resolvedCap - inFlight.size
                if (availableSlots <= 0) return@withLock

                // Computed once per announce under the lock, so every candidate in this batch sees
                // the same decision.
                val unmetered = isUnmeteredNetwork(context)
                val deepWarmFlag = IsFeatureFlag.videoStartupDeepWarm()
                // Deep-warm is gated by the flag, an unmetered network and the slow-network rule.
                // When it doesn't apply, the warmed item below falls back to the byte prefetch.
                val deepWarm = shouldDeepWarm(deepWarmFlag, unmetered, speed)
                // Flag on and network unmetered, but declined: the network is measured SLOW.
                if (deepWarmFlag && unmetered && !deepWarm) {
                    Timber.d("ANDROID-1547: preload: deepWarm skipped (slow)")
                }
                candidates.forEachIndexed { index, url ->
                    if (warmed.containsKey(url) || inFlight.contains(url)) return@forEachIndexed
                    // Once the cap is reached, the remaining lower-ranked candidates are dropped
                    // for this announce rather than queued.
                    if (availableSlots <= 0) return@withLock
                    inFlight += url
                    availableSlots -= 1
                    // Only the top-ranked candidate gets the deep-warm; the rest use the byte prefetch.
                    val wantsDeepWarm = deepWarm && index == 0
                    jobs[url] = scope.launch {
                        try {
                            if (wantsDeepWarm) deepWarm(url, surface) else fetchFirstBytes(url)
                            // Marked only after the read finishes without throwing. A failed or
                            // cancelled preload leaves no warmed entry, so claim returns false for
                            // it.
                            warmed[url] = true
                        } catch (t: Throwable) {
                            Timber.w(t, "ANDROID-1377: preload failed surface=%s urlHash=%s", surface, urlHash(url))
                        } finally {
                            // Runs on success, failure and cancellation alike, so the slot is
                            // always released.
                            inFlight.remove(url)
                            jobs.remove(url)
                        }
                    }
                }
            }
        }
    }

    /**
     * Claim a "hot" cache entry for the url that the player is about to bind.
     */
    fun claim(url: String): Boolean {
        if (!IsFeatureFlag.videoStartupPreloadManager()) return false
        // Always remove from warmed on claim to prevent unbounded growth.
        // If it was there, we did a claim (true). If not, we didn't (false).
        return warmed.remove(url) != null
    }

    /** Cancels all outstanding preloads. */
    fun clearAll() {
        // Cancels only the children, so the scope stays usable for later announces. Cancelling the
        // scope's own Job would stop every future launch.
        scope.coroutineContext[Job]?.cancelChildren()
        jobs.clear()
        inFlight.clear()
        warmed.clear()
    }

    internal fun rank(urls: List<String>, centerIndex: Int): List<String> {
        // Callers must pass a non-empty list. With an empty list the range would be 0..-1, and
        // coerceIn throws for an empty range. An out-of-range centerIndex is clamped to the first
        // or last index.
        val center = centerIndex.coerceIn(0, urls.size - 1)
        // Blank urls are dropped but keep their original indices, so the distances stay true to
        // screen position. sortedBy is stable, so equal distances keep list order. For 5 urls and
        // center 2, the order is 2, 1, 3, 0, 4.
        return urls.mapIndexedNotNull { i, url -> url.takeIf { it.isNotBlank() }?.let { i to it } }
            .sortedBy { (i, _)-> abs(i - center) }
            .map { it.second }
    }

    private suspend fun fetchFirstBytes(url: String) {
        readBytes(url, MAX_PREFETCH_BYTES, captureText = false)
    }

    // Warm the actual HLS media path. deepWarm() walks master -> first variant
    // playlist -> first media segment, reading each piece through the shared cache.
    // Non-HLS urls fall back to the byte prefetch.
    private suspend fun deepWarm(masterUrl: String, surface: String) {
        if (!masterUrl.isHlsUrl()) {
            fetchFirstBytes(masterUrl)
            return
        }
        val master = readBytes(masterUrl, DEEP_WARM_PLAYLIST_BYTES, captureText = true)?.text
            ?: return
        // Checks for cancellation between network steps, so clearAll stops the walk before the
        // next request is opened.
        currentCoroutineContext().ensureActive()
        val variantPath = parseFirstHlsVariantLine(master) ?: return
        val variantUrl = resolveHlsUri(masterUrl, variantPath) ?: return
        val variant = readBytes(variantUrl, DEEP_WARM_PLAYLIST_BYTES, captureText = true)?.text
            ?: return
        currentCoroutineContext().ensureActive()
        val segmentPath = parseFirstHlsSegmentLine(variant) ?: return
        val segmentUrl = resolveHlsUri(variantUrl, segmentPath) ?: return
        readBytes(segmentUrl, DEEP_WARM_SEGMENT_BYTES, captureText = false)
        Timber.d("ANDROID-1399: deep-warm complete surface=%s urlHash=%s", surface, urlHash(masterUrl))
    }

    // Reads up to [maxBytes] from [url] through the shared cache data source, optionally
    // capturing the decoded text. Returns null before [warmUp]. The source is always closed.
    private suspend fun readBytes(
        url: String,
        maxBytes: Long,
        captureText: Boolean
    ): ReadResult? {
        // Returns null when warmUp has not built the factory yet. deepWarm then stops quietly and
        // a plain prefetch reads nothing.
        val factory = dataSourceFactory ?: return null
        val source = factory.createDataSource()
        val dataSpec = DataSpec(Uri.parse(url))
        val text = if (captureText) StringBuilder() else null
        var total = 0L
        try {
            source.open(dataSpec)
            val buffer = ByteArray(BUFFER_SIZE)
            while (total < maxBytes) {
                currentCoroutineContext().ensureActive()
                // The last read is trimmed to the remaining budget. With a 32 KB cap, one
                // 32,768-byte read finishes it. With a 512 KB cap, there are eight full 64 KB
                // reads.
                val toRead = minOf(BUFFER_SIZE.toLong(), maxBytes - total).toInt()
                if (toRead <= 0) break
                val read = source.read(buffer, 0, toRead)
                // End of input ends the read early, so short playlists return less than maxBytes
                // without error.
                if (read == C.RESULT_END_OF_INPUT) break
                text?.append(String(buffer, 0, read, Charsets.UTF_8))
                total += read.toLong()
            }
        } finally {
            // A failing close is swallowed so it cannot replace an exception from open or read, or
            // fail an otherwise complete read.
            runCatching { source.close() }
        }
        return ReadResult(bytesRead = total, text = text?.toString())
    }

    private data class ReadResult(val bytesRead: Long, val text: String?)

    private fun Job.cancelChildren() {
        children.forEach { it.cancel() }
    }

    private fun String.isHlsUrl(): Boolean {
        // The query and fragment are removed before checking the extension, and case is ignored.
        // "a/B.M3U8?t=1" counts as HLS.
        val path = substringBefore('?').substringBefore('#').lowercase()
        return path.endsWith(".m3u8") || path.endsWith(".m3u")
    }

    /**
     * First `#EXT-X-STREAM-INF` variant pointer in a master playlist — the first URI line
     * after that tag. Returns null when the playlist lists no variants (e.g. it IS a media
     * playlist).
     */
    internal fun parseFirstHlsVariantLine(masterPlaylistText: String): String? {
        val lines = masterPlaylistText.lineSequence().toList()
        lines.forEachIndexed { index, line ->
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                // Returns the first non-blank, non-tag line after the tag, skipping any tag lines
                // in between. If none follows, the scan moves on to the next STREAM-INF.
                lines.drop(index + 1)
                    .map { it.trim() }
                    .firstOrNull { it.isNotEmpty() && !it.startsWith("#") }
                    ?.let { return it }
            }
        }
        return null
    }

    /**
     * First segment URI in a media playlist — the first non-blank, non-tag line
     * after an `#EXTINF` tag.
     */
    internal fun parseFirstHlsSegmentLine(variantPlaylistText: String): String? {
        var pendingExtInf = false
        variantPlaylistText.lineSequence().forEach { raw ->
            val line = raw.trim()
            if (line.isEmpty()) return@forEach
            when {
                line.startsWith("#EXTINF") -> pendingExtInf = true
                line.startsWith("#") -> Unit
                // URI lines seen before any EXTINF are ignored. Once an EXTINF has appeared, the
                // next URI line is returned even if other tags come between them.
                pendingExtInf -> return line
            }
        }
        return null
    }

    /**
     * Resolve a possibly-relative playlist URI against the playlist it appeared in,
     * dropping the playlist's fragment and, for relative paths, its query string.
     * Blank or absolute candidates, and bases without a scheme, are returned unchanged.
     */
    internal fun resolveHlsUri(base: String, candidate: String): String? {
        // A blank candidate is returned unchanged rather than null.
        if (candidate.isBlank()) return candidate
        if ("://" in candidate) return candidate // already absolute
        val baseNoFragment = base.substringBefore('#')
        val schemeIdx = baseNoFragment.indexOf("://")
        if (schemeIdx < 0) return candidate
        val scheme = baseNoFragment.substring(0, schemeIdx)
        val afterScheme = baseNoFragment.substring(schemeIdx + 3)
        val slashIdx = afterScheme.indexOf('/')
        val authority = if (slashIdx < 0) afterScheme else afterScheme.substring(0, slashIdx)
        // Protocol-relative ("//host/seg.ts"): reuse the base scheme.
        if (candidate.startsWith("//")) return "$scheme:$candidate"
        // Absolute path ("/seg.ts"): host root + path (no query from the playlist).
        if (candidate.startsWith("/")) return "$scheme://$authority$candidate"
        // Relative ("seg.ts"): the playlist's directory + relative path.
        val pathPart = if (slashIdx < 0) "" else afterScheme.substring(slashIdx).substringBefore('?')
        val dir = pathPart.substringBeforeLast('/', missingDelimiterValue = "").let {
            if (it.isEmpty()) "/" else "$it/"
        }
        return "$scheme://$authority$dir$candidate"
    }

    /**
     * Logs carry 6 digest bytes as 12 lowercase hex chars instead of the raw url.
     */
    private fun urlHash(url: String): String =
        MessageDigest.getInstance("SHA-1")
            .digest(url.toByteArray(Charsets.UTF_8))
            .take(URL_HASH_BYTES)
            .joinToString(separator = "") { byte ->
                val value = byte.toInt() and 0xFF
                "${HEX_CHARS[value ushr 4]}${HEX_CHARS[value and 0x0F]}"
            }

    /**
     * Gate for the deep-warm ([deepWarm]): it runs only when ALL hold:
     *   - [deepWarmFlag] is true
     *   - [unmetered] is true
     *   - when [skipDeepWarmOnSlowFlag] is on (default from the `lowDataSkipDeepWarm` flag),
     *     the measured speed is not SLOW.
     *
     * When any condition fails the caller falls back to the byte prefetch ([fetchFirstBytes]).
     */
    internal fun shouldDeepWarm(
        deepWarmFlag: Boolean,
        unmetered: Boolean,
        currentSpeed: CoilNetworkOptimizer.NetworkSpeed,
        skipDeepWarmOnSlowFlag: Boolean = IsFeatureFlag.lowDataSkipDeepWarm()
    ): Boolean {
        if (!deepWarmFlag) return false
        if (!unmetered) return false
        // With the slow-skip flag off, speed is ignored and the flag plus an unmetered network are
        // enough.
        if (!skipDeepWarmOnSlowFlag) return true
        return currentSpeed != CoilNetworkOptimizer.NetworkSpeed.SLOW
    }

    /**
     * Preload concurrency cap from the measured network speed and the `lowDataSkipAllPreload` flag:
     *   skipAllFlag off    -> [MAX_CONCURRENT] regardless of measured speed.
     *   skipAllFlag on     -> FAST = [MAX_CONCURRENT], MODERATE = 1, SLOW = 0.
     */
    internal fun effectiveMaxConcurrent(
        currentSpeed: CoilNetworkOptimizer.NetworkSpeed,
        skipAllFlag: Boolean
    ): Int = if (!skipAllFlag) {
        MAX_CONCURRENT
    } else {
        when (currentSpeed) {
            CoilNetworkOptimizer.NetworkSpeed.FAST -> MAX_CONCURRENT
            CoilNetworkOptimizer.NetworkSpeed.MODERATE -> 1
            CoilNetworkOptimizer.NetworkSpeed.SLOW -> 0
        }
    }

    /**
     * Device-memory concurrency ceiling. A low-RAM device gets [MAX_CONCURRENT_LOW_RAM]; a memory
     * class below [LOW_MEMORY_CLASS_MB] MB gets [MAX_CONCURRENT_LOW_MEMORY_CLASS]; otherwise the
     * ceiling is [MAX_CONCURRENT]. A null [memoryClassMb] (unknown) never lowers the ceiling.
     */
    internal fun maxConcurrentForDeviceMemory(isLowRamDevice: Boolean, memoryClassMb: Int?): Int =
        when {
            isLowRamDevice -> MAX_CONCURRENT_LOW_RAM
            // Only a known class below the threshold lowers the ceiling; null keeps full concurrency.
            memoryClassMb != null && memoryClassMb < LOW_MEMORY_CLASS_MB -> MAX_CONCURRENT_LOW_MEMORY_CLASS
            else -> MAX_CONCURRENT
        }

    /**
     * True iff the active network has internet access and reports NET_CAPABILITY_NOT_METERED.
     * Any failure or missing service/network/capabilities returns false.
     */
    internal fun isUnmeteredNetwork(context: Context): Boolean =
        try {
            val cm = context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
            val activeNetwork = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(activeNetwork) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        } catch (t: Throwable) {
            // Any failure is treated as metered, which disables deep-warm.
            false
        }

    private val HEX_CHARS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f'
    )
}
