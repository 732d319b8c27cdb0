/*
 * Exercises LinkNinjaViewModel directly, with no activity. It covers three cases: the dirty flag
 * after a different image selector is chosen, price cleaning of a string with a decimal comma, and
 * the data prepared when an update starts for a product that has no images.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import android.app.Application
import android.os.Looper
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailerRulesProduct
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.response.ApiResponseRetailerRulesRule
import com.cyrorio.liketoknowit.publisher_flow.linkninja.model.Data
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Link Ninja: editing a product found on a retailer's page, and training the retailer's rule. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinkNinjaViewModelTest {

    @Test
    fun anotherImageSelectorAloneMarksTheRuleEdited() {
        val viewModel = LinkNinjaViewModel()
        // The rule starts with one image selector, img.hero. The update below brings a different
        // selector and an empty value, so the selector is the only thing that differs.
        viewModel.updateRulesRules(ApiResponseRetailerRulesRule.Rule(id = "r1", imageUrlSelectors = mutableListOf("img.hero")))

        // The image the creator picks is the one shown already, from another element of the page.
        viewModel.updateImage(Data(value = "", selector = "div.gallery img"))
        // The update to isDirty may be posted to the main looper, so the looper is idled before
        // the value is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(true, viewModel.isDirty.value)
    }

    @Test
    fun aPriceWithDecimalCommaAndCurrencyAfterItKeepsItsCents() {
        // Worked case: "12,99 €" must come out as "12.99", with the comma read as the decimal mark
        // and the trailing currency sign dropped.
        assertEquals("12.99", LinkNinjaViewModel().cleanPrice("12,99 €"))
    }

    @Test
    fun aProductFoundWithoutImagesOpensForEditingWithNoImage() {
        val viewModel = LinkNinjaViewModel()
        viewModel.product = ApiResponseRetailerRulesProduct.Product(id = "p1", price = "49.00", title = "Linen shirt")

        viewModel.startUpdate(isLandingPage = false)

        // The product has no image fields, so the expected image URL is an empty string rather
        // than null.
        assertEquals("", viewModel.productDataForReferences.imageUrl)
        assertEquals("Linen shirt", viewModel.productDataForReferences.title)
    }
}
