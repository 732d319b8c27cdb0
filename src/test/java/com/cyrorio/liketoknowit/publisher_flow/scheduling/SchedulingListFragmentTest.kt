/*
 * Adds one month's list of scheduled posts to a themed activity and recreates the activity. It
 * expects the list to be gone from the fragment manager afterwards, and reaching the assertion
 * also shows the recreate did not throw.
 */
package com.cyrorio.liketoknowit.publisher_flow.scheduling

import android.os.Looper
import com.cyrorio.liketoknowit.ThemedActivity
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The scheduled posts' list of a month, shown while the screen turns (the activity is made again). */
@RunWith(RobolectricTestRunner::class)
class SchedulingListFragmentTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aShownListDoesNotCrashTheTurnedScreen() {
        val controller = Robolectric.buildActivity(ThemedActivity::class.java).setup()
        // newInstance gets a Boolean, the first day of December 2026 and another Boolean; the list
        // goes into the content view under its tag.
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, SchedulingListFragment.newInstance(true, LocalDate.of(2026, 12, 1), false), LIST)
            .commitNow()

        controller.recreate()
        // Runs the work posted during recreation before the tag is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(controller.get().supportFragmentManager.findFragmentByTag(LIST))
    }

    private companion object {
        const val LIST = "scheduling_list"
    }
}
