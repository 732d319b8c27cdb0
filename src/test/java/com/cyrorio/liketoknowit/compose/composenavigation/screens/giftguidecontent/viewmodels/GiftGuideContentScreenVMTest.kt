/*
 * Starts Koin with the app's modules on a plain Application and points the Api's base URLs at a
 * MockWebServer, so GiftGuideContentScreenVM reads one canned post over its real network path.
 * Before loading, the global MemoryCache is seeded with a skinny copy of the same guide. The test
 * checks that the screen still fetches the v3 post and orders products by post_product_ids. Setup
 * order matters: the server starts before its URL is read, and Koin is up before the Api is
 * fetched from it.
 */
package com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidecontent.viewmodels

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.app.di.rsKoinModules
import common.api.Api
import kotlinx.coroutines.runBlocking
import memorycache.MemoryCache
import models.GiftGuide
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

/**
 * Gift guides: the gift guide content screen loads the guide's post with its products
 * and lists them in the post's product order, also when the guides list cached the skinny guide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GiftGuideContentScreenVMTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(rsKoinModules)
        }
        // Overwriting the build config of the Api that Koin hands out sends both v2 and v3 calls
        // to the local server.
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
    fun contentScreenLoadsTheGuidesProductsInPostOrder() = runBlocking {
        // post_product_ids lists pp2 before pp1 while post_products lists pp1 first, so the
        // expected order, b then a, can only come from the id list.
        server.enqueue(
            MockResponse().setBody(
                """{"posts":[{"id":"gg1","profile_id":"p1","type":"gift_guide","post_product_ids":["pp2","pp1"]}],""" +
                    """"post_products":[{"id":"pp1","link_url":"https://shop.example/a"},""" +
                    """{"id":"pp2","link_url":"https://shop.example/b"}]}"""
            )
        )
        // The creator's guides list caches a skinny copy (cover photos for products); it must not stand in for them.
        val skinny = GiftGuide(collectionId = "gg1", coverPhotoUrls = listOf("https://images.example/c.png"))
        // The entry is added with isSkinny = true. If the screen served the guide from it, the
        // products would not match and no v3 request would be recorded.
        MemoryCache.generalMemoryCache.addGiftGuides(listOf(skinny.apply { fetchSkinnyProducts() }), isSkinny = true)
        val screen = GiftGuideContentScreenVM(owner = null)
        screen.collectionId = "gg1"

        // The assertions that follow read the page without polling, so they rely on loadData
        // having finished when it returns inside runBlocking.
        screen.loadData(screen)

        val page = screen.giftGuideContentPageVM
        assertTrue(page.isLoaded().value)
        assertEquals(listOf("https://shop.example/b", "https://shop.example/a"), page.products.map { it.product.hyperlink })
        val request = server.takeRequest()
        // The path is passed as the assertion message, so a failure shows which URL was hit.
        assertTrue(request.path, request.path!!.startsWith("/api/shop/v3/posts/gg1"))
    }
}
