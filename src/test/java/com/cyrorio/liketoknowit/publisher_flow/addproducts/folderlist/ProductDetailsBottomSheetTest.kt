/*
 * Shows a details sheet for one folder product in a themed Robolectric activity, then recreates
 * the activity as a screen turn would. It then finds the sheet again by its tag and checks that
 * the restored sheet still shows that product's name. The dismiss delegate does nothing, so the
 * result depends only on the state the sheet restores for itself.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.os.Looper
import androidx.fragment.app.Fragment
import com.cyrorio.liketoknowit.ThemedActivity
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.model.FavoriteProduct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A folder product's details sheet, open while the screen turns (the activity is made again). */
@RunWith(RobolectricTestRunner::class)
class ProductDetailsBottomSheetTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun anOpenSheetShowsItsProductAgainAfterTheTurn() {
        val controller = Robolectric.buildActivity(ThemedActivity::class.java).setup()
        val folder = object : DialogDismissedDelegate {
            override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {}
        }
        ProductDetailsBottomSheet.newInstance(folder, Favorite(), FavoriteProduct(productId = "p1", productName = "Linen shirt"))
            .show(controller.get().supportFragmentManager, SHEET)
        // show() only schedules the transaction; running pending transactions adds the sheet
        // before the activity is recreated.
        controller.get().supportFragmentManager.executePendingTransactions()

        controller.recreate()
        // Runs the work posted to the main looper during recreation before the restored sheet's
        // views are read.
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = controller.get().supportFragmentManager.findFragmentByTag(SHEET) as ProductDetailsBottomSheet
        // The name passed as productName must appear in the description view, so it has to survive
        // the recreate along with the sheet.
        assertEquals("Linen shirt", sheet.binding.description.text.toString())
    }

    private companion object {
        const val SHEET = "product_details"
    }
}
