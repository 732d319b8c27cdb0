/*
 * Shows a creator shop's sort sheet in a themed activity and recreates the activity. It expects no
 * sheet under its tag afterwards, and reaching the assertion also shows the recreate did not
 * throw.
 */
package com.cyrorio.liketoknowit.publishers

import android.os.Looper
import com.cyrorio.liketoknowit.ThemedActivity
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A creator shop's sort sheet, open while the screen turns (the activity is made again). */
@RunWith(RobolectricTestRunner::class)
class SortByInfluencerShopBottomSheetTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun anOpenSheetDoesNotCrashTheTurnedScreen() {
        val controller = Robolectric.buildActivity(ThemedActivity::class.java).setup()
        // Built with null, false and an empty trailing lambda as its callback.
        SortByInfluencerShopBottomSheet.newInstance(null, false) {}
            .show(controller.get().supportFragmentManager, SHEET)
        // Runs the show transaction now, so the sheet exists before the activity is recreated.
        controller.get().supportFragmentManager.executePendingTransactions()

        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(controller.get().supportFragmentManager.findFragmentByTag(SHEET))
    }

    private companion object {
        const val SHEET = "sort_by_influencer_shop"
    }
}
