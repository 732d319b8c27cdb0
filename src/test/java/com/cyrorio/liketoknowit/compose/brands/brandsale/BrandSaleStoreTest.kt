/*
 * Loads the sale bundled in the app's assets through BrandSaleStore and wraps it in the landing
 * state. It checks that there is one group per retailer id and that a brand matched by its slug
 * lists its products.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Brand sale: the sale the app ships in its assets loads, and a linked brand finds its products. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrandSaleStoreTest {

    @Test
    fun shippedSaleLoadsWithOneRetailerPerBrand() {
        val landing = BrandSaleLandingVM(BrandSaleStore.load(ApplicationProvider.getApplicationContext()))
        val groups = landing.getBrandGroups()

        // the landing list keys its rows by retailer id
        assertEquals(groups.size, groups.map { it.retailerId }.distinct().size)
        // matchingGroupForBrand gives null when no group matches, and a null here would fail the
        // equality.
        assertEquals(listOf("Running Shoes", "Yoga Mat"), landing.matchingGroupForBrand("stride")?.products?.map { it.productName })
    }
}
