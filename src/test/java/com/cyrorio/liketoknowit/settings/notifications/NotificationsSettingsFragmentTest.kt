package com.cyrorio.liketoknowit.settings.notifications

import androidx.fragment.app.FragmentActivity
import com.cyrorio.liketoknowit.account.User
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Notification settings, in the manifest's application: the screen opens, with no switches, while
 * no one is signed in (no account settings to show).
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsSettingsFragmentTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun theScreenOpensWithNoSwitchesWhenNoOneIsSignedIn() {
        assertNull(User.currentUser?.accountSettings)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val screen = NotificationsSettingsFragment.newInstance()

        activity.get().supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()

        assertNotNull(screen.getRecyclerView())
        assertNull(screen.getRecyclerView()?.adapter)
    }
}
