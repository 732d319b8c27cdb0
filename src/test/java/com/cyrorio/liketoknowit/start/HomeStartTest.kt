/*
 * Starts HomeActivity by class name through AppLauncher and checks what the home screen shows and
 * keeps. It checks the tab labels and the Feed's segment chip, the Feed's observation of the
 * shopped-product save result held in Koin, and back handling over an open product card. Each test
 * launches its own activity. tearDown closes the launcher and stops Koin, so the next test's app
 * start finds no Koin context.
 */
package com.cyrorio.liketoknowit.start

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedProductsViewModel
import org.junit.After
import org.junit.Assert.assertFalse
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

    /**
     * JUnit makes one test instance per test method, so each test gets a fresh launcher.
     */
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
        // The class name is compared as a string and also serves as the failure message.
        assertTrue(home.javaClass.name, home.javaClass.name == "com.cyrorio.liketoknowit.HomeActivity")
        // Each label below must appear exactly as written among the texts the activity shows.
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

        // The view model comes from the global Koin context the launched app started. The check
        // holds only while something on HomeActivity observes saveResultSource.
        assertTrue(GlobalContext.get().get<RecentlyShoppedProductsViewModel>().saveResultSource.hasActiveObservers())
    }

    /** Back with a product card open over a screen hides only the card; the screen under it stays. */
    @Test
    fun backOverAProductCardHidesOnlyTheCard() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        launcher.launch(Intent().setClassName(app, "com.cyrorio.liketoknowit.HomeActivity"))
        // Opens a screen that stays under the card, so the test can tell whether back closed the
        // card or left the screen.
        Backstack.navigateTo(Screen.SingleInterestPosts("i-7", "Denim Looks"))
        val card = ScreenNavigation.productCardXState.value
        // A card with default LTK data and product id a is shown through the shared card state.
        card.showProductCard(LtkWithProduct(LtkWithPublisher(), Product(id = "a")))
        // Half a second of idling lets the card show before back is pressed.
        launcher.idle(500)

        launcher.current!!.onBackPressed()
        launcher.idle(500)

        assertFalse(card.isVisible.value)
        // On failure the message prints the screen on top of the backstack.
        assertTrue("${Backstack.screenAtTos}", Backstack.screenAtTos is Screen.SingleInterestPosts)
    }
}
