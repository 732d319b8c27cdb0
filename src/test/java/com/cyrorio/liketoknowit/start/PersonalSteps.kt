package com.cyrorio.liketoknowit.start

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** Device steps of the personal jobs: what the screen holds below a line (cells with pictures and no text). */
object PersonalSteps {
    /** `device:nodes:<y px>`: the Compose nodes of the screen in front whose top is at or below y, with their bounds, texts and descriptions. */
    fun nodes(launcher: AppLauncher, arg: String): Boolean {
        val activity = launcher.current ?: return false
        val minY = arg.toFloatOrNull() ?: 0f
        fun roots(view: View): List<RootForTest> = (if (view is RootForTest) listOf(view) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())
        var printed = 0
        fun walk(node: SemanticsNode, depth: Int) {
            val b = node.boundsInRoot
            if (b.top >= minY && b.width > 0 && printed < 120) {
                printed++
                val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }
                val desc = node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().joinToString()
                println("   node: ${"  ".repeat(depth)}[${b.left.toInt()},${b.top.toInt()} ${b.width.toInt()}x${b.height.toInt()}] $texts ${if (desc.isNotEmpty()) "desc=$desc" else ""}")
            }
            node.children.forEach { walk(it, depth + 1) }
        }
        roots(activity.window.decorView).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode, 0) }
        return true
    }
}
