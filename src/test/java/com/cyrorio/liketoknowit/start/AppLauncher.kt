package com.cyrorio.liketoknowit.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Does the host's part of starting the app in Robolectric: the manifest's Application is already
 * created by Robolectric; this starts the Activity an intent resolves to, then, as Android would,
 * every Activity the app starts in turn (finished ones are destroyed), running the main looper and
 * letting the app's background threads work, until nothing new happens for [quietMs].
 */
class AppLauncher(private val timeoutMs: Long = 20_000, private val quietMs: Long = 2_000) {

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /** The Activities started, in order. */
    val started = mutableListOf<Activity>()

    /** The Activity in front (the last started one that is not finishing). */
    val current: Activity?
        get() = started.lastOrNull { !it.isFinishing }

    /** The launcher intent of the app, as the home screen sends it. */
    fun launcherIntent(): Intent =
        app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")

    /** The intent a tapped link sends. */
    fun viewIntent(link: String): Intent =
        Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setPackage(app.packageName)

    fun launch(intent: Intent): AppLauncher {
        connectNetwork()
        start(intent)
        settle()
        return this
    }

    /** The device is online, as a phone with a data connection is (names still resolve only to localhost). */
    private fun connectNetwork() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetwork ?: return
        shadowOf(cm).setNetworkCapabilities(
            network,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            },
        )
    }

    private fun start(intent: Intent) {
        val resolved = app.packageManager.resolveActivity(intent, 0)
            ?: error("no activity for $intent")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(resolved.activityInfo.name) as Class<Activity>
        val shown = current
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers += controller
        started += controller.get()
        // the Activity that was in front goes to the back (and away, when it finished)
        controllers.filter { it.get() === shown }.forEach { it.pause().stop() }
    }

    private fun settle() {
        val deadline = System.currentTimeMillis() + timeoutMs
        var lastChange = System.currentTimeMillis()
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
            var changed = false
            while (true) {
                val next = shadowOf(app).nextStartedActivity ?: break
                start(next)
                changed = true
            }
            controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach {
                it.pause().stop().destroy()
                changed = true
            }
            if (changed) lastChange = System.currentTimeMillis()
            if (System.currentTimeMillis() - lastChange >= quietMs) return
        }
    }

    /** The texts on [activity]'s screen: TextViews, and Compose texts and text fields. */
    fun texts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun semantics(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            node.children.forEach { semantics(it) }
        }
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
            if (view is RootForTest) semantics(view.semanticsOwner.unmergedRootSemanticsNode)
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        return out.map { it.trim() }.filter { it.isNotEmpty() }
    }

    /** Draws [activity]'s window into a PNG file. */
    fun screenshot(activity: Activity, file: File): File {
        val view = activity.window.decorView
        val width = view.width.takeIf { it > 0 } ?: 1080
        val height = view.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Ends every Activity still alive. */
    fun close() {
        controllers.filter { !it.get().isDestroyed }.forEach {
            runCatching { it.pause().stop().destroy() }
        }
    }
}
