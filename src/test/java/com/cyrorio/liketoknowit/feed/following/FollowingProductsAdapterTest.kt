/*
 * Exercises FollowingProductsAdapter when its products list is reassigned with the first item
 * gone. The first test reads back the list the adapter holds. The second puts the adapter in a
 * horizontal RecyclerView inside an activity, swaps the list and forces an immediate measure and
 * layout. It then checks that position 0 holds the view holder the adapter keeps for the new first
 * product.
 */
package com.cyrorio.liketoknowit.feed.following

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.ShowProductCarouselDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * A post's products carousel, in the app as RsApplication starts it: it shows the products of
 * the list it was last handed.
 */
@RunWith(RobolectricTestRunner::class)
class FollowingProductsAdapterTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aProductGoneFromTheFrontOfTheListLeavesTheCarousel() {
        val carousel = FollowingProductsAdapter().apply {
            noExactSimilar = true
            // This carousel is never put in a RecyclerView, so only a coroutine scope is given and
            // no delegates are set.
            lifeCycleScope = ProcessLifecycleOwner.get().lifecycleScope
        }
        val post = LtkWithPublisher()
        val (a, b, c) = listOf("pr1", "pr2", "pr3").map { LtkWithProduct(post, Product(it)) }
        carousel.products = listOf(a, b, c)

        // The case is a removal at the front: [pr1, pr2, pr3] becomes [pr2, pr3], and the adapter
        // must report exactly those two in order.
        carousel.products = listOf(b, c)

        assertEquals(listOf("pr2", "pr3"), carousel.products.map { it.product.id })
    }

    @Test
    fun aLayoutPassRightAfterAnUpdateShowsTheNewFirstProduct() {
        // the carousel as the recently shopped row sets it up
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Both lifecycle owners are the activity itself.
        val lifecycle = object : LifeCycleDelegate {
            override fun getLifeCycleOwner(): LifecycleOwner = activity
            override fun getViewLifeCycleOwner(): LifecycleOwner = activity
        }
        val carousel = FollowingProductsAdapter().apply {
            noExactSimilar = true
            setDelegates(object : WishForProductDelegate {
                override fun wishForProduct(product: Product) {}
                override fun unWishForProduct(product: Product) {}
            }, object : ShowProductCarouselDelegate {
                override fun showProductCarousel(currentProduct: String?) {}
            }, lifecycle)
        }
        val list = RecyclerView(activity).apply {
            layoutManager = NpaLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            adapter = carousel
        }
        activity.setContentView(list)
        val post = LtkWithPublisher()
        val (a, b, c) = listOf("pr1", "pr2", "pr3").map { LtkWithProduct(post, Product(it)) }
        carousel.products = listOf(a, b, c)
        // Idling lets the first list bind and lay out, so the update below starts from a carousel
        // that already showed pr1.
        ShadowLooper.idleMainLooper()

        // the feed row binds its carousel and lays it out in the same pass
        carousel.products = listOf(b, c)
        // EXACTLY specs at the list's current size, then layout at its current bounds, run a
        // layout pass at once, before the looper can run anything queued.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)

        // viewHolders is keyed by product id, so position 0 must be the holder stored under pr2.
        assertSame(carousel.viewHolders["pr2"], list.findViewHolderForLayoutPosition(0))
    }
}
