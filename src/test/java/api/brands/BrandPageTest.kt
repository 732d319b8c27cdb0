package api.brands

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.di.apiModule
import applicationstorage.di.applicationStorageModule
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import repo.di.repoModule

/**
 * Brand page (job 13) data, as BrandProfileVM opens a brand by id: the brand's posts come with
 * the brand profile found by its id, the next page is asked for by the page's cursor, and the
 * creators of the posts are listed once each. (BrandProfileVM itself is still held out of the
 * build.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrandPageTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path.orEmpty()
                return when {
                    path.startsWith("/brand/v2/public/profiles/search?ids=b1") -> MockResponse().setBody(
                        """{"profiles":[{"id":"b1","brand_name":"Acme Denim","consumer_slug":"acme"}]}"""
                    )
                    path.startsWith("/brand/v2/public/profiles/b1/posts?cursor=c2") -> MockResponse().setBody(
                        """{"pagination":{"has_more":false},"posts":[{"id":"p3","post_id":"p3","profile_id":"u2"}]}"""
                    )
                    path.startsWith("/brand/v2/public/profiles/b1/posts") -> MockResponse().setBody(
                        """{"pagination":{"has_more":true,"next_cursor":"c2"},"posts":[""" +
                            """{"id":"p1","post_id":"p1","profile_id":"u1"},{"id":"p2","post_id":"p2","profile_id":"u1"}]}"""
                    )
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(applicationStorageModule, apiModule, repoModule)
        }
        // the brand page calls through the Brands object's api
        Brands.api.buildConfig.API_BRAND_PROFILE_URL = server.url("/brand/").toString()
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun opensABrandByIdAndPagesItsPostsByCursor() = runBlocking {
        val first = Brands.fetchBrandAllPosts(id = "b1")!!

        assertEquals("Acme Denim", first.brand?.brandName)
        assertEquals(listOf("p1", "p2"), first.posts.map { it.postId })
        assertEquals("c2", first.pagination?.nextCursor)
        assertEquals(listOf("u1"), Brands.getConsumerProfilesInPosts(first).map { it.profileId })

        val next = Brands.fetchBrandAllPosts(id = "b1", cursor = first.pagination?.nextCursor)!!

        assertEquals(listOf("p3"), next.posts.map { it.postId })
        assertEquals(false, next.pagination?.hasMore)
    }
}
