/*
 * Runs the app from a launcher or link intent as a JUnit test, then applies an optional sign-in
 * and a list of steps taken from system properties. It prints the Activities shown and saves the
 * final screen as a PNG. Servers and a Timber tree are set up once, before the Application is
 * made, and each run ends by closing the launcher and stopping Koin.
 */
package com.cyrorio.liketoknowit.start

import java.io.File
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README):
 *   mvn test -Dtest=StartApp                 # the app as the launcher starts it
 *   mvn test -Dtest=StartApp -Dlink=<url>     # the app as a tapped link starts it
 *   -Dsignin=<email>                          # then the app's own sign-in (AuthActivity's Log in path)
 *   -Dsteps="tap:<text>; type:<label>=<value>; back; scroll:down; link:<url>; relaunch; wait:<ms>; device:<name>:<arg>"
 * It prints every Activity that was shown, the texts on the screen after the start and after each
 * step, and writes the last screen's picture to target/start-app.png. Not part of the test run
 * (pom.xml excludes it unless asked for).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {

    companion object {
        /** The server stand-in, before the app's first connection (the Application is made after this). */
        @JvmStatic
        @BeforeClass
        fun startServers() {
            server.StandIn.start()
            // the app's warnings and errors go to the run's output (the app plants no tree in a test run)
            timber.log.Timber.plant(object : timber.log.Timber.Tree() {
                override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                    // Errors always print in full, and a message matching the appdebug regex
                    // prints at any priority. Warnings print only their first line, which keeps
                    // stack traces out of the output.
                    if (priority >= android.util.Log.ERROR || (System.getProperty("appdebug") != null && Regex(System.getProperty("appdebug")).containsMatchIn(message))) System.err.println("app: ${tag.orEmpty()} $message")
                    else if (priority == android.util.Log.WARN) System.err.println("app: ${tag.orEmpty()} ${message.lineSequence().first()}")
                }
            })
        }
    }

    private val launcher = AppLauncher()

    @After
    fun tearDown() {
        launcher.close()
        stopKoin()
    }

    @Test
    fun start() {
        // A blank link counts as none, so an empty -Dlink starts from the launcher.
        val link = System.getProperty("link")?.takeIf { it.isNotBlank() }
        launcher.launch(if (link == null) launcher.launcherIntent() else launcher.viewIntent(link))

        println("== started: " + launcher.started.joinToString(" -> ") { it.javaClass.name })
        launcher.printScreen()
        System.getProperty("signin")?.let { launcher.signIn(it.trim()) }
        // Steps are split on semicolons, trimmed, and empty ones dropped, so a trailing or doubled
        // semicolon does no harm. They run in order, after the sign-in.
        System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { launcher.step(it) }
        // The chain of started Activities is printed again only when a sign-in or steps may have
        // added to it.
        if (System.getProperty("signin") != null || !System.getProperty("steps").isNullOrBlank()) {
            println("== started: " + launcher.started.joinToString(" -> ") { it.javaClass.name })
        }
        val shown = launcher.current ?: error("no Activity is showing")
        // The picture is of whatever Activity is current at the end. If none is showing, the run
        // fails before any file is written.
        val png = launcher.screenshot(shown, File("target/start-app.png"))
        println("== screen: ${png.absolutePath}")
    }
}
