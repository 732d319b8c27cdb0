package com.cyrorio.liketoknowit.start

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedProductsViewModel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * The home screen as SplashActivity opens it for a signed-in user: HomeActivity hosts the bottom
 * tabs and shows the Feed tab first, with its segment chips.
 */
@RunWith(RobolectricTestRunner::class)
class HomeStartTest {

    private val launcher = AppLauncher()

    @After
    fun tearDown() {
        launcher.close()
        stopKoin()
    }

    @Test
    fun homeShowsTheBottomTabsAndTheFeedTab() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        launcher.launch(Intent().setClassName(app, "com.cyrorio.liketoknowit.HomeActivity"))

        val home = launcher.current!!
        assertTrue(home.javaClass.name, home.javaClass.name == "com.cyrorio.liketoknowit.HomeActivity")
        val texts = launcher.texts(home)
        for (tab in listOf("Home", "Discover", "Watch", "Search", "Profile")) {
            assertTrue("tab $tab in $texts", tab in texts)
        }
        assertTrue("feed segments in $texts", "Following" in texts)
    }

    /** A product shopped from home is saved: the save's request runs only while its result is observed, and the Feed observes it on HomeActivity. */
    @Test
    fun theFeedObservesTheShoppedProductSaves() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        launcher.launch(Intent().setClassName(app, "com.cyrorio.liketoknowit.HomeActivity"))

        assertTrue(GlobalContext.get().get<RecentlyShoppedProductsViewModel>().saveResultSource.hasActiveObservers())
    }
}
