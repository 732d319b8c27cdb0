/*
 * Each test starts a fresh MockWebServer and a Koin graph of the storage, api and repo modules,
 * then points the Koin-held Api's base URL at the server so repo calls that use that Api reach it.
 * The server answers queued responses first in, first out, so the order of enqueue calls must
 * match the order of repo calls. tearDown stops Koin because startKoin throws while a Koin app is
 * already running.
 */
package repo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.di.apiModule
import applicationstorage.di.applicationStorageModule
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItem
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.PriceHistoriesSaleInfo
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import common.api.Api
import common.models.ResponseCode
import java.net.URLDecoder
import kotlinx.coroutines.runBlocking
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
 * Product card data: when a post hands the card only product ids, the products are
 * fetched by id (one ids[] per product) and decoded with their links and details ids; an answer
 * that does not decode is reported as an error with no products. (The card's view models are still
 * held out of the build.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProductCardProductsTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(applicationStorageModule, apiModule, repoModule)
        }
        // Needs Koin already started, as the Api comes from the global context; /v2/ is the prefix
        // the expected request path begins with.
        GlobalContext.get().get<Api>().buildConfig.API_URL = server.url("/v2/").toString()
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun productsOfAPostAreFetchedByIdAndABrokenAnswerIsAnError() = runBlocking {
        server.enqueue(
            MockResponse().setBody(
                """{"products":[{"id":"a","hyperlink":"https://shop.example/a","product_details_id":"d-a"},""" +
                    """{"id":"b","hyperlink":"https://shop.example/b","product_details_id":"d-b"}]}"""
            )
        )
        // Truncated JSON that cannot parse; being second in the queue, it answers the second
        // fetch.
        server.enqueue(MockResponse().setBody("""{"products":"""))

        val found = ProductRepo().fetchProducts(listOf("a", "b"), useCacheFeatureFlag = false)
        val broken = ProductRepo().fetchProducts(listOf("c"), useCacheFeatureFlag = false)

        assertEquals(ResponseCode.Ok, found.responseCode)
        assertEquals(listOf("a", "b"), found.data?.products?.map { it.id })
        assertEquals(listOf("d-a", "d-b"), found.data?.products?.map { it.productDetailsId })
        assertEquals("https://shop.example/b", found.data?.products?.get(1)?.hyperlink)
        // takeRequest returns requests in arrival order, so this is the first fetch's request;
        // decoding keeps the check true whether or not the brackets were percent-encoded.
        val path = URLDecoder.decode(server.takeRequest().path!!, "UTF-8")
        assertEquals("/v2/products/?ids[]=a&ids[]=b", path)

        assertEquals(ResponseCode.Error, broken.responseCode)
        // Holds whether the error result carries null data or an empty product list.
        assertTrue(broken.data?.products.isNullOrEmpty())
    }

    @Test
    fun aSavedProductIsOnSaleOnlyWhenItsPriceWentDown() {
        // Only the percent change varies; the previous price stays 40.0 and the other item fields
        // are zero or null.
        fun sale(percentChange: Double) =
            PriceHistoriesSaleInfo(FavoriteProductsItem.Item(0, null, Wish(pricePercentChange = percentChange, previousPrice = 40.0), null))

        // The sign decides: -0.25 is a drop with the red tint, +0.25 is not and gets white.
        assertTrue(sale(-0.25).isAPriceDrop())
        assertEquals(R.color.runway_system_red_100, sale(-0.25).getBackgroundTint())
        assertFalse(sale(0.25).isAPriceDrop())
        assertEquals(R.color.runway_base_white, sale(0.25).getBackgroundTint())
    }
}
