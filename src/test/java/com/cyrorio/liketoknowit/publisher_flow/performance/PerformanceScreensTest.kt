/*
 * Hosts each of the three performance fragments in its own new, themed FragmentActivity. Each
 * fragment's root view must carry no top margin, and the toolbar title that BaseFragment exposes
 * must have text. A new activity per screen keeps one fragment's insets or toolbar from affecting
 * the next.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Creator analytics: on a display without a cutout the performance summary, the list of her
 * published posts and her products' earnings start at the top of the screen, not a display height
 * below it; each shows its title in the toolbar's title field.
 */
@RunWith(RobolectricTestRunner::class)
class PerformanceScreensTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun thePerformanceScreensStartAtTheTopWithoutACutout() {
        val profile = PublisherProfile()
        // PerformanceProductViewerFragment takes a Bundle instead of a profile; an empty one is
        // enough for this check.
        for (screen in listOf<Fragment>(PerformanceViewerFragment.newInstance(profile), PerformanceLtkViewerFragment.newInstance(profile),
                PerformanceProductViewerFragment.newInstance(Bundle()))) {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            activity.setTheme(R.style.Theme_Rs)
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
            // The view sits in android.R.id.content, a FrameLayout, so its layout params are
            // FrameLayout.LayoutParams, a MarginLayoutParams subclass, and the cast holds. The
            // class name is the assertion message, which tells which screen failed.
            assertEquals(screen.javaClass.simpleName, 0, (screen.requireView().layoutParams as ViewGroup.MarginLayoutParams).topMargin)
            // A null title field fails as well, because the `?.` chain yields null and
            // isNullOrEmpty is true for null.
            assertFalse(screen.javaClass.simpleName, (screen as BaseFragment).toolbarTitleField?.text.isNullOrEmpty())
        }
    }
}
