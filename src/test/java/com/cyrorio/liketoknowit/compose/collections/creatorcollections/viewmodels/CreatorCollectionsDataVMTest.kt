/*
 * Starts the app's Koin modules and points the Api's v2 and v3 base URLs at a MockWebServer. It
 * asks CreatorCollectionsDataVM to fetch a creator's collections, using a fake lifecycle owner
 * held in RESUMED. The test idles the main looper until the done callback runs, then checks the
 * collections, the next cursor, the visibility and reveal flags, and the query that was sent.
 */
package com.cyrorio.liketoknowit.compose.collections.creatorcollections.viewmodels

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.app.di.rsKoinModules
import common.api.Api
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Creator collections: the collections page of a creator fetches the creator's
 * collections through the app's Koin-made CollectionsViewModel and shows them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CreatorCollectionsDataVMTest {

    private val server = MockWebServer()
    /**
     * createUnsafe skips the main-thread check. The RESUMED state lets lifecycle-bound observers
     * receive values at once.
     */
    private val owner = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    @Before
    fun setUp() {
        server.start()
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(rsKoinModules)
        }
        GlobalContext.get().get<Api>().buildConfig.apply {
            IS_DEBUG = false
            API_URL = server.url("/api/shop/v2/").toString()
            API_URL_V3 = server.url("/api/shop/v3/").toString()
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun collectionsPageFetchesTheCreatorsCollectionsAndShowsThem() {
        // Only the collections path returns data; any other request gets an empty JSON object.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.startsWith("/api/shop/v2/collections/")) {
                    MockResponse().setBody(
                        """{"collections":[{"id":"c1","profile_id":"p1","title":"Summer","latest_item_ids":["i1"]},""" +
                            """{"id":"c2","profile_id":"p1","title":"Home"}],""" +
                            """"latest_items":[{"id":"i1","item_id":"i1","external_id":"post1"}],"meta":{"next":"n2"}}"""
                    )
                } else {
                    MockResponse().setBody("{}")
                }
        }
        val state = CreatorCollectionsDataVM(profileId = "p1")
        var done = false

        // state is passed both as the receiver and as an argument. The lambda is the done callback
        // the loop below waits on.
        state.fetchData(state, owner, "p1") { done = true }
        val deadline = System.currentTimeMillis() + 10_000
        // Each pass idles the main looper so posted work can finish. The loop gives up after 10
        // seconds, and the first assertion then reports the timeout.
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertTrue("runWhenDone called", done)
        assertEquals(listOf("Summer", "Home"), state.dataCollections.value.collections?.map { it.title })
        assertEquals("n2", state.dataCollections.value.meta?.next)
        assertTrue(state.isCollectionVisible.value)
        assertTrue(state.isInitialCreatorCollectionsRevealContentReady())
        val request = server.takeRequest()
        assertTrue(request.path, request.path!!.startsWith("/api/shop/v2/collections/"))
        // The profile id is sent as a query parameter on the v2 collections path.
        assertTrue(request.path, request.path!!.contains("profile_id=p1"))
    }
}
