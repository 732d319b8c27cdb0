package com.cyrorio.liketoknowit.compose.productcardnew.viewmodels

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.compose.presentationservice.presentationserviceactions.PresentationServiceActions
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.ltkviewer.ProductReviews
import com.cyrorio.liketoknowit.productcard.ProductCardFragment
import com.cyrorio.liketoknowit.productcard.ProductCarouselAdapter
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.start.LocalApi
import com.cyrorio.liketoknowit.start.LocalApi.awaitTrue
import com.cyrorio.liketoknowit.start.LocalApi.json
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import models.ProductDetails
import models.presentationservice.actions.ActionProduct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * Product card, in the manifest's application: tapping a product of a post opens the
 * app's product card on that product, with the post's products to page through; a second tap while
 * the card shows only moves the selection; closing the card drops its products.
 */
@RunWith(RobolectricTestRunner::class)
class ProductCardXVMTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun tappedProductOpensTheCardOnItAmongThePostsProducts() {
        // the card is built for the Activity in front, as on the home screen
        Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val post = LtkWithPublisher(
            Ltk().apply { id = "p1" },
            Publisher(ProfileLegacy(id = "u1")),
        )
        post.products = mutableListOf(Product(id = "a"), Product(id = "b"))
        val tapped = Product(id = "B", productDetailsId = "d-b")
        val card = ScreenNavigation.productCardXState.value
        card.hideProductCard()

        card.showProductCard(LtkWithProduct(post, tapped))

        assertTrue(card.isVisible.value)
        val container = card.productProductCardFragmentContainerVM
        assertEquals("B", container.selectedProduct.value)
        assertEquals(listOf("a", "B"), container.products.products.map { it.id })
        assertSame(tapped, container.products.products[1])
        assertEquals(listOf(post), container.ltksWithPublisher)

        card.showProductCard(LtkWithProduct(post, post.products!![0]))
        assertSame(container, card.productProductCardFragmentContainerVM)
        assertEquals("a", container.selectedProduct.value)

        card.hideProductCard()
        assertFalse(card.isVisible.value)
        assertTrue(container.products.products.isEmpty())
    }

    @Test
    fun theCardShowsItsProductsAgainWhenItsViewIsMadeAgain() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val details = ProductDetails().apply { name = "Linen Shirt"; price = 48.0 }
        val product = Product(id = "7001", productDetailsId = "d-7001").apply { productDetails = details }
        val card = ProductCardFragment.newInstance(Products(mutableListOf(product)), "7001")
        val fragments = activity.supportFragmentManager
        fragments.beginTransaction().add(android.R.id.content, card).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(card.binding.carousel.adapter)

        // the card's view goes and comes back (its fragment detached and attached again)
        fragments.beginTransaction().detach(card).commitNow()
        fragments.beginTransaction().attach(card).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(card.binding.carousel.adapter)
    }

    /** The card being removed stays counted in the carousel until the carousel is told it went. */
    @Test
    fun aRemovedCardLeavesTheCountWhenTheCarouselIsTold() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // every field Product.equals compares is set, so the card finds the product it removes
        val products = listOf("7001", "7002", "7003").map {
            Product(id = it, _imageUrl = "https://images.example/$it.png", hyperlink = "https://shop.example/$it", ltkId = "l1", productDetailsId = "d-$it")
                .apply { productDetails = ProductDetails().apply { id = "d-$it" }; productReviews = ProductReviews(id = "r-$it") }
        }
        val card = ProductCardFragment.newInstance(Products(products.toMutableList()), "7001")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, card).commitNow()
        awaitTrue("carousel") { card.binding.carousel.adapter != null }
        val adapter = card.binding.carousel.adapter!!
        var told = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { told -= itemCount }
        })

        // the middle card: the carousel first moves to the third, which the card's own list no longer has
        card.removeProducts(arrayListOf(LtkWithProduct(LtkWithPublisher(), products[1])), card.dataSource, true)

        assertEquals(told, adapter.itemCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertEquals(2, told)
        assertEquals(told, adapter.itemCount)
    }

    /** Products of two posts open the card each with its own post. */
    @Test
    fun productsOfTwoPostsKeepTheirOwnPosts() {
        Robolectric.buildActivity(FragmentActivity::class.java).setup()
        LocalApi.serve(mapOf("GET /api/shop/v3/posts/" to { request ->
            val id = request.requestUrl!!.queryParameter("ids[]")
            json("""{"posts":[{"id":"$id","profile_id":"cr-$id"}]}""")
        }))
        val card = ScreenNavigation.productCardXState.value
        card.hideProductCard()
        val action = ActionProduct(productId = "a", products = listOf(models.Product(id = "a", ltkId = "l1"), models.Product(id = "b", ltkId = "l2")))

        PresentationServiceActions.returnOnClickFunction(action)!!()

        awaitTrue("card shown") { card.isVisible.value }
        assertEquals(listOf("l1", "l2"), card.productProductCardFragmentContainerVM.ltksWithPublisher.map { it.ltk.id })
    }

    /** A product action that carries its products opens the card on them, the chosen one first. */
    @Test
    fun productActionOpensTheCardOnItsOwnProducts() {
        Robolectric.buildActivity(FragmentActivity::class.java).setup()
        LocalApi.serve(emptyMap())
        val card = ScreenNavigation.productCardXState.value
        card.hideProductCard()
        val action = ActionProduct(productId = "b", products = listOf(models.Product(id = "a", ltkId = "l1"), models.Product(id = "b", ltkId = "l1")))

        PresentationServiceActions.returnOnClickFunction(action)!!()

        awaitTrue("card shown") { card.isVisible.value }
        assertEquals(listOf("b", "a"), card.productProductCardFragmentContainerVM.products.products.map { it.id })
    }

    /** Selecting a product that has no details id moves the card to it. */
    @Test
    fun aProductWithoutDetailsIdCanBeSelected() {
        val card = openCard(card("7001"), card("7002").apply { productDetailsId = null })

        card.setCurrentProductCard("7002", false)

        assertEquals(1, card.binding.carousel.currentItem)
    }

    /** Products of another number than the carousel shows are told to it, and so is an empty update. */
    @Test
    fun productsOfAnotherNumberAreToldToTheCarousel() {
        val adapter = openCard(card("7001")).binding.carousel.adapter as ProductCarouselAdapter
        val told = told(adapter)

        adapter.updateProducts(listOf(card("7001"), card("7002")))
        assertEquals(2, told())
        adapter.updateProducts(null)
        assertEquals(0, told())
    }

    /** A refresh that drops the card shown and changes another tells the carousel the two at once. */
    @Test
    fun aRefreshDroppingTheShownCardIsToldWithItsOtherChanges() {
        val adapter = openCard(card("7001"), card("7002"), card("7003")).binding.carousel.adapter as ProductCarouselAdapter
        val told = told(adapter)

        adapter.addProducts(listOf(card("7002").apply { hyperlink = "https://shop.example/7002?sale" }, card("7003")))

        assertEquals(2, adapter.itemCount)
        assertEquals(2, told())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertEquals(2, told())
    }

    /** Paging through the card, then closing it, leaves no layout listener of the card on the window. */
    @Test
    fun pagingThroughTheCardLeavesNoLayoutListenerBehind() {
        val card = openCard(card("7001"), card("7002"), card("7003"))
        val observer = card.requireActivity().window.decorView.viewTreeObserver
        for (page in listOf(1, 2, 0)) {
            card.binding.carousel.currentItem = page
            shadowOf(Looper.getMainLooper()).idle()
        }

        card.parentFragmentManager.beginTransaction().remove(card).commitNow()

        val listeners = ReflectionHelpers.getField<Any?>(observer, "mOnGlobalLayoutListeners")
            ?.let { ReflectionHelpers.getField<List<Any>>(it, "mData") }.orEmpty()
        assertEquals(emptyList<Any>(), listeners.filter { it.javaClass.name.startsWith(ProductCardFragment::class.java.name) })
    }

    /** A product with its details, which Product.equals compares in full. */
    private fun card(id: String) =
        Product(id = id, _imageUrl = "https://images.example/$id.png", hyperlink = "https://shop.example/$id", ltkId = "l1", productDetailsId = "d-$id")
            .apply { productDetails = ProductDetails().apply { this.id = "d-$id"; name = "Item $id"; price = 10.0 }; productReviews = ProductReviews(id = "r-$id") }

    private fun openCard(vararg products: Product): ProductCardFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val card = ProductCardFragment.newInstance(Products(products.toMutableList()), products[0].id)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, card).commitNow()
        awaitTrue("carousel") { card.binding.carousel.adapter != null }
        shadowOf(Looper.getMainLooper()).idle()
        return card
    }

    /** The number of items the carousel has been told of so far. */
    private fun told(adapter: RecyclerView.Adapter<*>): () -> Int {
        var told = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { told = adapter.itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { told -= itemCount }
        })
        return { told }
    }
}
