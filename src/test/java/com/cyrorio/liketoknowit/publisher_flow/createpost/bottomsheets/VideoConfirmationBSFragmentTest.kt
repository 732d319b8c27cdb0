/*
 * Shows the trimmer's confirmation sheet with its OK action passed as a lambda, then recreates the
 * activity. It expects no sheet under its tag afterwards, and reaching the assertion also shows
 * the recreate did not throw.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.bottomsheets

import android.os.Looper
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.ThemedActivity
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The trimmer's "choose another video" sheet, open while the screen turns (the activity is made again). */
@RunWith(RobolectricTestRunner::class)
class VideoConfirmationBSFragmentTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun noSheetWithoutItsOkActionIsLeftAfterTheTurn() {
        val controller = Robolectric.buildActivity(ThemedActivity::class.java).setup()
        // The OK action is a Kotlin lambda passed to the factory; the test expects that no sheet
        // is left after recreation without that action.
        VideoConfirmationBSFragment.newInstance(
            headerTextRecId = R.string.please_choose_another_video,
            actionButtonTextResId = R.string.ok,
            onConfirmButtonClick = {}
        ).show(controller.get().supportFragmentManager, SHEET)
        controller.get().supportFragmentManager.executePendingTransactions()

        controller.recreate()
        // Runs the work posted during recreation, so any restored sheet would already be attached
        // when the tag is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(controller.get().supportFragmentManager.findFragmentByTag(SHEET))
    }

    private companion object {
        const val SHEET = "video_confirmation"
    }
}
