package com.cyrorio.liketoknowit.compose.deals

import com.cyrorio.liketoknowit.notify.NotifyType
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
 * Job 33 (deals): the deals screen's view model, as the app's Koin builds it, pages a retailer's
 * deal products with the cursor the server sends and stops asking once the cursor is empty.
 */
@RunWith(RobolectricTestRunner::class)
class DealsTest {

    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun dealProductsArePagedWithTheServersCursorUntilItRunsOut() {
        GlobalContext.get().get<Api>().buildConfig.API_URL = server.url("/api/").toString()
        server.enqueue(MockResponse().setBody("""{"deal_products":[{"id":"d1"},{"id":"d2"}],"meta":{"next":"c2"}}"""))
        server.enqueue(MockResponse().setBody("""{"deal_products":[{"id":"d3"}],"meta":{"next":""}}"""))
        val vm = GlobalContext.get().get<DealsViewModel>()
        val pages = LinkedBlockingQueue<Pair<NotifyType, Int>>()
        val delegate = object : DealNotifyDelegate {
            override fun notifyChange(type: NotifyType, sizeBefore: Int, sizeAfter: Int, data: Any?) {
                pages.put(type to sizeAfter)
            }
        }
        val scope = CoroutineScope(Dispatchers.IO)

        vm.fetchDealProducts(scope, delegate, arrayOf("r9"), isFromCreators = false)
        assertEquals(NotifyType.GENERIC to 2, pages.poll(10, TimeUnit.SECONDS))
        val first = server.takeRequest(5, TimeUnit.SECONDS)!!.path!!
        assertTrue(first, first.startsWith("/api/deal_products?retailer_ids[]=r9&next=&"))

        vm.fetchDealProducts(scope, delegate, arrayOf("r9"), isFromCreators = false)
        assertEquals(NotifyType.GENERIC to 1, pages.poll(10, TimeUnit.SECONDS))
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS)!!.path!!.contains("&next=c2&"))
        assertFalse(vm.areThereMoreFollowers())

        // the last page was loaded: the screen is told of no new items and nothing is asked for
        vm.fetchDealProducts(scope, delegate, arrayOf("r9"), isFromCreators = false)
        assertEquals(NotifyType.GENERIC to 0, pages.poll(10, TimeUnit.SECONDS))
        assertEquals(2, server.requestCount)
    }
}
