/*
 * Runs DealsViewModel from the app's Koin graph in two ways. The paging test points the Api at a
 * MockWebServer with two queued pages and records each notifyChange call in a blocking queue. That
 * way every fetch can be awaited and its page size checked alongside the request's next cursor.
 * The product card test serves one post through LocalApi, forces a feature flag off for the
 * session, registers an Otto subscriber on MainBus and waits for the event that openProductCard
 * posts. Its finally block undoes the registration and the override whatever the outcome.
 */
package com.cyrorio.liketoknowit.compose.deals

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureClient
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent
import com.cyrorio.liketoknowit.start.LocalApi
import com.cyrorio.liketoknowit.start.LocalApi.awaitTrue
import com.cyrorio.liketoknowit.start.LocalApi.json
import com.cyrorio.liketoknowit.utilities.MainBus
import com.squareup.otto.Subscribe
import common.api.Api
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Deals: the deals screen's view model, as the app's Koin builds it, pages a retailer's
 * deal products with the cursor the server sends and stops asking once the cursor is empty.
 */
@RunWith(RobolectricTestRunner::class)
class DealsTest {

    /**
     * The server is started as the instance is made, because the paging test reads its URL
     * straight away.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun dealProductsArePagedWithTheServersCursorUntilItRunsOut() {
        GlobalContext.get().get<Api>().buildConfig.API_URL = server.url("/api/").toString()
        // The first page has two products and cursor c2. The second has one product and an empty
        // cursor, which marks the end.
        server.enqueue(MockResponse().setBody("""{"deal_products":[{"id":"d1"},{"id":"d2"}],"meta":{"next":"c2"}}"""))
        server.enqueue(MockResponse().setBody("""{"deal_products":[{"id":"d3"}],"meta":{"next":""}}"""))
        val vm = GlobalContext.get().get<DealsViewModel>()
        // Each notify call puts its type and sizeAfter here. poll with a timeout turns the
        // asynchronous fetch into a bounded wait.
        val pages = LinkedBlockingQueue<Pair<NotifyType, Int>>()
        val delegate = object : DealNotifyDelegate {
            override fun notifyChange(type: NotifyType, sizeBefore: Int, sizeAfter: Int, data: Any?) {
                pages.put(type to sizeAfter)
            }
        }
        // An IO scope runs the fetch off the test thread, which blocks in poll.
        val scope = CoroutineScope(Dispatchers.IO)

        vm.fetchDealProducts(scope, delegate, arrayOf("r9"), isFromCreators = false)
        // The value checked is the number of items each page brought: 2 here, then 1, then 0.
        assertEquals(NotifyType.GENERIC to 2, pages.poll(10, TimeUnit.SECONDS))
        val first = server.takeRequest(5, TimeUnit.SECONDS)!!.path!!
        // The first request carries an empty next, since no cursor is known yet.
        assertTrue(first, first.startsWith("/api/deal_products?retailer_ids[]=r9&next=&"))

        vm.fetchDealProducts(scope, delegate, arrayOf("r9"), isFromCreators = false)
        assertEquals(NotifyType.GENERIC to 1, pages.poll(10, TimeUnit.SECONDS))
        // The second request sends c2, the cursor taken from the first page's meta.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS)!!.path!!.contains("&next=c2&"))
        // The empty cursor in the second answer leaves no more pages, as areThereMoreFollowers
        // reports.
        assertFalse(vm.areThereMoreFollowers())

        // the last page was loaded: the screen is told of no new items and nothing is asked for
        vm.fetchDealProducts(scope, delegate, arrayOf("r9"), isFromCreators = false)
        // The screen is still notified, with 0 new items.
        assertEquals(NotifyType.GENERIC to 0, pages.poll(10, TimeUnit.SECONDS))
        // The server count stays at 2, which shows the third call made no request.
        assertEquals(2, server.requestCount)
    }

    /**
     * Tapping a deal's product, where the deals screen opens the product card (its remove-MPC A/B
     * flag off), must post the card's event on the app's bus: an event built but never posted left
     * the card closed.
     */
    @Test
    fun tappingADealProductPostsTheProductCardEventOnTheBus() {
        // The post route answers with the post, its one product and the creator's profile.
        LocalApi.serve(mapOf("GET /api/shop/v3/posts/" to {
            json(
                """{"posts":[{"id":"post1","profile_id":"cr1","post_product_ids":["pr1"]}],""" +
                    """"post_products":[{"id":"pr1","post_id":"post1"}],"profiles":[{"id":"cr1","display_name":"Cleo"}]}"""
            )
        }))
        // Sets the flag off for this session, which the test's doc names as the case where the
        // deals screen opens the product card.
        OpenFeatureClient.sessionBooleanOverrides = mapOf("and-re-1890-remove-mpc-from-deals" to false)
        val shown = mutableListOf<ShowProductCardCarouselEvent>()
        // Otto finds handlers by the @Subscribe annotation on a registered object's methods, so an
        // anonymous object can serve as the listener.
        val subscriber = object {
            @Subscribe
            fun onShow(event: ShowProductCardCarouselEvent) {
                shown += event
            }
        }
        MainBus.sBus.register(subscriber)
        // A lifecycle owner that is already RESUMED. createUnsafe skips the main-thread checks
        // LifecycleRegistry otherwise makes.
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
        }
        // The product's ltkId names the served post, and its image is what the carousel must show.
        val deal = Product(id = "pr1", _imageUrl = "https://images.example/deal.png", ltkId = "post1")

        try {
            GlobalContext.get().get<DealsViewModel>()
                .openProductCard(owner, deal, listOf(deal), ApplicationProvider.getApplicationContext())
            awaitTrue("product card event") { shown.isNotEmpty() }
        } finally {
            MainBus.sBus.unregister(subscriber)
            OpenFeatureClient.sessionBooleanOverrides = emptyMap()
        }

        // The event must name the tapped product and carry the deal's image as the carousel's only
        // product.
        assertEquals("pr1", shown.single().productId)
        assertEquals(listOf("https://images.example/deal.png"), shown.single().products.products.map { it.imageUrl })
    }
}
