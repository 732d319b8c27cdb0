/*
 * Starts Koin with the app's modules on a plain Application and points the stripped base URL and
 * the v3 URL at a MockWebServer. It then calls DynamicLandingPageVM.fetchPosts directly for one
 * landing page. The single queued answer has a title and no posts. The test checks both the null
 * result and that exactly one request, the landing page lookup, reached the server.
 */
package com.cyrorio.liketoknowit.compose.dynamiclandingpage.viewmodels

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.app.di.rsKoinModules
import common.api.Api
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Notification landing pages: a notification's page name is looked up in the
 * notifications service (as OnLtkSelected does for a post opened from a notification); a page
 * that lists no posts gives nothing and asks for no posts. (A page with posts passes them through
 * ProfileBlocker, which reads RsApplication.appContext; the manifest's RsApplication does not
 * start in a unit test, so that half is not run here.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicLandingPageVMTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(rsKoinModules)
        }
        GlobalContext.get().get<Api>().buildConfig.apply {
            IS_DEBUG = false
            // The recorded lookup path begins /api/notifications, on this stripped base. The v3
            // URL points here too, so any posts fetch would be counted.
            API_URL_BASE_STRIPPED = server.url("/api/").toString()
            API_URL_V3 = server.url("/api/shop/v3/").toString()
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun landingPageWithoutPostsGivesNothing() = runBlocking {
        // The page body has only a title, with no posts to look up.
        server.enqueue(MockResponse().setBody("""{"title":"Empty"}"""))

        assertNull(DynamicLandingPageVM.fetchPosts("empty-page"))
        assertEquals("/api/notifications/v2/landing_pages?page=empty-page", server.takeRequest().path)
        // A count of one shows that no posts request followed the lookup.
        assertEquals(1, server.requestCount)
    }
}
