/*
 * Opens the folders' sort sheet in a themed activity, recreates the activity, and expects no sheet
 * under its tag afterwards; reaching the assertion also shows the recreate did not throw. The data
 * request is a dynamic proxy that answers only getSortBy, so the sheet gets no other request data.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.os.Looper
import androidx.fragment.app.Fragment
import com.cyrorio.liketoknowit.ThemedActivity
import com.cyrorio.liketoknowit.enums.FetchPublisherSortBy
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.IDataRequest
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** My folders' sort sheet, open while the screen turns (the activity is made again). */
@RunWith(RobolectricTestRunner::class)
class SortByBottomSheetTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun anOpenSheetDoesNotCrashTheTurnedScreen() {
        val controller = Robolectric.buildActivity(ThemedActivity::class.java).setup()
        // Proxy implements IDataRequest at run time, and every call lands in this lambda. It
        // returns FetchPublisherSortBy.NAME for getSortBy and null for every other method, and a
        // method with a primitive return type would throw when it unboxes that null. The result is
        // cast with star projections because the proxy carries no type arguments.
        val dataRequest = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IDataRequest::class.java)) { _, method, _ ->
            if (method.name == "getSortBy") FetchPublisherSortBy.NAME else null
        } as IDataRequest<*, *>
        val folders = object : DialogDismissedDelegate {
            override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {}
        }
        SortByBottomSheet.newInstance(AddProductsFoldersFragment.PresentationMode.FAV_TO_FOLDER, dataRequest, folders)
            .show(controller.get().supportFragmentManager, SHEET)
        // Runs the show transaction now, so the sheet is attached when the activity is recreated.
        controller.get().supportFragmentManager.executePendingTransactions()

        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(controller.get().supportFragmentManager.findFragmentByTag(SHEET))
    }

    private companion object {
        const val SHEET = "sort_by"
    }
}
