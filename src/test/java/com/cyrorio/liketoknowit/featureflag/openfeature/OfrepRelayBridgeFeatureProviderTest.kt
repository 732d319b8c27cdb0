package com.cyrorio.liketoknowit.featureflag.openfeature

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The OFREP relay's flags as the provider serves them after its bulk evaluate call. */
@RunWith(RobolectricTestRunner::class)
class OfrepRelayBridgeFeatureProviderTest {

    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() {
        server.shutdown()
        stopKoin()
    }

    /** A double flag the relay sends as a whole number (5, not 5.0) is served, not the default. */
    @Test
    fun aWholeNumberDoubleFlagIsServed() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"flags":[{"key":"discover-search-merge","value":5}]}"""))
        val provider = OfrepRelayBridgeFeatureProvider(server.url("/").toString(), "", http = OkHttpClient())
        provider.initialize(null)

        assertEquals(5.0, provider.getDoubleEvaluation("discover-search-merge", 1.5, null).value, 0.0)
    }
}
