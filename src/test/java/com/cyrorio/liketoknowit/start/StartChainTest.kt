package com.cyrorio.liketoknowit.start

import android.app.Application
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start as Android runs it (the manifest's RsApplication, then SplashActivity's
 * launcher intent): with no user signed in, Splash hands over to AuthActivity, which shows the
 * sign-up entry screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartChainTest {

    private val launcher = AppLauncher()

    @After
    fun tearDown() {
        launcher.close()
        stopKoin()
    }

    @Test
    fun signedOutStartGoesFromSplashToTheAuthEntryScreen() {
        launcher.launch(launcher.launcherIntent())

        assertEquals(
            listOf("com.cyrorio.liketoknowit.SplashActivity", "com.cyrorio.liketoknowit.AuthActivity"),
            // Splash's two session starts (onCreate, onStart) may each route; the install referrer
            // answers at once here, so AuthActivity can be started twice.
            launcher.started.map { it.javaClass.name }.distinct(),
        )
        val auth = launcher.current!!
        assertEquals("com.cyrorio.liketoknowit.AuthActivity", auth.javaClass.name)
        assertTrue("Splash finished", launcher.started.first().isFinishing)
        val texts = launcher.texts(auth)
        assertTrue("entry screen texts: $texts", texts.contains(auth.getString(com.cyrorio.liketoknowit.R.string.create_an_ltk_account)))
    }

    /** Offline, Splash still hands a signed-out user over to AuthActivity and finishes. */
    @Test
    fun offlineSignedOutStartFinishesSplash() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        launcher.launch(launcher.launcherIntent())

        assertEquals("com.cyrorio.liketoknowit.AuthActivity", launcher.current!!.javaClass.name)
        assertTrue("Splash finished", launcher.started.first().isFinishing)
    }
}
