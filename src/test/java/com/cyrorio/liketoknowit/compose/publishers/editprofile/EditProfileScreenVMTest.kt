/*
 * Runs EditProfileScreenVM on the full app Koin modules against a mock server that replaces the
 * shop API base. The VM loads its profile, then checks the typed shop name through a profile
 * search before it saves. Replies are consumed in order: the profile GET, then the name search.
 * waitFor drains the main looper while it polls, so results the VM posts to the main thread get
 * applied.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.di.rsKoinModules
import common.api.Api
import java.net.URLDecoder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Creator edit profile: the edit screen loads the creator's profile into its fields, and
 * a new shop name that another creator already has is refused before anything is saved.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditProfileScreenVMTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            // The test application is a plain Application, so the app's Koin modules are started
            // here rather than by RsApplication.
            modules(rsKoinModules)
        }
        // The API base includes the shop/v2 prefix, which every asserted path begins with.
        GlobalContext.get().get<Api>().buildConfig.apply {
            IS_DEBUG = false
            API_URL = server.url("/api/shop/v2/").toString()
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    /**
     * Polls every 20 ms for up to ten seconds. On timeout it returns without failing, so the
     * assertion that follows reports the problem.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            // Idling the main looper runs any work the VM posted there. Without it, the state
            // changes the test waits for would never be applied.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun loadsTheProfileAndRefusesAShopNameAnotherCreatorHas() {
        server.enqueue(
            MockResponse().setBody(
                """{"profile":{"id":"p1","display_name":"ana_shop","avatar_url":"https://img.example/a.jpg",""" +
                    """"bg_image_url":"https://img.example/bg.jpg"}}"""
            )
        )
        // The search finds another creator, p2, named "Bea Shop". The typed name "bea shop"
        // differs only in case, and the test still expects it to be refused.
        server.enqueue(MockResponse().setBody("""{"profiles":[{"id":"p2","display_name":"Bea Shop"}]}"""))
        val vm = EditProfileScreenVM("p1")

        vm.loadProfile()
        waitFor { !vm.isLoading }

        assertEquals("ana_shop", vm.displayName)
        assertEquals("https://img.example/a.jpg", vm.avatarUrl)
        assertEquals("https://img.example/bg.jpg", vm.backgroundUrl)
        // Loading the stored values must not mark the form as edited.
        assertFalse(vm.isDirty)
        assertEquals("/api/shop/v2/profiles/p1?sort=date_updated", server.takeRequest().path)

        vm.displayName = "bea shop"
        vm.checkDisplayNameAndSave(ApplicationProvider.getApplicationContext())
        waitFor { vm.displayNameError != null }

        assertEquals(R.string.ltk_shop_name_taken, vm.displayNameError)
        assertFalse(vm.isSaving)
        assertNull(vm.saveResult)
        // The path is decoded so the bracketed query key and the space in the name can be compared
        // as plain text.
        val check = URLDecoder.decode(server.takeRequest().path!!, "UTF-8")
        assertTrue(check, check.startsWith("/api/shop/v2/profiles/?") && check.contains("display_names[]=bea shop"))
        // Exactly two requests, the load and the search, show that no save was sent.
        assertEquals(2, server.requestCount)
    }

    /** A shop name typed with a trailing space must be saved trimmed, not with a trailing underscore. */
    @Test
    fun savesATypedShopNameTrimmed() {
        server.enqueue(MockResponse().setBody("""{"profile":{"id":"p1","display_name":"ana_shop"}}"""))
        // An empty search result means no other creator holds the name, so the save goes ahead.
        server.enqueue(MockResponse().setBody("""{"profiles":[]}"""))
        val vm = EditProfileScreenVM("p1")
        vm.loadProfile()
        waitFor { !vm.isLoading }

        // Worked case: "bea shop " is trimmed to "bea shop", then its inner space becomes an
        // underscore, giving "bea_shop".
        vm.displayName = "bea shop "
        vm.checkDisplayNameAndSave(ApplicationProvider.getApplicationContext())
        waitFor { vm.saveResult != null }

        // no other creator has the name, so the save builds the update request from the profile's name
        assertEquals(2, server.requestCount)
        // The expected stored name is the trimmed, underscored form, with no trailing underscore.
        assertEquals("bea_shop", vm.profile?.displayName)
    }
}
