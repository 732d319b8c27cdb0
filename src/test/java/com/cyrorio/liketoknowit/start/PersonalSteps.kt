/*
 * Two Compose steps and one Firebase step. nodes prints the semantics nodes on screen from a y
 * position down. longPress finds a node by text or description and runs the nearest long-click
 * action. firebase registers a named FirebaseApp and hands it to FirebaseStartup. The Compose
 * steps read the unmerged semantics trees of every root the launcher shows. longPress leaves the
 * Choreographer paused, which changes how later frames advance.
 */
package com.cyrorio.liketoknowit.start

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.startup.FirebaseStartup
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.robolectric.shadows.ShadowChoreographer

/** Device steps: a long press, and what the screen holds below a line (cells with pictures and no text). */
object PersonalSteps {
    /**
     * Joins a node's text entries with ", ". A node with no text gives an empty string.
     */
    private fun SemanticsNode.texts(): String = config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }

    /** `device:nodes:<y px>`: the Compose nodes whose top is at or below y, with their bounds, texts and descriptions. */
    fun nodes(launcher: AppLauncher, arg: String): Boolean {
        // A non-number argument falls back to 0, which prints from the top of the screen.
        val minY = arg.toFloatOrNull() ?: 0f
        var printed = 0
        fun walk(node: SemanticsNode, depth: Int) {
            val b = node.boundsInRoot
            val desc = node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().joinToString()
            // At most 150 nodes are printed, and only those with a width and some text or
            // description, yet the walk still visits every child.
            if (b.top >= minY && b.width > 0 && printed < 150 && (node.texts().isNotEmpty() || desc.isNotEmpty())) {
                printed++
                println("   node: ${"  ".repeat(depth)}[${b.left.toInt()},${b.top.toInt()} ${b.width.toInt()}x${b.height.toInt()}] ${node.texts()} ${if (desc.isNotEmpty()) "desc=$desc" else ""}")
            }
            // Children are indented one step deeper than their parent.
            node.children.forEach { walk(it, depth + 1) }
        }
        launcher.composeRootsShown().forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode, 0) }
        return true
    }

    /** `device:longpress:<text>`: a long press on the node showing the text or described by it (its own long-click action or its nearest ancestor's). */
    fun longPress(launcher: AppLauncher, text: String): Boolean {
        // the menu a long press opens asks for a frame in every frame: from here frames come when 16 ms of the clock have
        // passed, as on a display (with Robolectric's default each one runs at once, and a step's wait would never end)
        ShadowChoreographer.setPaused(true)
        // Children are searched before the node itself, so the deepest matching node wins over a
        // matching ancestor.
        fun find(node: SemanticsNode): SemanticsNode? =
            node.children.firstNotNullOfOrNull { find(it) }
                ?: node.takeIf { text in it.texts() || text in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        // Roots are tried in the order the launcher gives them, and the first hit ends the search.
        var node = launcher.composeRootsShown().firstNotNullOfOrNull { find(it.semanticsOwner.unmergedRootSemanticsNode) } ?: return false
        // Climbs to the nearest ancestor with a long-click action. Reaching the root without one
        // returns false.
        while (SemanticsActions.OnLongClick !in node.config) node = node.parent ?: return false
        // Returns true even when the action is absent or reports no effect.
        node.config[SemanticsActions.OnLongClick].action?.invoke()
        return true
    }

    /**
     * `device:firebase:<project>`: the device's Firebase set-up, as a phone's google-services resources make it at the
     * process start: a Firebase app (its Realtime Database is the stubs' in-memory tree). Here the app's
     * FirebaseStartup has already run without it (no secrets), so the launcher hands it the app it would have taken.
     */
    fun firebase(project: String): Boolean {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // An empty project falls back to the name local. An app already made under that name is
        // reused below, since Firebase refuses a second app with the same name.
        val name = project.ifEmpty { "local" }
        // a named app: the default one would start Crashlytics, whose build id only its Gradle plugin makes
        FirebaseStartup.firebaseApp = FirebaseApp.getApps(context).firstOrNull { it.name == name }
            ?: FirebaseApp.initializeApp(
                context,
                FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId(name)
                    .setApiKey("local").setDatabaseUrl("https://$name.local").build(),
                name,
            )
        return true
    }
}
