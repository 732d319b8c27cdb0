/*
 * Checks that analyticsEvent does not stop a composable from drawing. A 10 dp Box carries the
 * modifier before drawBehind, and the test draws the window and expects the drawBehind block to
 * have run.
 */
package com.cyrorio.liketoknowit.appeventtracking.modifiers

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The analytics modifiers on an element that the screen draws. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class)
class AnalyticsModifiersTest {

    /** An element that logs an event when it is drawn still draws itself. */
    @Test
    fun anElementThatLogsOnDrawIsDrawn() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var drawn = false
        activity.setContent {
            Box(Modifier.size(10.dp).analyticsEvent("/test/drawn", sendEvent = false).drawBehind { drawn = true })
        }
        // Runs the composition and layout work posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        // Draws the decor view into an offscreen bitmap; coerceAtLeast(1) keeps createBitmap from
        // getting a zero size, which it rejects.
        view.draw(Canvas(Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))

        assertTrue(drawn)
    }
}
