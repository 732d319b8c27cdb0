package com.cyrorio.liketoknowit.account.auth0.network

import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Response
import timber.log.Timber

/**
 * OkHttp [EventListener] that computes download bandwidth per call as
 * body-bytes / body-transfer-time (header RTT excluded).
 *
 * @param onRawByteCount every-call observer hook — fires for every call
 *   with a valid body-end signal, regardless of whether the sample
 *   clears the floor gates. Defaults to null (no-op).
 * @param onSample threshold-gated sample observer — fires only when the
 *   sample clears both floors.
 *
 * Each callback is wrapped in [runCallbackSafely] so consumer-side throws
 * are swallowed at the event-listener boundary and cannot propagate into
 * OkHttp's dispatcher thread.
 */
class LowDataBandwidthEventListener(
    private val onRawByteCount: ((Long) -> Unit)? = null,
    private val onSample: (bytes: Long, durationMs: Long) -> Unit
) : EventListener() {

    /** Per-call map of Call -> responseHeadersEnd timestamp (ms). */
    private val headerEndAtMs = ConcurrentHashMap<Call, Long>()

    /**
     * Clock injectable for tests; defaults to SystemClock.elapsedRealtime().
     */
    @VisibleForTesting
    internal var nowMs: () -> Long = { SystemClock.elapsedRealtime() }

    override fun responseHeadersEnd(call: Call, response: Response) {
        // Stamped per call so the body timing below excludes header round trip; the concurrent map
        // allows events from different calls on different threads.
        headerEndAtMs[call] = nowMs()
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        // Calls without a recorded header-end signal are skipped quietly —
        // they don't represent useful bandwidth samples.
        val start = headerEndAtMs.remove(call) ?: return
        // Body transfer time only: headers ending at 1000 ms and body ending at 1250 ms give 250
        // ms.
        val durationMs = (nowMs() - start)

        // Every-call observer — no MIN_BYTES / MIN_DURATION_MS filter.
        runCallbackSafely("rawByteCount") { onRawByteCount?.invoke(byteCount) }

        // MIN_BYTES is 12 * 1024 = 12288; a 10000-byte body still reaches onRawByteCount but not
        // onSample.
        if (byteCount < MIN_BYTES) return
        // A 20 KB body finishing in 40 ms is dropped here.
        if (durationMs < MIN_DURATION_MS) return

        runCallbackSafely("onSample") { onSample(byteCount, durationMs) }
    }

    /**
     * Clears the stamp for calls that end without responseBodyEnd, so the map does not grow.
     */
    override fun callEnd(call: Call) {
        headerEndAtMs.remove(call)
    }

    /**
     * Failed calls may never reach responseBodyEnd; remove their stamp here too.
     */
    override fun callFailed(call: Call, ioe: IOException) {
        headerEndAtMs.remove(call)
    }

    /**
     * Catches Throwable (not just Exception) around every consumer callback
     * so a throwing callback cannot propagate into OkHttp's dispatcher thread.
     */
    private inline fun runCallbackSafely(stage: String, block: () -> Unit) {
        try {
            block()
        } catch (t: Throwable) {
            // Only logged; the event flow continues as if the callback returned normally.
            Timber.w(
                t,
                "ANDROID-1547: %s callback threw — swallowed to protect OkHttp dispatcher thread",
                stage
            )
        }
    }

    companion object {
        // Floors a sample must clear before it is reported to onSample:
        //  - MIN_BYTES: minimum body size
        //  - MIN_DURATION_MS: minimum body transfer time
        @VisibleForTesting
        internal const val MIN_BYTES = 12 * 1024L
        @VisibleForTesting
        internal const val MIN_DURATION_MS = 60L
    }
}
