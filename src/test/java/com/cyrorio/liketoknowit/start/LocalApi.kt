/*
 * Routes the app's HTTP calls to one MockWebServer for the whole run. serve installs a route table
 * and clears the request log. It then waits for or runs ConfigStartup, and rewrites every https
 * URL field of the relevant BuildConfig objects to the server's base with the same path. The
 * dispatcher logs each request and answers from whatever routes holds at that moment, so a later
 * serve changes answers without restarting the server.
 */
package com.cyrorio.liketoknowit.start

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import api.brands.Brands
import com.cyrorio.liketoknowit.startup.ConfigStartup
import common.api.Api
import common.api.BuildConfig
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Modifier
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A local server in place of the app's API hosts, for tests of the app as RsApplication starts it.
 * [serve] waits until the start chain's ConfigStartup has filled the build config, then points every
 * https URL of the app's Api objects at this server (same paths). Answers come from the routes: the first whose key the
 * request's "METHOD path" starts with; anything else gets a 404. One server serves the whole test
 * run, since app singletons (e.g. [Brands]) keep the Api of the app start that first used them.
 */
object LocalApi {

    /**
     * Volatile because the dispatcher reads it on the server's thread while serve replaces it on
     * the test thread.
     */
    @Volatile
    private var routes: Map<String, (RecordedRequest) -> MockResponse> = emptyMap()
    /**
     * Copy-on-write, so the test thread can filter the log while the server thread appends to it.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    /**
     * Started on first use and never shut down, so its port stays the same for every test that
     * calls serve.
     */
    private val server: MockWebServer by lazy {
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests += request
                    val key = "${request.method} ${request.path}"
                    // Keys are matched as prefixes in the map's iteration order. With "GET /v1"
                    // listed first, "GET /v1/posts?x=1" takes that route even if a longer key
                    // follows. A request with no match gets 404.
                    return routes.entries.firstOrNull { key.startsWith(it.key) }?.value?.invoke(request)
                        ?: MockResponse().setResponseCode(404)
                }
            }
            start()
        }
    }

    fun serve(routes: Map<String, (RecordedRequest) -> MockResponse>) {
        this.routes = routes
        // Cleared on each serve, so requests and requestsTo see only the calls made after it.
        requests.clear()
        val api = KoinJavaComponent.get<Api>(Api::class.java)
        // ConfigStartup fills the build config in the start chain's background; its last step sets
        // the account's user id source. A start chain that ran in an earlier test of this run does
        // not run again, so then ConfigStartup runs here, as the chain would.
        val configured = { api.applicationStorage.account.userId.javaClass.name.contains("ConfigStartup") }
        val deadline = System.currentTimeMillis() + 5_000
        // Waits up to 5 s, idling the main looper 20 ms per round so the start chain can finish.
        while (!configured() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        if (!configured()) ConfigStartup().create(ApplicationProvider.getApplicationContext())
        // setBuildConfig fills the Api ConfigStartup first resolved; copy its URLs, pointed here.
        val filled = ConfigStartup.api.buildConfig
        // The set drops duplicate references. filled is both source and target, so its URLs are
        // rewritten in place, while the other targets also get its non-URL fields.
        for (target in setOf(api.buildConfig, filled, Brands.api.buildConfig)) pointAtServer(filled, target)
    }

    private fun pointAtServer(source: BuildConfig, target: BuildConfig) {
        val base = server.url("/").toString().removeSuffix("/")
        BuildConfig::class.java.declaredFields.filterNot { Modifier.isStatic(it.modifiers) }.forEach { field ->
            field.isAccessible = true
            val value = field.get(source)
            // Values already on the server are re-based as well, so a repeated serve leaves them
            // unchanged: base/v2/ strips to /v2/ and becomes base/v2/ again.
            if (value is String && (value.startsWith("https://") || value.startsWith(base))) {
                val path = value.removePrefix(base).removePrefix("https://").substringAfter('/', "")
                field.set(target, "$base/$path")
            } else if (target !== source) {
                field.set(target, value)
            }
        }
    }

    /** Requests whose path starts with [prefix]. */
    fun requestsTo(prefix: String) = requests.filter { it.path!!.startsWith(prefix) }

    /**
     * The status is MockResponse's default, 200.
     */
    fun json(body: String): MockResponse = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    /** Runs the main looper (and lets background work go on) until [condition] holds. */
    fun awaitTrue(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // The condition is tested before the deadline, so one already true returns at once,
            // and one that stays false fails after about timeoutMs.
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting: $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }
}
