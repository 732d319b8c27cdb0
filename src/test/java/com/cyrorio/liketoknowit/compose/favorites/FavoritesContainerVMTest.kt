package com.cyrorio.liketoknowit.compose.favorites

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.AuthToken
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.wishcollection.viewmodels.WishCollectionViewerItemContent
import com.cyrorio.liketoknowit.compose.wishcollection.wishlist.WishlistDataVM
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsRepository
import com.cyrorio.liketoknowit.consumerlists.api.ConsumerListsKtorApi
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy
import com.cyrorio.liketoknowit.favoritestab.createnewlist.CreateNewListBottomSheet
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsViewModel
import com.cyrorio.liketoknowit.favoritestab.repository.FavoritesRepository
import com.cyrorio.liketoknowit.start.LocalApi
import com.cyrorio.liketoknowit.start.LocalApi.awaitTrue
import com.cyrorio.liketoknowit.start.LocalApi.json
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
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

    /** Opening the carousel on a list's product leaves the list as it was: the product keeps its wish, its post its products. */
    @Test
    fun openingTheCarouselLeavesTheListsProductAndPostAsTheyWere() {
        val list = WishlistDataVM()
        val shown = Product("pr1").apply { wish = Wish(id = "w1", productId = "pr1") }
        val other = Product("pr2").apply { wish = Wish(id = "w2", productId = "pr2") }
        val post = LtkWithPublisher().apply { products = listOf(shown, other) }
        list.wishList.value = listOf(LtkWithProduct(post, shown), LtkWithProduct(post, other))

        list.showProductCarousel("pr1")

        assertEquals("w1", shown.wish?.id)
        assertEquals(listOf("pr1", "pr2"), post.products?.map { it.id })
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

    /** A product's new list gets the product even when its sheet was closed while the list was being made. */
    @Test
    fun aNewListGetsTheProductWhenItsSheetClosedBeforeTheListWasMade() {
        // a signed-in shopper on a connected phone
        User.setCurrentUser("sam@shop.example", "", AuthToken(type = "Bearer", accessToken = "tok", refreshToken = "r"), null).updateUserId("u1")
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        val made = CountDownLatch(1)
        val paths = CopyOnWriteArrayList<String>()
        val lists = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    paths += request.path!!
                    return when (request.path) {
                        "/api/lists/v1/lists" -> { made.await(10, TimeUnit.SECONDS); json("""{"id":"l9"}""") }
                        "/api/lists/v1/lists/items/lists_for_item" -> json("""{"list_ids":[]}""")
                        else -> json("""{"id":"i1"}""")
                    }
                }
            }
        }
        val repository = FavoritesRepository(ConsumerListsRepository(ConsumerListsKtorApi(baseUrl = lists.url("/api/lists/").toString())))
        loadKoinModules(module { single { repository } })
        val activity = Robolectric.setupActivity(AppCompatActivity::class.java)
        val sheet = CreateNewListBottomSheet.newInstance(Wish(productId = "pr1"), Product("pr1"), false) {}
        sheet.show(activity.supportFragmentManager, "new list")
        // the phone has been up for more than the sheet's two seconds between creates
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        sheet.requireView().findViewById<EditText>(R.id.list_name_input).setText("Summer")
        sheet.requireView().findViewById<View>(R.id.save).performClick()

        // closed while the list is being made
        sheet.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        made.countDown()

        awaitTrue("product added to the list") { "/api/lists/v1/lists/items" in paths }
        lists.shutdown()
    }
}
