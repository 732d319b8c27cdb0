package common.api

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.di.apiModule
import applicationstorage.di.applicationStorageModule
import kotlinx.coroutines.runBlocking
import models.searchservice.posts.ConsumerSearchPostsRequest
import models.searchservice.posts.ConsumerSearchPostsResponse
import models.suggestions.NumVisible
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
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
 * Global search data: a query goes to the consumer search service as the JSON body the
 * search screen builds (query, what to find, page), and its answer lists the hits with the posts
 * found under product hits. (GlobalSearchViewModel is still held out of the build.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GlobalSearchServiceTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(applicationStorageModule, apiModule, repoModule)
        }
        GlobalContext.get().get<Api>().buildConfig.API_URL_BASE_STRIPPED = server.url("/api/").toString()
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun queryIsPostedToTheSearchServiceAndItsHitsAreRead() = runBlocking {
        server.enqueue(
            MockResponse().setBody(
                """{"items":[{"type":"post","id":"p2"},{"type":"product","id":"x9",""" +
                    """"children":[{"type":"post","id":"p1"}]}],"total":2,"complete":true}"""
            )
        )
        val request = ConsumerSearchPostsRequest(
            query = "denim jacket",
            page = 1,
            from = 0,
            personalizationId = "",
            types = listOf("post", "product"),
            country = "US",
            countryLanguage = "en-US",
        )

        val response = ConsumerSearchPostsResponse().apply {
            fromJsonString(GlobalContext.get().get<Api>().search.fetchPostsFromConsumerSearchApi(request, false))
        }

        assertEquals(listOf("p2", "x9"), response.items.map { it.id })
        assertEquals(listOf("p1"), response.items[1].children.map { it.id })
        assertEquals(true, response.complete)
        assertEquals(2, response.total)
        val sent = server.takeRequest()
        assertEquals("POST", sent.method)
        assertEquals("/api/consumer_search/v1/search/ids", sent.path)
        val body = sent.body.readUtf8()
        assertTrue(body, body.contains("\"search_query\":\"denim jacket\""))
        assertTrue(body, body.contains("\"types\":[\"post\",\"product\"]") && body.contains("\"current_page\":1"))
    }

    /** A typed search's refinements ask for the whole text as the query, even with a space or '&'. */
    @Test
    fun refinementsAskForTheWholeTypedText() = runBlocking {
        server.enqueue(MockResponse().setBody("{}"))
        val api = GlobalContext.get().get<Api>()
        api.buildConfig.API_URL = server.url("/api/").toString()

        api.refinements.fetchRefinements("tops & jeans", "global_search")

        assertEquals("tops & jeans", server.takeRequest().requestUrl?.queryParameter("query"))
    }

    /** A found post's product row in a column six thumbnails wide shows the thumbnails that fit. */
    @Test
    fun aWideSearchPostsProductRowShowsTheThumbnailsThatFit() {
        assertEquals(NumVisible(5, 190), NumVisible.calcNumVisible(1200, 200, 10))
    }
}
