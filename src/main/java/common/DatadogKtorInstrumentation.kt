/*
 * configure stores the host list and sampling rate, and both interceptors read them on every
 * request, so later configure calls also affect interceptors already created. createInterceptor
 * brackets each call with startResource and stopResource on the global RUM monitor.
 * createTracingInterceptor only sends a copy of the request with headers added.
 */
package common

import com.datadog.android.Datadog
import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.RumErrorSource
import com.datadog.android.rum.RumResourceKind
import com.datadog.android.rum.RumResourceMethod
import java.io.IOException
import kotlin.random.Random
import okhttp3.Interceptor

/**
 * Datadog instrumentation of the app's HTTP clients: every request is reported as a RUM resource,
 * and requests to first-party hosts carry Datadog trace headers, sampled at the configured rate
 * (percent). Both interceptors pass requests through unchanged while Datadog is not set up.
 */
object DatadogKtorInstrumentation {

    /**
     * Volatile so that a configure call on one thread is seen by interceptors running on network
     * threads.
     */
    @Volatile
    private var firstPartyHosts: List<String> = emptyList()

    @Volatile
    private var tracingSamplingRate: Float = 0f

    fun configure(firstPartyHosts: List<String>, tracingSamplingRate: Float) {
        this.firstPartyHosts = firstPartyHosts
        this.tracingSamplingRate = tracingSamplingRate
    }

    fun createInterceptor(): Interceptor = Interceptor { chain ->
        val request = chain.request()
        if (!Datadog.isInitialized()) return@Interceptor chain.proceed(request)
        val monitor = GlobalRumMonitor.get()
        // The nanoTime suffix keeps two identical requests in flight apart; start and stop must
        // use the same key.
        val key = "${request.method} ${request.url} ${System.nanoTime()}"
        // Verbs with no matching RumResourceMethod are reported as GET.
        val method = RumResourceMethod.entries.firstOrNull { it.name == request.method } ?: RumResourceMethod.GET
        monitor.startResource(key, method, request.url.toString(), emptyMap())
        try {
            val response = chain.proceed(request)
            // contentLength is -1 when the length is unknown, and that becomes null rather than a
            // negative size.
            val size = response.body?.contentLength()?.takeIf { it >= 0 }
            monitor.stopResource(key, response.code, size, RumResourceKind.NATIVE, emptyMap())
            response
        } catch (e: IOException) {
            monitor.stopResourceWithError(key, null, e.message ?: "network error", RumErrorSource.NETWORK, e, emptyMap())
            // The error is recorded and then rethrown, so callers still see the same failure.
            throw e
        }
    }

    fun createTracingInterceptor(): Interceptor = Interceptor { chain ->
        val request = chain.request()
        val host = request.url.host
        // Matches the host exactly or as a subdomain: for entry x.org, api.x.org matches but
        // apix.org does not.
        val firstParty = firstPartyHosts.any { host == it || host.endsWith(".$it") }
        if (!firstParty || !Datadog.isInitialized()) return@Interceptor chain.proceed(request)
        // nextFloat is in [0,1), so a rate of 25 samples about a quarter of requests, 0 samples
        // none and 100 samples all; unsampled requests still get the headers, with priority 0.
        val sampled = Random.nextFloat() * 100f < tracingSamplingRate
        val traced = request.newBuilder()
            .header("x-datadog-trace-id", Random.nextLong(1, Long.MAX_VALUE).toString())
            .header("x-datadog-parent-id", Random.nextLong(1, Long.MAX_VALUE).toString())
            .header("x-datadog-sampling-priority", if (sampled) "1" else "0")
            .header("x-datadog-origin", "rum")
            .build()
        chain.proceed(traced)
    }
}
