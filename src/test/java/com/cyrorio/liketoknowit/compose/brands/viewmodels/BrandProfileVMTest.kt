/*
 * Runs BrandProfileVM against a MockWebServer that answers the brand search, a first posts page
 * and the page for cursor c2, with Koin started from the app's modules. The second test marks
 * follows as refreshed, decodes Brand objects and checks that no extra child jobs stay on
 * CoroutineScope.ioScope.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import api.brands.Brands
import api.brands.BrandsApi
import com.cyrorio.liketoknowit.app.di.rsKoinModules
import common.CoroutineScope
import common.api.Api
import common.format
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import models.brands.response.brand.Brand
import models.flows.followinglistflow.FollowingListFlow
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Brand page: opening a brand by id loads its profile and first page of posts, and the
 * next page (by the page's cursor) is appended to the posts tab.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrandProfileVMTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        // Routes by path; the cursor=c2 check must come before the plain posts prefix, which also
        // matches that request and would serve the first page again.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path.orEmpty()
                return when {
                    path.startsWith("/brand/v2/public/profiles/search") -> MockResponse().setBody(
                        """{"profiles":[{"id":"b1","brand_name":"Acme Denim","consumer_slug":"acme"}]}"""
                    )
                    path.startsWith("/brand/v2/public/profiles/b1/posts") && path.contains("cursor=c2") ->
                        MockResponse().setBody(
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
            modules(rsKoinModules)
        }
        // the brand page calls through the Brands api object, whose BrandsApi reads the Api it first
        // resolved: app singletons keep the Api of the test that first used them, so point both here
        val brandsApiApi = BrandsApi::class.java.getDeclaredField("api\$delegate").apply { isAccessible = true }
        // The set drops the duplicate when both references are the same Api.
        for (api in setOf(Brands.api, (brandsApiApi.get(Brands.api.brandsApi) as Lazy<*>).value as Api)) {
            // With /brand/ as the base, requests arrive as /brand/v2/public/..., the paths the
            // dispatcher matches.
            api.buildConfig.API_BRAND_PROFILE_URL = server.url("/brand/").toString()
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun opensABrandByIdAndAppendsItsNextPageOfPosts() = runBlocking {
        // b1 is the id the mock search returns.
        val state = BrandProfileVM(showThisBrandIdOnEntry = mutableStateOf("b1"))

        BrandProfileVM.fetchData(state)
        // Loading runs in the background, so this polls every 20 ms for up to 10 s; on a timeout
        // the asserts below fail.
        val deadline = System.currentTimeMillis() + 10_000
        while (state.posts.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)

        assertEquals("Acme Denim", state.brand.value.brandName)
        assertEquals(listOf("p1", "p2"), state.posts.map { it.postId })
        // The cursor is next_cursor from the first page.
        assertEquals("c2", state.brandPostsCursor)

        // The asserts follow at once, so the second page must be appended by the time this
        // returns.
        state.fetchPostsForBrand()

        assertEquals(listOf("p1", "p2", "p3"), state.posts.map { it.postId })
        // The last page has has_more false and no next_cursor, which leaves the cursor null.
        assertEquals(null, state.brandPostsCursor)
        assertFalse(state.loadingState.isLoading.value)
    }

    @Test
    fun loadedBrandsLeaveNoFollowCollectorRunningOnceFollowsAreRefreshed() {
        // Follows are marked refreshed before any Brand is created.
        FollowingListFlow.updateRefreshDone(true)
        val ioScopeJob = CoroutineScope.ioScope.coroutineContext[Job]!!
        // A first Brand, then a pause, so any jobs it starts have settled before the baseline
        // count.
        Brand(id = "b0")
        Thread.sleep(200)
        val before = ioScopeJob.children.count()

        // Twenty brands decoded in one go, b1 to b20.
        val brands = format.decodeFromString<List<Brand>>((1..20).joinToString(",", "[", "]") { """{"id":"b$it"}""" })
        val deadline = System.currentTimeMillis() + 5_000
        // Waits up to 5 s for the child count to fall back to the baseline.
        while (ioScopeJob.children.count() > before && System.currentTimeMillis() < deadline) Thread.sleep(20)

        assertEquals(20, brands.size)
        assertTrue(ioScopeJob.children.count() <= before)
    }
}
