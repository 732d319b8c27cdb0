package com.cyrorio.liketoknowit.feed.following

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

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
            lifeCycleScope = ProcessLifecycleOwner.get().lifecycleScope
        }
        val post = LtkWithPublisher()
        val (a, b, c) = listOf("pr1", "pr2", "pr3").map { LtkWithProduct(post, Product(it)) }
        carousel.products = listOf(a, b, c)

        carousel.products = listOf(b, c)

        assertEquals(listOf("pr2", "pr3"), carousel.products.map { it.product.id })
    }
}
