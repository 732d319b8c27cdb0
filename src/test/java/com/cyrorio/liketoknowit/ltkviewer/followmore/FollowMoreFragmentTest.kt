package com.cyrorio.liketoknowit.ltkviewer.followmore

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Follow More, in the manifest's application: the recommendations panel of a post stays with its
 * Activity when the Activity is made again (a rotation), for the same creator and post.
 */
@RunWith(RobolectricTestRunner::class)
class FollowMoreFragmentTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun thePanelComesBackForItsPostWhenTheActivityIsMadeAgain() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val panel = FollowMoreFragment("2001", "Single LTK", "9001")
        activity.get().supportFragmentManager.beginTransaction()
            .add(panel, "follow-more").setMaxLifecycle(panel, Lifecycle.State.CREATED).commitNow()

        activity.recreate()

        val restored = activity.get().supportFragmentManager.findFragmentByTag("follow-more") as FollowMoreFragment
        assertEquals(listOf("2001", "Single LTK", "9001"), listOf(restored.profileId, restored.sourceType, restored.ltkId))
    }
}
