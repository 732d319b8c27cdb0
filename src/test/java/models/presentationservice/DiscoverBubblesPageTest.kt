/*
 * Checks how PresentationServicePage fetches and parses the bubbles page from a MockWebServer.
 * bubblesPageServed queues one answer and calls fetch with a fixed page, version and feature
 * flags, so each test sees both the parsed modules and the request made. Options are parsed by
 * optionsType, with an unknown type leaving optionsObject null, and actions by actionType,
 * including one whose definition is an empty escaped JSON object. Setup starts the server and a
 * Koin graph and points the Api base URL at the server; teardown stops Koin before shutting down
 * the server.
 */
package models.presentationservice

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.di.apiModule
import applicationstorage.di.applicationStorageModule
import common.api.Api
import java.net.URLDecoder
import kotlinx.coroutines.runBlocking
import models.presentationservice.actions.ActionDeals
import models.presentationservice.actions.ActionHashtag
import models.presentationservice.optiontypes.PresentationServiceOptionsCircularBubble
import models.presentationservice.optiontypes.PresentationServiceOptionsHashtag
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import repo.di.repoModule

/**
 * Discover data: the "For you" tabs are read from the presentation service's bubbles page,
 * fetched as DiscoverForYouTabsLoader asks for it; each module's options are parsed into the class
 * of its options type, with the hashtag or feed its actions open. (DiscoverDataVM and the tabs
 * loader are still held out of the build.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiscoverBubblesPageTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(applicationStorageModule, apiModule, repoModule)
        }
        // Set after startKoin because the Api instance comes from the graph; the page's requests
        // then go to this server's /api/ path.
        GlobalContext.get().get<Api>().buildConfig.API_URL_BASE_STRIPPED = server.url("/api/").toString()
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun bubblesPageModulesBecomeHashtagAndFeedTabOptions() = runBlocking {
        // Three modules in order: a hashtag, a circular bubble with a curated feed action, and a
        // type that no parser handles.
        val page = bubblesPageServed(
            """{"modules":[{"id":"m1","optionsType":"v1_hashtag","options":{"key":"Beauty Soothing",""" +
                """"actions":[{"actionType":"v1_hashtag","feedHashtag":"#beautysoothing"}]}},""" +
                """{"id":"m2","optionsType":"v1_bubble","options":{"key":"home","title":"Home Finds",""" +
                """"actions":[{"actionType":"v1_feed","feedType":"curated","feedId":"f2"}]}},""" +
                """{"id":"m3","optionsType":"v9_unknown","options":{}}]}"""
        )

        // Destructuring into three names needs at least three modules, so a page parsed with fewer
        // fails right here.
        val (hashtag, bubble, unknown) = page.modules!!
        val hashtagOptions = hashtag.optionsObject as PresentationServiceOptionsHashtag
        assertEquals("Beauty Soothing", hashtagOptions.key)
        assertEquals("#beautysoothing", (hashtagOptions.actions.single() as ActionHashtag).feedHashtag)
        val bubbleOptions = bubble.optionsObject as PresentationServiceOptionsCircularBubble
        assertEquals("Home Finds", bubbleOptions.title)
        assertEquals("curated", bubbleOptions.feedType)
        assertEquals("f2", bubbleOptions.feedId)
        // An unknown optionsType leaves optionsObject null without failing the page, which is why
        // the other two modules still parse.
        assertNull(unknown.optionsObject)
        // The path is URL-decoded so encoded characters in query values compare as plain text. The
        // contains checks make the order of the parameters irrelevant.
        val path = URLDecoder.decode(server.takeRequest().path!!, "UTF-8")
        assertTrue(path, path.startsWith("/api/presentation/modules/v1_bubbles?"))
        assertTrue(path, path.contains("version=1.000") && path.contains("feature_flags=flagA") && path.contains("platform=android"))
    }

    /** A bubble whose action comes as an escaped definition with no fields keeps that action. */
    @Test
    fun aDealsBubbleWithAnEmptyActionDefinitionKeepsItsAction() = runBlocking {
        // actionDefinitionJson is a string holding an empty JSON object, so the action's class can
        // come only from its actionType.
        val page = bubblesPageServed(
            """{"modules":[{"id":"m1","optionsType":"v1_bubble","options":{"key":"deals","title":"Deals",""" +
                """"actions":[{"actionType":"v2_dailydeals","actionDefinitionJson":"{}"}]}}]}"""
        )

        val bubbleOptions = page.modules!!.single().optionsObject as PresentationServiceOptionsCircularBubble
        assertTrue(bubbleOptions.actions.single() is ActionDeals)
    }

    /** The bubbles page as DiscoverForYouTabsLoader fetches it, with the server answering [body]. */
    private suspend fun bubblesPageServed(body: String): PresentationServicePage {
        server.enqueue(MockResponse().setBody(body))
        // fetch suspends inside the caller's runBlocking, and the single queued answer is what its
        // first request receives.
        return PresentationServicePage().fetch(
            page = "v1_bubbles",
            version = "1.000",
            featureFlagsString = "flagA",
            useCacheFeatureFlag = false,
        )
    }
}
