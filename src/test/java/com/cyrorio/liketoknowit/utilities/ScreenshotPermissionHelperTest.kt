/*
 * Under a bare Application, so no app start-up runs, a plain activity asks the helper for the
 * prompt, and the newest dialog Robolectric recorded is checked.
 */
package com.cyrorio.liketoknowit.utilities

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Matching screenshots: the prompt for access to the photos shows over the screen that asks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenshotPermissionHelperTest {

    @Test
    fun thePhotosPromptShows() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        ScreenshotPermissionHelper.showStoragePermissions(activity)

        // getLatestDialog returns null when no dialog was made, so a missing prompt fails here
        // with an exception.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
