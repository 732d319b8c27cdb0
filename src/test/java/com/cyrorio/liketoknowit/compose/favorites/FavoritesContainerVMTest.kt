package com.cyrorio.liketoknowit.compose.favorites

import androidx.lifecycle.ProcessLifecycleOwner
import com.cyrorio.liketoknowit.account.AuthToken
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.wishcollection.viewmodels.WishCollectionViewerItemContent
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsRepository
import com.cyrorio.liketoknowit.consumerlists.api.ConsumerListsKtorApi
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsViewModel
import com.cyrorio.liketoknowit.favoritestab.repository.FavoritesRepository
import com.cyrorio.liketoknowit.start.LocalApi
import com.cyrorio.liketoknowit.start.LocalApi.awaitTrue
import com.cyrorio.liketoknowit.start.LocalApi.json
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/**
 * Favorites / lists, in the app as RsApplication starts it: the Favorites tab's "My lists"
 * page shows the user's wish lists as cards, and a card of a list with wishes gets its first wishes
 * as previews (an empty list asks for none).
 */
@RunWith(RobolectricTestRunner::class)
class FavoritesContainerVMTest {

    private val routes: Map<String, (RecordedRequest) -> MockResponse> = mapOf(
        "GET /api/shop/v2/wish_collections/l1/wishes" to {
            json("""{"wishes":[{"id":"w1","ltk_product_id":"pr1"},{"id":"w2","ltk_product_id":"pr2"}]}""")
        },
        "GET /api/shop/v2/wish_collections/?" to {
            json(
                """{"wish_collections":[{"id":"l1","display_name":"Summer","wishes_count":2},""" +
                    """{"id":"l2","display_name":"Someday","wishes_count":0}],"meta":{}}"""
            )
        },
    )

    @Before
    fun setUp() {
        LocalApi.serve(routes)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun myListsShowsTheListsWithTheirFirstWishes() {
        val favorites = FavoritesContainerVM(ProcessLifecycleOwner.get())
        val lists = favorites.wishCollectionViewerState
        // as a pull to refresh of the page does
        lists.pullRefreshVM.onRefresh()

        fun cards() = lists.gridVM.items.filterIsInstance<WishCollectionViewerItemContent>()
        awaitTrue("lists with previews") { cards().size == 2 && cards()[0].topWishes.size == 2 }

        assertEquals(listOf("Summer", "Someday"), cards().map { it.wishCollection.value.displayName })
        assertEquals(listOf("pr1", "pr2"), cards()[0].topWishes.map { it.productId })
        assertEquals(0, cards()[1].topWishes.size)
        assertEquals(0, LocalApi.requestsTo("/api/shop/v2/wish_collections/l2").size)
    }

    /**
     * A product just saved goes to the top of the saved products when the ones already there were
     * saved a month ago; the month between their save times must not flip the comparison and put
     * it at the bottom.
     */
    @Test
    fun aNewlySavedProductGoesAboveProductsSavedAMonthAgo() {
        val owner = ProcessLifecycleOwner.get()
        val saved = FavoritesContainerVM(owner).favoriteProductsState.favoriteProductsViewModel
        val now = System.currentTimeMillis()
        val monthAgo = now - 30L * 24 * 60 * 60 * 1000
        // the saved products as a loaded page leaves them, newest first
        saved.data.addAll(
            listOf(Wish(id = "w1", productId = "pr1", cAt = monthAgo), Wish(id = "w2", productId = "pr2", cAt = monthAgo - 60_000))
        )
        var merged = false

        // as the Favorites page hands on the wish of a product just saved
        saved.wishForProduct(Wish(id = "w9", productId = "pr9", cAt = now), owner, { merged = true }, Product("pr9"))

        awaitTrue("new wish merged") { merged }
        assertEquals(listOf("pr9", "pr1", "pr2"), saved.data.map { it.productId })
    }

    /** A search typed before the saved products have loaded asks the lists service for them all. */
    @Test
    fun aSearchBeforeTheSavedProductsLoadedAsksForThemAll() {
        User.setCurrentUser("sam@shop.example", "", AuthToken(type = "Bearer", accessToken = "tok"), null).updateUserId("u1")
        val lists = MockWebServer()
        lists.enqueue(json("""{"items":[{"entity_type":"E_PRODUCT","entity_id":"pr1"}]}"""))
        val repository = FavoritesRepository(ConsumerListsRepository(ConsumerListsKtorApi(baseUrl = lists.url("/api/lists/").toString())))
        val saved = FavoriteProductsViewModel(repository, KoinJavaComponent.get(LtksRepository::class.java), KoinJavaComponent.get(WishListFetcher::class.java))
        var done = false

        saved.fetchSearchData("acme", FavoriteProductsSortBy.MOST_RELEVANT, ProcessLifecycleOwner.get()) { done = true }

        awaitTrue("search done", 30_000) { done }
        assertEquals("/api/lists/v1/lists/items/user", lists.takeRequest(0, TimeUnit.SECONDS)?.path)
        lists.shutdown()
    }
}
