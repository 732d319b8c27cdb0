/*
 * Runs the following-feed fetch against a local MockWebServer with the real Koin modules and
 * decodes the body with UserActivitiesVM.fromJsonString. It then checks that inflatePosts joins
 * the page's flat products, product references, media objects, profiles and comment counts onto
 * each post. setUp must start the server and Koin before the test, because the server's URL is
 * written into the Api's build config. tearDown stops Koin so the next test can start its own.
 */
package api.activities

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.di.apiModule
import api.posts.Posts.Companion.Includes
import applicationstorage.di.applicationStorageModule
import common.api.Api
import kotlinx.coroutines.runBlocking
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
 * Home feed data: a page of the following feed comes from the activities endpoint, and
 * inflating it hands each post its own products (with their details ids), hero image, creator
 * and comment count out of the page's flat lists. (The Feed tab's FollowingScreenVM is still held
 * out of the build.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeFeedPageTest {

    /**
     * The server's port is known only after start, so the base URL can only be set in setUp.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(applicationStorageModule, apiModule, repoModule)
        }
        // Sends every v3 call of this Api to the mock server. The /v3/ prefix is what the
        // request-path check at the end expects.
        GlobalContext.get().get<Api>().buildConfig.API_URL_V3 = server.url("/v3/").toString()
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun followingFeedPageGivesEachPostItsProductsHeroCreatorAndCommentCount() = runBlocking {
        // The assertions expect x1, x2 and x3 to carry d1, d2 and d3, in the order of the
        // references. The comment count names post P1 in upper case, yet p1 gets 4, so that join
        // ignores case. p2 has no count entry and stays null.
        server.enqueue(
            MockResponse().setBody(
                """{"posts":[{"id":"p1","profile_id":"u1","post_product_ids":["x1","x2"],"media_object_ids":["m1"]},""" +
                    """{"id":"p2","profile_id":"u2","post_product_ids":["x3"]}],""" +
                    """"products":[{"id":"x1","post_id":"p1","match_type":"exact"},{"id":"x2","post_id":"p1"},""" +
                    """{"id":"x3","post_id":"p2"}],""" +
                    """"product_references":[{"id":"r1","product_detail_id":"d1"},{"id":"r2","product_detail_id":"d2"},""" +
                    """{"id":"r3","product_detail_id":"d3"}],""" +
                    """"media_objects":[{"id":"m1","type":"picture","media_cdn_url":"https://img.example/1.jpg"}],""" +
                    """"profiles":[{"id":"u1","display_name":"Ann"},{"id":"u2","display_name":"Bea"}],""" +
                    """"comment_counts":[{"post_id":"P1","comment_count":4}],"meta":{"next":"n2"}}"""
            )
        )
        val api = GlobalContext.get().get<Api>()

        val page = UserActivitiesVM.fromJsonString(
            api.activities.fetchUserActivities(listOf(Includes.PROFILES, Includes.PRODUCTS), 20, null, false, false)
        )
        page.inflatePosts()

        val (p1, p2) = page.posts!!
        assertEquals(listOf("x1", "x2"), p1.products.map { it.id })
        assertEquals(listOf("d1", "d2"), p1.products.map { it.productDetailsId })
        // match_type exact comes back as EXACT, so the matching value is upper-cased.
        assertEquals("EXACT", p1.products[0].matching)
        assertEquals(listOf("d3"), p2.products.map { it.productDetailsId })
        assertEquals("https://img.example/1.jpg", p1.heroImage)
        assertEquals(listOf("Ann", "Bea"), listOf(p1, p2).map { it.profile?.displayName })
        assertEquals(4, p1.commentCount)
        assertNull(p2.commentCount)
        assertEquals("n2", page.meta?.next)
        // The request is read only after the fetch, to check both the path it used and the
        // storytelling header it sent.
        val request = server.takeRequest()
        assertTrue(request.path!!, request.path!!.startsWith("/v3/activities/posts/user/"))
        assertEquals("true", request.getHeader("x-data-storytelling"))
    }
}
