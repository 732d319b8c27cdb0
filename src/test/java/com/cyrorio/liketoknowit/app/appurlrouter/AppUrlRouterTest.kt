/*
 * Feeds AppUrlRouter a parameter object holding a canonical URL and checks that the matching
 * screen is on top of the Backstack, with the query values decoded. A second test hands a product
 * link with no product to ProductDeeplinkResultHandler and checks that the link is sent to a
 * registered browser activity.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.activity.ComponentActivity
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Deep links: a link the app was opened with, as Splash hands its Branch parameters on
 * to Home, opens the screen its path names, with the values of its query.
 */
@RunWith(RobolectricTestRunner::class)
class AppUrlRouterTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aSingleInterestLinkOpensThatInterestsFeed() {
        val home = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val params = JSONObject().put(
            "\$canonical_url",
            "https://www.shopltk.com/single-interest-posts?interestId=i-7&interestName=Denim+Looks&entryPostId=p-1",
        )

        // The same activity is passed for both activity arguments. The idle below lets any posted
        // navigation run before the top of the back stack is read.
        AppUrlRouter.configureRoutes(params, home, home, fromSplash = false, deeplink = "")
        shadowOf(Looper.getMainLooper()).idle()

        val screen = Backstack.screenAtTos as Screen.SingleInterestPosts
        assertEquals("i-7", screen.interestId)
        // The + in the query decodes to a space.
        assertEquals("Denim Looks", screen.interestName)
        assertEquals("p-1", screen.entryPostId)
    }

    @Test
    fun aProductLinkWithNoProductOpensItsWebPageInTheBrowserNotTheApp() {
        val home = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        // Registers a fake browser for https VIEW intents, so the outgoing intent has an activity
        // to resolve to.
        shadowOf(home.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addCategory(Intent.CATEGORY_BROWSABLE)
                addDataScheme("https")
            })
        }

        // With a null product, the link is handed to the browser, whose package the assertion
        // checks.
        ProductDeeplinkResultHandler(null, "https://www.shopltk.com/products/7999", JSONObject(), home).run()

        assertEquals("org.example.browser", shadowOf(home).nextStartedActivity.`package`)
    }
}
