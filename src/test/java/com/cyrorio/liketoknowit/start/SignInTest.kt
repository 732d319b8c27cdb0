/*
 * Signs a user in through the app's own flow against server.StandIn and checks that HomeActivity's
 * feed lists only the creators that user follows. The servers start once per class, before any
 * Application exists. Each test closes the launcher and stops Koin, so the next one starts Koin
 * fresh instead of finding it already started.
 */
package com.cyrorio.liketoknowit.start

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Sign-in from the start, against the server stand-in: AuthActivity's Log in path with the
 * data file's shopper, AppAuth's code flow (authorization in the launcher's browser, the code
 * exchange), the policy check, and HomeActivity's Feed with the posts of the creators she follows.
 * It runs in a test JVM of its own (pom.xml): the stand-in's proxy and CA are the device's settings
 * for the whole JVM, and a signed-in user stays in the app's static state.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SignInTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServers() {
            server.StandIn.start()
        }
    }

    // a longer quiet time than StartApp's: a busy CI machine may pause between the sign-in's requests
    private val launcher = AppLauncher(quietMs = 3_000)

    @After
    fun tearDown() {
        launcher.close()
        stopKoin()
    }

    @Test
    fun shopperLogsInAndTheFeedShowsTheCreatorsSheFollows() {
        // The app is started from its launcher intent, as a tap on its icon does, before signing
        // in.
        launcher.launch(launcher.launcherIntent())
        launcher.signIn("shopper@example.com")

        val home = launcher.current!!
        // signIn leaves the launcher on the Activity in front, which must be HomeActivity before
        // its texts are read as the feed.
        assertEquals("com.cyrorio.liketoknowit.HomeActivity", home.javaClass.name)
        val texts = launcher.texts(home)
        // 1001 follows corastyle and milohome, not rayfit
        assertTrue("feed in $texts", "corastyle" in texts && "milohome" in texts && "rayfit" !in texts)
    }
}
