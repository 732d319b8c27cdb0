/*
 * Calls the v3 posts endpoint twice against a MockWebServer: once by post id, and once by creator
 * profile with a cursor. It then reads both recorded requests back in order and decodes the second
 * reply with PostsV3Response. Replies are handed out first in, first out, so they are enqueued in
 * the order the calls are made.
 */
package api.posts

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.di.apiModule
import api.posts.Posts.Companion.Includes
import applicationstorage.di.applicationStorageModule
import common.api.Api
import java.net.URLDecoder
import kotlinx.coroutines.runBlocking
import models.PostsV3Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * Post viewer data from the v3 posts endpoint: the opened post is asked for by id (no
 * paging parameters), and "more from this creator" pages by the creator's profile id with a limit
 * and the previous page's cursor; the answer decodes into posts, creators and the next cursor.
 * (LtkViewerScreenVM and the repositories it calls are still held out of the build.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PostViewerPostsTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(applicationStorageModule, apiModule, repoModule)
        }
        // Points v3 calls at the mock server. This must come after startKoin, since the Api is
        // taken from Koin.
        GlobalContext.get().get<Api>().buildConfig.API_URL_V3 = server.url("/v3/").toString()
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun postIsLoadedByIdAndMoreFromTheCreatorPagesByProfile() = runBlocking {
        // The first queued reply answers the by-id call and the second answers the by-creator
        // call.
        server.enqueue(MockResponse().setBody("""{"posts":[{"id":"p1","profile_id":"u1"}]}"""))
        server.enqueue(
            MockResponse().setBody(
                """{"posts":[{"id":"p2","profile_id":"u1"},{"id":"p3","profile_id":"u1"}],""" +
                    """"profiles":[{"id":"u1","display_name":"Ann"}],"meta":{"next":"c3"}}"""
            )
        )
        val posts = GlobalContext.get().get<Api>().posts

        // A limit is passed here, yet the assertions below expect no limit= or featured= in this
        // query, so a lookup by id drops the paging parameters.
        posts.fetchPostsFromV3PostsApi(postIds = listOf("p1"), includes = listOf(Includes.PROFILES), limit = 20)
        val raw = posts.fetchPostsFromV3PostsApi(
            includes = listOf(Includes.PROFILES, Includes.PRODUCTS),
            profiles = listOf("u1"),
            limit = 20,
            next = "c2",
        )

        // Paths are URL-decoded first so that bracketed array keys such as ids[] and profiles[]
        // can be matched as plain text.
        val byId = URLDecoder.decode(server.takeRequest().path!!, "UTF-8")
        assertTrue(byId, byId.startsWith("/v3/posts/?") && byId.contains("ids[]=p1"))
        assertFalse(byId, byId.contains("limit=") || byId.contains("featured="))
        val byCreator = URLDecoder.decode(server.takeRequest().path!!, "UTF-8")
        assertTrue(byCreator, byCreator.contains("profiles[]=u1") && byCreator.contains("limit=20"))
        // Only the by-creator call carries featured=false, and it sends the previous page's cursor
        // as next.
        assertTrue(byCreator, byCreator.contains("next=c2") && byCreator.contains("featured=false"))
        assertTrue(byCreator, byCreator.contains("includes[]=profiles") && byCreator.contains("includes[]=products"))
        // The raw string is decoded separately, so the decoding is checked apart from the request.
        val page = PostsV3Response().fromJsonString(raw)
        assertEquals(listOf("p2", "p3"), page.posts?.map { it.id })
        assertEquals("Ann", page.profiles?.single()?.displayName)
        assertEquals("c3", page.meta?.next)
    }
}
