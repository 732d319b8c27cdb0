package com.cyrorio.liketoknowit.start

import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README):
 *   mvn test -Dtest=StartApp                 # the app as the launcher starts it
 *   mvn test -Dtest=StartApp -Dlink=<url>     # the app as a tapped link starts it
 * It prints every Activity that was shown, the texts on the last one, and writes its picture to
 * target/start-app.png. Not part of the test run (pom.xml excludes it unless asked for).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val launcher = AppLauncher()

    @After
    fun tearDown() {
        launcher.close()
        stopKoin()
    }

    @Test
    fun start() {
        val link = System.getProperty("link")?.takeIf { it.isNotBlank() }
        launcher.launch(if (link == null) launcher.launcherIntent() else launcher.viewIntent(link))

        println("== started: " + launcher.started.joinToString(" -> ") { it.javaClass.name })
        val shown = launcher.current ?: error("no Activity is showing")
        println("== showing: ${shown.javaClass.name}")
        launcher.texts(shown).forEach { println("   text: $it") }
        val png = launcher.screenshot(shown, File("target/start-app.png"))
        println("== screen: ${png.absolutePath}")
    }
}
