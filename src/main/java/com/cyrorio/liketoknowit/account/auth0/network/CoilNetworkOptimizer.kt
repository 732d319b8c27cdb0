package com.cyrorio.liketoknowit.account.auth0.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.featureflag.LowDataFlagSnapshot
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * Adapts Coil ImageLoader configuration based on network conditions and optional active measurements.
 *
 * Classification can be driven by:
 * - OS metadata (ConnectivityManager capabilities callbacks)
 * - Measured image download throughput (gated by the measured-throughput feature flag)
 */
object CoilNetworkOptimizer {

    /**
     * Weight of the newest sample in the throughput EWMA; the remaining 0.8 carries the previous
     * average.
     */
    @VisibleForTesting
    internal const val EWMA_ALPHA = 0.2
    const val FAILED_FETCH_TIMEOUT_FAST = 10000L
    const val FAILED_FETCH_TIMEOUT_MODERATE = 15000L
    const val FAILED_FETCH_TIMEOUT_SLOW = 20000L
    /**
     * Download thresholds are in kbps and are shared by the OS and measured classifiers.
     */
    const val FAST_DOWNLOAD = 3000
    /**
     * The per-host and total values are paired with each speed tier.
     */
    const val FAST_PER_HOST = 4
    const val FAST_TOTAL = 8
    @VisibleForTesting
    internal const val MEASURED_APPLY_INTERVAL_MS = 5000L
    @VisibleForTesting
    internal const val MEASURED_MIN_SAMPLES = 4
    const val MODERATE_DOWNLOAD = 1500
    const val MODERATE_PER_HOST = 3
    const val MODERATE_TOTAL = 5
    const val SLOW_DOWNLOAD = 500
    const val SLOW_PER_HOST = 1
    const val SLOW_TOTAL = 2

    private val _networkSpeed = MutableStateFlow(NetworkSpeed.FAST)
    val networkSpeed: StateFlow<NetworkSpeed> = _networkSpeed.asStateFlow()

    /** Stored separately from the effective flow so the override path can short-circuit. */
    @VisibleForTesting
    @Volatile
    internal var testOverride: NetworkSpeed? = null

    /**
     * Last-known OS-metadata classification (downlink + transport), regardless of whether
     * Force Low Data Mode or the opt-in overrode the effective speed.
     */
    @Volatile
    private var lastOsRawSpeed: NetworkSpeed = NetworkSpeed.FAST

    /**
     * Last-known measured-throughput speed (EWMA of real image downloads), or null.
     */
    @Volatile
    private var lastMeasuredSpeed: NetworkSpeed? = null

    /** Last raw OS-reported downlink kbps, or null. */
    @Volatile
    private var lastDownlinkKbps: Int? = null

    /** Last-known OS metered state, or null before the first OS classification fires. */
    @Volatile
    private var lastIsMetered: Boolean? = null

    /** Exponentially weighted moving average of measured download throughput, in kbps. */
    private val ewmaKbps = AtomicReference<Double?>(null)
    private val measuredSampleCount = AtomicInteger(0)
    private val lastMeasuredApplyAt = AtomicLong(0L)

    /**
     * Payload describing the most recent classification decision. Delivered to the optional
     * [setClassificationChangeListener] callback whenever [networkSpeed] flips. Carries the
     * effective speed alongside the inputs the classifier branched on, so downstream
     * observers don't have to re-read every flag.
     */
    data class ClassificationChange(
        val effectiveSpeed: NetworkSpeed,
        val rawSpeed: NetworkSpeed,
        val measuredSpeed: NetworkSpeed?,
        val downlinkKbps: Int?,
        val measuredKbps: Int?,
        val isMetered: Boolean?,
        val isForced: Boolean,
        val isOptIn: Boolean,
    )

    /** Optional listener fired on every effective-speed transition. */
    @Volatile
    private var classificationChangeListener: ((ClassificationChange) -> Unit)? = null

    /** Guards against registering the ConnectivityManager callback more than once. */
    @Volatile
    private var registered: Boolean = false

    /**
     * Opt-in decides whether measured throughput can feed the effective speed, through
     * computeEffective.
     */
    @Volatile
    private var userOptIn: Boolean = false

    /** When set, the effective speed is still resolved but the ImageLoader is never swapped. */
    @VisibleForTesting
    @Volatile
    internal var skipImageLoaderSwapForTest: Boolean = false

    /**
     * Controller that owns the ImageLoader install/swap mechanics. Created lazily by
     * [ensureImageLoaderController].
     */
    @Volatile
    private var imageLoaderController: CoilImageLoaderController? = null

    private val imageLoaderControllerLock = Any()

    /**
     * Cumulative bytes received across image downloads, as reported via [recordRawByteCount].
     *
     * Monotonic. Reset only via [resetTotalCoilBytesReceivedForTest]. Exposed via a StateFlow
     * so VMs can combine it with other state without locking.
     */
    private val totalCoilBytes = AtomicLong(0L)
    private val _totalCoilBytesReceivedFlow = MutableStateFlow(0L)
    val totalCoilBytesReceivedFlow: StateFlow<Long> = _totalCoilBytesReceivedFlow.asStateFlow()

    /**
     * Whole-megabyte bucket of [totalCoilBytesReceivedFlow], pre-computed at every write site
     * (see [recordRawByteCount]) so collectors can use MiB as a dedup key without shifting
     * the byte count themselves.
     */
    private val _totalCoilMibReceivedFlow = MutableStateFlow(0)
    val totalCoilMibReceivedFlow: StateFlow<Int> = _totalCoilMibReceivedFlow.asStateFlow()

    /**
     * Timeout for failed image fetches derived from [networkSpeed]: the slower the
     * classification, the more generous the timeout.
     */
    val failedFetchTimeout: Long
        get() = when (_networkSpeed.value) {
            NetworkSpeed.FAST -> FAILED_FETCH_TIMEOUT_FAST
            NetworkSpeed.MODERATE -> FAILED_FETCH_TIMEOUT_MODERATE
            NetworkSpeed.SLOW -> FAILED_FETCH_TIMEOUT_SLOW
        }

    /** Returns monotonic clock in milliseconds. Overridable in tests. */
    @VisibleForTesting
    internal var clockNowMs: () -> Long = {
        SystemClock.elapsedRealtime()
    }

    /**
     * Creates the ImageLoader controller, applies the initial classification and registers
     * the ConnectivityManager network callback.
     */
    fun initialize(context: Context) {
        // The application context is kept, because the controller and the network callback outlive
        // any single Activity.
        val appContext = context.applicationContext
        ensureImageLoaderController(appContext)
        // Initial static classification; the network callback refines it based on the live
        // interface state.
        applyOsClassification(NetworkSpeed.FAST, appContext, "init")
        // Registration comes after the initial classification, so the FAST default is already in
        // place if the ConnectivityManager is unavailable.
        registerNetworkCallback(appContext)
    }

    /**
     * Registers a single listener fired on every effective-speed transition. Overwrites any
     * previous listener. Delivered synchronously on whatever thread ran [applyEffective] —
     * i.e. the ConnectivityManager callback thread — so consumers MUST be thread-safe.
     * Setting to null silences notifications but keeps [networkSpeed] live.
     *
     * On subscribe, replays the current classification synchronously through the new listener
     * so late-registered subscribers catch up to any transition that happened before they
     * subscribed.
     */
    fun setClassificationChangeListener(listener: ((ClassificationChange) -> Unit)?) {
        classificationChangeListener = listener
        listener?.let {
            // Guarded so a failing subscriber doesn't propagate back into the caller.
            try {
                // The replayed payload uses the current EWMA as the measured kbps, truncated to an
                // Int, or null before any sample has been recorded.
                it(buildClassificationChange(ewmaKbps.get()?.toInt()))
            } catch (e: Throwable) {
                Timber.w(e, "ANDROID-1547: classificationChangeListener threw on subscribe-time replay — swallowing")
            }
        }
    }

    /**
     * Refreshes the low-data flag snapshot and re-resolves the effective speed from the
     * current inputs.
     */
    fun reapplyClassification(context: Context) {
        // Refresh first so computeEffective() sees the current flag values.
        LowDataFlagSnapshot.refresh("coil-network-optimizer-reapply")
        applyEffective(context.applicationContext, "reapply")
    }

    /**
     * Sets whether the user opted into measured-throughput classification and re-resolves
     * the effective speed when the value changes.
     */
    fun setUserOptIn(context: Context, optedIn: Boolean) {
        // Repeating the same value is a no-op, so no re-resolve or ImageLoader swap happens.
        if (userOptIn == optedIn) return
        userOptIn = optedIn
        applyEffective(context.applicationContext, "userOptIn")
    }

    /**
     * Test-only hook to set the network speed override. Clearing it publishes the speed
     * resolved from the remaining inputs. Does not swap the ImageLoader.
     */
    @VisibleForTesting
    internal fun overrideForTest(speed: NetworkSpeed?) {
        testOverride = speed
        // Clearing the override re-resolves from the stored inputs without going through
        // applyEffective, so no swap and no listener call occur.
        _networkSpeed.value = speed ?: computeEffective()
    }

    /** OS-metadata classification using the download thresholds. */
    @VisibleForTesting
    internal fun classifyCapabilities(downlinkKbps: Int, isUnmetered: Boolean): NetworkSpeed =
        com.cyrorio.liketoknowit.account.auth0.network.NetworkSpeedClassifier.classifyCapabilities(
            downlinkKbps = downlinkKbps,
            isUnmetered = isUnmetered,
            slowThreshold = SLOW_DOWNLOAD,
            moderateThreshold = MODERATE_DOWNLOAD,
            fastThreshold = FAST_DOWNLOAD,
        )

    private fun registerNetworkCallback(context: Context) {
        // This check is not synchronized, so only a single-threaded initialize() is guaranteed to
        // register once.
        if (registered) return
        val cm = context.getSystemService(ConnectivityManager::class.java)
        if (cm == null) {
            // Degrade gracefully: the initial classification applied by initialize() stands,
            // so _networkSpeed stays at FAST for the process lifetime.
            Timber.w("ANDROID-1547: ConnectivityManager unavailable — network detection disabled, networkSpeed will stay at FAST for this process lifetime")
            return
        }

        val callback = object : ConnectivityManager.NetworkCallback() {
            // A new default network drops every measurement from the previous one; the effective
            // speed is then re-resolved from the OS and flag inputs alone until new samples
            // arrive.
            override fun onAvailable(network: Network) {
                // A fresh network invalidates any prior measurements.
                resetMeasured()
                applyEffective(context, "onAvailable")
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities,
            ) {
                val downlinkKbps = networkCapabilities.linkDownstreamBandwidthKbps
                val isUnmetered = networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
                )
                val rawSpeed = classifyCapabilities(downlinkKbps, isUnmetered)
                // The metered flag passed on is the inverse of NOT_METERED.
                applyOsClassification(rawSpeed, context, "onCapabilitiesChanged", downlinkKbps, !isUnmetered)
            }

            override fun onLost(network: Network) {
                // Reset the measured EWMA but leave the effective speed untouched.
                resetMeasured()
                Timber.d("ANDROID-1547: classification source=onLost — measured EWMA reset, _networkSpeed unchanged (no traffic to optimize while offline)")
            }
        }

        try {
            // Only the default network is monitored.
            cm.registerDefaultNetworkCallback(callback)
        } catch (e: Throwable) {
            // Swallow and degrade — see the null-ConnectivityManager branch above.
            Timber.w(e, "ANDROID-1547: registerDefaultNetworkCallback failed — network detection disabled, networkSpeed will stay at FAST for this process lifetime")
            return
        }
        // Set only after a successful registration, so a failed attempt lets a later initialize()
        // call try again.
        registered = true

        // Classify the currently active network right away; a failure here is logged and
        // the first onCapabilitiesChanged callback takes over.
        try {
            // Replays the current default network's capabilities through the same callback, so the
            // first real classification doesn't wait for a system callback.
            cm.activeNetwork?.let { activeNetwork ->
                cm.getNetworkCapabilities(activeNetwork)?.let { capabilities ->
                    callback.onCapabilitiesChanged(activeNetwork, capabilities)
                }
            }
        } catch (e: Throwable) {
            Timber.w(e, "ANDROID-1547: initial classification probe failed — falling back to FAST until the first onCapabilitiesChanged callback fires")
        }
    }

    /** Applies a fresh OS-metadata classification result and re-resolves the effective speed. */
    private fun applyOsClassification(
        rawSpeed: NetworkSpeed,
        context: Context,
        source: String,
        downlinkKbps: Int? = null,
        isMetered: Boolean? = null,
    ) {
        // The raw OS speed is always replaced, while downlink and metered state keep their last
        // values when this call omits them, as the init call does.
        lastOsRawSpeed = rawSpeed
        if (downlinkKbps != null) lastDownlinkKbps = downlinkKbps
        if (isMetered != null) lastIsMetered = isMetered
        applyEffective(context, source)
    }

    /** Applies the currently-appropriate effective speed (override, forced, opt-in, or raw OS). */
    private fun applyEffective(context: Context, source: String, measuredKbpsOverride: Int? = null) {
        val effective = computeEffective()
        val previous = _networkSpeed.value
        // Even when the speed is unchanged, a controller without an installed loader still
        // needs its first swap (cold start). Setting the flow to the same value doesn't
        // notify collectors.
        val controllerInitialized =
            imageLoaderController?.hasInstalledLoader() == true || skipImageLoaderSwapForTest
        // A swap is needed either when the effective speed changes or when no loader has been
        // installed yet; when the swap is skipped for tests, the controller counts as initialized.
        val needsInit = effective != previous || !controllerInitialized
        if (!needsInit) {
            if (source == "init") {
                Timber.d(
                    "ANDROID-1547: classification source=%s raw=%s measured=%s userOptIn=%s effective=%s (unchanged)",
                    source, lastOsRawSpeed, lastMeasuredSpeed, userOptIn, effective,
                )
            }
            return
        }
        // The flow is updated before the ImageLoader swap, so collectors and failedFetchTimeout
        // can observe the new speed before the new loader is installed.
        _networkSpeed.value = effective
        // Pass the already-resolved effective speed into the swap.
        if (!skipImageLoaderSwapForTest) {
            updateForNetwork(context, effective)
        }
        // The listener fires only on a real change, never on the cold-start install, and always
        // after the swap.
        if (effective == previous) {
            // Cold-start path: speed unchanged but the ImageLoader was installed now, so no
            // change notification is fired.
            Timber.d(
                "ANDROID-1547: classification source=%s raw=%s measured=%s userOptIn=%s effective=%s (cold-start ImageLoader init)",
                source, lastOsRawSpeed, lastMeasuredSpeed, userOptIn, effective,
            )
        } else {
            Timber.d(
                "ANDROID-1547: classification source=%s raw=%s measured=%s userOptIn=%s effective=%s (changed from %s)",
                source, lastOsRawSpeed, lastMeasuredSpeed, userOptIn, effective, previous,
            )
            // Fire the change-listener after the ImageLoader swap. Guarded so a buggy
            // listener can't poison the connectivity thread this runs on.
            try {
                classificationChangeListener?.invoke(
                    buildClassificationChange(measuredKbpsOverride ?: ewmaKbps.get()?.toInt()),
                )
            } catch (e: Throwable) {
                Timber.w(e, "ANDROID-1547: classificationChangeListener threw — swallowing to protect ConnectivityThread")
            }
        }
    }

    /** Resolves the effective speed from all inputs. */
    private fun computeEffective(): NetworkSpeed =
        com.cyrorio.liketoknowit.account.auth0.network.NetworkSpeedClassifier.computeEffective(
            com.cyrorio.liketoknowit.account.auth0.network.NetworkSpeedClassifier.EffectiveInput(
                testOverride = testOverride,
                forceLowDataMode = IsFeatureFlag.forceLowDataMode(),
                userOptIn = userOptIn,
                osRawSpeed = lastOsRawSpeed,
                measuredSpeed = lastMeasuredSpeed,
            ),
        )

    private fun buildClassificationChange(measuredKbps: Int?): ClassificationChange =
        ClassificationChange(
            effectiveSpeed = _networkSpeed.value,
            rawSpeed = lastOsRawSpeed,
            measuredSpeed = lastMeasuredSpeed,
            downlinkKbps = lastDownlinkKbps,
            measuredKbps = measuredKbps,
            isMetered = lastIsMetered,
            isForced = testOverride == null && IsFeatureFlag.forceLowDataMode(),
            isOptIn = testOverride == null && userOptIn,
        )

    private fun updateForNetwork(context: Context, speed: NetworkSpeed) {
        val appContext = context.applicationContext
        // The controller decides how to install the loader for the resolved speed.
        ensureImageLoaderController(appContext).swapForSpeed(speed)
    }

    /**
     * Returns the [CoilImageLoaderController], creating it on the first call. Safe under
     * concurrent first callers via [imageLoaderControllerLock].
     */
    private fun ensureImageLoaderController(appContext: Context): CoilImageLoaderController {
        // Double-checked creation: the unlocked read serves the common path, and the locked
        // re-check stops two first callers from each building a controller.
        imageLoaderController?.let { return it }
        synchronized(imageLoaderControllerLock) {
            imageLoaderController?.let { return it }
            val controller = CoilImageLoaderController(
                appContext = appContext,
                eventListenerFactory = { bandwidthEventListenerFor(appContext) },
            )
            // The field is published only after the controller is fully built; since it is
            // volatile, other threads never see a partly built controller.
            imageLoaderController = controller
            return controller
        }
    }

    /**
     * Builds the per-request listener that forwards each HTTP response's byte count and body
     * duration to [recordHttpResponse].
     */
    private fun bandwidthEventListenerFor(context: Context): LowDataBandwidthEventListener =
        LowDataBandwidthEventListener(
            onRawByteCount = null,
            onSample = { bytes, ms -> recordHttpResponse(bytes, ms, context) },
        )

    /**
     * Records one HTTP image response into the measured-throughput EWMA and applies a new
     * effective speed if the measurement crosses the classification threshold.
     *
     * Must be safe to call from OkHttp's dispatcher thread pool — all state it touches is atomic.
     */
    internal fun recordHttpResponse(bytesReceived: Long, bodyMs: Long, context: Context) {
        if (!IsFeatureFlag.lowDataMeasuredThroughput()) return
        // Zero or negative bytes or duration would divide by zero or produce a meaningless rate,
        // so such samples are dropped before they touch the EWMA or the sample count.
        if (bytesReceived <= 0 || bodyMs <= 0) return
        // kbps = bits / ms. (bytes * 8) / (ms / 1000) / 1000 == bytes * 8 / ms. Using Double
        // from the start so small downloads don't round to zero.
        val sampleKbps = (bytesReceived * 8.0) / bodyMs
        // The first sample seeds the average directly; later ones weigh in at 20%. Example:
        // previous 1000 kbps, sample 2000 kbps gives 0.2*2000 + 0.8*1000 = 1200 kbps.
        val updated = ewmaKbps.updateAndGet { previous ->
            if (previous == null) sampleKbps else EWMA_ALPHA * sampleKbps + (1 - EWMA_ALPHA) * previous
        } ?: return
        val sampleCount = measuredSampleCount.incrementAndGet()
        // No measured classification is attempted until at least MEASURED_MIN_SAMPLES responses
        // have been averaged, so one outlier download right after a reset cannot flip the speed.
        if (sampleCount < MEASURED_MIN_SAMPLES) return
        val now = clockNowMs()
        val lastApply = lastMeasuredApplyAt.get()
        // Zero means no measured speed has been applied since the last reset, so the first
        // eligible sample is never throttled; after that, re-applies are spaced at least
        // MEASURED_APPLY_INTERVAL_MS apart.
        if (lastApply != 0L && now - lastApply < MEASURED_APPLY_INTERVAL_MS) return
        val newMeasured = classifyMeasuredKbps(updated)
        // An unchanged measured class neither re-applies nor restarts the interval timer.
        if (newMeasured == lastMeasuredSpeed) return
        lastMeasuredSpeed = newMeasured
        // The timer is stamped only when the measured class actually changes.
        lastMeasuredApplyAt.set(now)
        // The fresh EWMA is passed through so the listener payload carries the value that caused
        // this transition.
        applyEffective(context, source = "measuredEwma", measuredKbpsOverride = updated.toInt())
    }

    /** Classification thresholds for measured throughput. */
    internal fun classifyMeasuredKbps(kbps: Double): NetworkSpeed =
        com.cyrorio.liketoknowit.account.auth0.network.NetworkSpeedClassifier.classifyMeasuredKbps(
            kbps = kbps,
            slowThreshold = SLOW_DOWNLOAD,
            moderateThreshold = MODERATE_DOWNLOAD,
        )

    /** Clears all measured-throughput state. Called when a fresh network is seen. */
    internal fun resetMeasured() {
        // The EWMA is cleared together with the sample count and apply timer, so the next network
        // starts with a fresh warm-up and no throttle.
        ewmaKbps.set(null)
        measuredSampleCount.set(0)
        lastMeasuredSpeed = null
        lastMeasuredApplyAt.set(0L)
    }

    @VisibleForTesting
    internal fun getEwmaKbpsForTest(): Double? = ewmaKbps.get()

    @VisibleForTesting
    internal fun getMeasuredSampleCountForTest(): Int = measuredSampleCount.get()

    @VisibleForTesting
    internal fun getLastMeasuredSpeedForTest(): NetworkSpeed? = lastMeasuredSpeed

    /** Full reset for tests — clears opt-in, measurement state, byte counters, and the listener. */
    @VisibleForTesting
    internal fun resetAllForTest() {
        // Restores every field to its startup value without running applyEffective, so no
        // ImageLoader swap happens.
        resetMeasured()
        resetTotalCoilBytesReceivedForTest()
        userOptIn = false
        testOverride = null
        classificationChangeListener = null
        lastOsRawSpeed = NetworkSpeed.FAST
        lastDownlinkKbps = null
        lastIsMetered = null
        _networkSpeed.value = NetworkSpeed.FAST
    }

    /** Adds [bytes] to the cumulative counter and publishes the byte and MiB totals. */
    internal fun recordRawByteCount(bytes: Long) {
        if (bytes <= 0L) return
        // Only positive counts are added, so the total never decreases between test resets.
        val total = totalCoilBytes.addAndGet(bytes)
        _totalCoilBytesReceivedFlow.value = total
        // Shifting right by 20 bits floors the total to whole MiB. Example: 3,500,000 bytes gives
        // 3.
        _totalCoilMibReceivedFlow.value = (total shr 20).toInt()
    }

    fun getTotalCoilBytesReceived(): Long = totalCoilBytes.get()

    @VisibleForTesting
    internal fun resetTotalCoilBytesReceivedForTest() {
        totalCoilBytes.set(0L)
        _totalCoilBytesReceivedFlow.value = 0L
        _totalCoilMibReceivedFlow.value = 0
    }

    enum class NetworkSpeed {
        SLOW,
        MODERATE,
        FAST,
    }
}
